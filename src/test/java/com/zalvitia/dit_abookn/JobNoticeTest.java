/*
 * Tests the job posting list and its detail screen against a StandInServer that starts before and
 * stops after each test. The cases are: a logged-in list with a tap through to the detail, an
 * empty list, a detail opened without login, a stopped server, and a device with no network.
 * awaitList pumps the main looper until the screen's list has an adapter, which marks the end of
 * its asynchronous load.
 */
package com.zalvitia.dit_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JobNoticeTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // m_adapter is static on JobNotice and would otherwise carry one test's rows into the
        // next.
        JobNotice.m_adapter = null;
        server = new StandInServer(StandInServer.loadData());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the text of one child view inside a list row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ListAdapter awaitList(android.app.Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.mlist);
        Await.until(() -> list.getAdapter() != null, 10000);
        return list.getAdapter();
    }

    private JobNotice openList(Xidstory_main main) {
        main.findViewById(R.id.jobnoticebutton).performClick();
        return App.follow(main, JobNotice.class);
    }

    @Test
    public void listShowsPostingsAndATapOpensItsDetail() throws Exception {
        Xidstory_main main = App.launch();
        App.login(App.follow(main, loginActivity.class), "20231001", "dit2023!");
        JobNotice list = openList(main);
        ListAdapter rows = awaitList(list);
        // The loaded data holds two postings, so there are two rows.
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, null);
        assertEquals("취업지원센터", text(first, R.id.tvUser_name));
        assertEquals("(주)한빛정밀 생산관리 신입 채용", text(first, R.id.tvSubject));
        assertEquals("2026-12-01", text(first, R.id.tvWriteDate));

        ListView listView = list.findViewById(R.id.mlist);
        // Clicking row 0 must pass that posting's number and writer to the detail screen as
        // extras.
        listView.performItemClick(first, 0, 0);
        JobNoticeSangese detail = App.follow(list, JobNoticeSangese.class);
        Intent extras = detail.getIntent();
        assertEquals("101", extras.getStringExtra("sf_num"));
        assertEquals("취업지원센터", extras.getStringExtra("suser_name"));

        ListAdapter lines = awaitList(detail);
        // One header row plus 33 lines made of section titles and left/right detail rows.
        assertEquals(1 + 33, lines.getCount());
        View header = lines.getView(0, null, null);
        assertEquals("(주)한빛정밀 생산관리 신입 채용", text(header, R.id.tvSubject));
        assertEquals("2026-12-01", text(header, R.id.tvWriteDate));
        assertEquals("구인정보사항", text(lines.getView(1, null, null), R.id.tvSubTitle));
        assertEquals("업체 정보사항", text(lines.getView(20, null, null), R.id.tvSubTitle));
        View specialty = lines.getView(2, null, null);
        assertEquals("모집직종", text(specialty, R.id.tvDetailLeft));
        assertEquals("생산관리", text(specialty, R.id.tvDetailRight));
        // Scrolling hands a row the view of a row of the other kind.
        View title = lines.getView(20, lines.getView(3, null, null), null);
        assertEquals("업체 정보사항", text(title, R.id.tvSubTitle));
        // The reverse must also work: a title view reused for a detail row must come back with the
        // detail layout.
        assertEquals("모집직종", text(lines.getView(2, title, null), R.id.tvDetailLeft));
        assertEquals("", text(lines.getView(19, null, null), R.id.tvDetailRight)); // JSON null
        assertEquals("정밀 부품 전문 기업입니다.", text(lines.getView(33, null, null), R.id.tvDetailRight));
    }

    @Test
    public void emptyListShowsTheNoFeedRow() throws Exception {
        server.stop();
        // Replacing postings with an empty array makes the server reply with no rows.
        JSONObject data = StandInServer.loadData().put("postings", new JSONArray());
        server = new StandInServer(data);
        server.start();
        ListAdapter rows = awaitList(openList(App.launch()));
        // The adapter then holds one message row, itself a TextView, in place of postings.
        assertEquals(1, rows.getCount());
        assertEquals("등록된 채용공고가 없습니다.", ((TextView) rows.getView(0, null, null)).getText().toString());
    }

    @Test
    public void detailWithoutLoginOpensLoginForPrelogin() throws Exception {
        JobNotice list = openList(App.launch());
        awaitList(list);
        ListView listView = list.findViewById(R.id.mlist);
        // App.launch clears xidid, so no one is logged in when the detail screen opens.
        listView.performItemClick(null, 1, 1);
        JobNoticeSangese detail = App.follow(list, JobNoticeSangese.class);
        // The login screen is started by the detail screen, not by this call, so the test waits
        // for it.
        Await.until(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000);
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("prelogin", login.getStringExtra("mode"));
    }

    @Test
    public void serverDownShowsCannotConnect() throws Exception {
        server.stop();
        JobNotice list = openList(App.launch());
        // This wait is longer than the others because the failure toast comes only after the HTTP
        // client gives up on the stopped server.
        Await.until(() -> ShadowToast.shownToastCount() > 0, 30000);
        assertEquals(list.getString(R.string.all_message2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsNoConnectionAndPostsNothing() throws Exception {
        Xidstory_main main = App.launch();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both network types are marked disconnected, so the list sees no connection at all.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        JobNotice list = openList(main);
        assertEquals(list.getString(R.string.chmsg_str4), ShadowToast.getTextOfLatestToast());
        // Sleeping and then pumping the looper gives any request that was sent time to deliver; a
        // null adapter afterwards shows no list was loaded.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(((ListView) list.findViewById(R.id.mlist)).getAdapter());
    }
}
