/*
 * Drives the chart screen against a StandInServer built from the loaded data. Each test logs in
 * through the launcher, opens Dit_Chart_Web and inspects what the screen hands its page. pageValue
 * plays the WebView's part: it fires onPageFinished and unpacks the single string given to
 * setValue, and the assertions compare that value with the student's entry in the data. The server
 * starts before and stops after every test. The data object is kept so a test can change it before
 * the app asks for it.
 */
package com.zalvitia.dit_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChartReportTest {

    /**
     * Sets that the page value carries under the same names as the student's data.
     */
    private static final String[] SETS = {"bar", "line", "stacked", "radar", "non"};
    private StandInServer server;
    private JSONObject data;

    @Before
    public void startServer() throws Exception {
        data = StandInServer.loadData();
        server = new StandInServer(data);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the launcher rather than the login screen, because the chart button lives on the
     * launcher.
     */
    private static Xidstory_main loggedIn(String id, String pass) throws Exception {
        Xidstory_main main = App.launch();
        App.login(App.follow(main, loginActivity.class), id, pass);
        return main;
    }

    /** Opens the chart screen and returns its WebView once the chain has loaded the page. */
    private static WebView openChart(Xidstory_main main) throws Exception {
        main.findViewById(R.id.chartbutton).performClick();
        Dit_Chart_Web chart = App.follow(main, Dit_Chart_Web.class);
        WebView web = chart.findViewById(R.id.webview);
        // The request chain ends in loadUrl; until then no URL is recorded, so the wait pumps the
        // main looper for up to 20 s.
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null, 20000);
        return web;
    }

    /**
     * Finishes loading the page as the WebView would, and returns what setValue was given: its
     * argument must be one double-quoted string literal, whatever the data holds.
     */
    private static JSONObject pageValue(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
        // Robolectric does not run page loads, so the client's callback is called by hand and is
        // expected to evaluate setValue.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        String js = shadow.getLastEvaluatedJavascript();
        assertTrue(js, js != null && js.startsWith("setValue(\"") && js.endsWith("\")"));
        // Wrapping the argument in brackets lets JSONArray parse the JavaScript string literal,
        // escapes included. A length of one proves a single literal: setValue("a","b") would parse
        // as two.
        JSONArray literal = new JSONArray("[" + js.substring("setValue(".length(), js.length() - 1) + "]");
        assertEquals(js, 1, literal.length());
        return new JSONObject(literal.getString(0));
    }

    /** The reports as the page reads them: each REPORT is URL-encoded on the way in. */
    private static JSONArray decodedReports(JSONObject value) throws Exception {
        JSONArray reports = value.getJSONArray("user_report");
        for (int i = 0; i < reports.length(); i++) {
            JSONObject report = reports.getJSONObject(i);
            // Uri.decode undoes the percent-encoding so the text can be compared with the raw
            // data.
            report.put("REPORT", Uri.decode(report.getString("REPORT")));
        }
        return reports;
    }

    @Test
    public void chainHandsThePageEverySetOfTheStudent() throws Exception {
        JSONObject value = pageValue(openChart(loggedIn("20231001", "dit2023!")));
        JSONObject student = data.getJSONObject("students").getJSONObject("20231001");
        for (String set : SETS) {
            assertEquals(set, student.getJSONArray(set).toString(), value.getJSONArray(set).toString());
        }
        assertEquals(student.getJSONObject("now").toString(), value.getJSONObject("user_now").toString());
        assertEquals(student.getJSONArray("years").toString(), value.getJSONArray("user_all").toString());
        // Reports are compared after decoding, because the page value holds them encoded.
        assertEquals(student.getJSONArray("reports").toString(), decodedReports(value).toString());
    }

    @Test
    public void studentWithoutRadarOrNonRowsStillReachesThePage() throws Exception {
        JSONObject value = pageValue(openChart(loggedIn("20242002", "dit2024!")));
        // A student without radar or non rows must still get empty arrays, because getJSONArray
        // throws on a missing key.
        assertEquals(0, value.getJSONArray("radar").length());
        assertEquals("[]", value.getJSONArray("non").toString());
        assertEquals(1, value.getJSONArray("bar").length());
    }

    @Test
    public void nonOkReplyEndsTheChainWithAMessage() throws Exception {
        // With the student removed from the chart data, the chart reply for this id is expected
        // not to be Ok.
        data.getJSONObject("students").remove("20242002");
        Xidstory_main main = loggedIn("20242002", "dit2024!");
        main.findViewById(R.id.chartbutton).performClick();
        Dit_Chart_Web chart = App.follow(main, Dit_Chart_Web.class);
        String message = chart.getString(R.string.all_message1);
        Await.until(() -> message.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The progress dialog must be closed on this path too, not only on success.
        assertFalse(chart.dlgProgress.isShowing());
    }

    @Test
    public void pageBridgeSavesTheReport() throws Exception {
        Xidstory_main main = loggedIn("20231001", "dit2023!");
        WebView web = openChart(main);
        pageValue(web);
        Dit_Chart_Web.AndroidBridge bridge =
                (Dit_Chart_Web.AndroidBridge) shadowOf(web).getJavascriptInterface("android");
        // The REPORT text mixes single quotes and Korean text, which must survive encoding to the
        // server and back into the page.
        String report = "report=" + new JSONObject().put("STUDENT_NO", "20231001")
                .put("STUDENT_YEAR", "2026").put("SMT_CD", "20").put("REPORT", "기업 '현장실습' 완료");
        // The page calls the bridge on the WebView's own thread, not the main one.
        Thread page = new Thread(() -> bridge.setMessage(report));
        page.start();
        page.join();
        Await.until(() -> "보고서가 저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // Reopening the chart fetches the reports again, so the saved report must come back from
        // the server after the existing one, at index 1.
        JSONArray reports = decodedReports(pageValue(openChart(main)));
        assertEquals(2, reports.length());
        JSONObject saved = reports.getJSONObject(1);
        assertEquals("2026", saved.getString("STUDENT_YEAR"));
        assertEquals("기업 '현장실습' 완료", saved.getString("REPORT"));
    }
}
