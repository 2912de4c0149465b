package com.zalvitia.dit_abookn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Starts the app from its launcher and follows it from screen to screen, as a user would. */
final class App {
    private App() {}

    static Xidstory_main launch() {
        Xidstory_main.xidid = "";
        Xidstory_main.xidname = "";
        Xidstory_main.logouttime = 0;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zalvitia.dit_abookn", Xidstory_main.class.getName());
        return Robolectric.buildActivity(Xidstory_main.class, launcher).setup().get();
    }

    /** Builds the screen that the given one started last, checking that it is of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Fills in and sends the login screen; returns it once the reply has been handled. */
    static loginActivity login(loginActivity screen, String id, String pass) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.loginid)).setText(id);
        ((EditText) screen.findViewById(R.id.loginpass)).setText(pass);
        screen.findViewById(R.id.loginbutton).performClick();
        Await.until(() -> screen.isFinishing() || ShadowToast.shownToastCount() > 0, 10000);
        return screen;
    }
}
