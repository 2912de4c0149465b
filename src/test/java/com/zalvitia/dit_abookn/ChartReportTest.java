package com.zalvitia.dit_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null, 20000);
        return web;
    }

    /** Finishes loading the page as the WebView would, and returns what setValue was given. */
    private static JSONObject pageValue(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        String js = shadow.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:setValue('") && js.endsWith("')"));
        return new JSONObject(js.substring("javascript:setValue('".length(), js.length() - 2));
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
        assertEquals(student.getJSONArray("reports").toString(), value.getJSONArray("user_report").toString());
    }

    @Test
    public void studentWithoutRadarOrNonRowsStillReachesThePage() throws Exception {
        JSONObject value = pageValue(openChart(loggedIn("20242002", "dit2024!")));
        assertEquals(0, value.getJSONArray("radar").length());
        assertEquals("[]", value.getJSONArray("non").toString());
        assertEquals(1, value.getJSONArray("bar").length());
    }

    @Test
    public void pageBridgeSavesTheReport() throws Exception {
        Xidstory_main main = loggedIn("20231001", "dit2023!");
        WebView web = openChart(main);
        pageValue(web);
        Dit_Chart_Web.AndroidBridge bridge =
                (Dit_Chart_Web.AndroidBridge) shadowOf(web).getJavascriptInterface("android");
        bridge.setMessage("report=" + new JSONObject().put("STUDENT_NO", "20231001")
                .put("STUDENT_YEAR", "2026").put("SMT_CD", "20").put("REPORT", "기업 현장실습 완료"));
        Await.until(() -> "보고서가 저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 10000);

        JSONArray reports = pageValue(openChart(main)).getJSONArray("user_report");
        assertEquals(2, reports.length());
        JSONObject saved = reports.getJSONObject(1);
        assertEquals("2026", saved.getString("STUDENT_YEAR"));
        assertEquals("기업 현장실습 완료", saved.getString("REPORT"));
    }
}
