package de.mirorix.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The work that the app's start leaves on the serial executor: the update cleaning of
 * MyApplication (it deletes the id sets) and the legacy data migration. A test that writes the
 * app's files waits for it first.
 */
public final class BackgroundWork {

    private BackgroundWork() {
    }

    public static void await() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this count-down runs only
        // after all work queued before it; 5 s fails the test instead of hanging.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Lets the main looper run until the condition holds (10 s at the most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of 10 ms give the 10 s; idling the main looper delivers results that
        // background work posts back.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
