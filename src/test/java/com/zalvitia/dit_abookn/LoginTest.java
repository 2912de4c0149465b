/*
 * Tests the login screen against a StandInServer. A right password must store exactly one row and
 * fill the launcher's static fields. A wrong password or an unreachable server must keep the
 * screen open, show the matching toast and store nothing. storedLogins reads xid_log2 back as one
 * string.
 */
package com.zalvitia.dit_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(StandInServer.loadData());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each row becomes five comma-separated columns ending in a semicolon, as in "a,b,c,d,e;"; no
     * rows give "".
     */
    private static String storedLogins(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        Cursor cur = db.rawQuery("select xid_id,xid_pass,xid_name,xid_reid,xid_gubun from xid_log2", null);
        StringBuilder rows = new StringBuilder();
        while (cur.moveToNext()) {
            for (int i = 0; i < 5; i++) rows.append(cur.getString(i)).append(i < 4 ? "," : ";");
        }
        cur.close();
        db.close();
        return rows.toString();
    }

    @Test
    public void rightPasswordStoresTheLoginAndFinishes() throws Exception {
        // did is set before login so that it appears as xid_reid in the stored row.
        Xidstory_main.did = "token-1";
        Xidstory_main main = App.launch();
        loginActivity login = App.login(App.follow(main, loginActivity.class), "20231001", "dit2023!");
        assertTrue(login.isFinishing());
        assertEquals("20231001,dit2023!,김민준,token-1,1;", storedLogins(main));
        assertEquals("김민준", Xidstory_main.xidname);
        assertEquals(1, Xidstory_main.studentgubun);
    }

    @Test
    public void wrongPasswordOrNoServerStoresNothing() throws Exception {
        Xidstory_main main = App.launch();
        loginActivity login = App.login(App.follow(main, loginActivity.class), "20231001", "wrong");
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());

        server.stop();
        // Clearing the toasts makes App.login wait for a new one instead of returning at once on
        // the earlier message.
        ShadowToast.reset();
        App.login(login, "20231001", "dit2023!");
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.all_message2), ShadowToast.getTextOfLatestToast());
        assertEquals("", storedLogins(main));
        // Started again so stopServer acts on a running server after the test.
        server.start();
    }
}
