package com.zalvitia.dit_abookn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;

/** Pumps the paused main looper until a condition holds (background threads post results to it). */
final class Await {
    private Await() {}

    static void until(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.nanoTime() > deadline) throw new AssertionError("timed out after " + timeoutMillis + " ms");
            Thread.sleep(20);
        }
    }
}
