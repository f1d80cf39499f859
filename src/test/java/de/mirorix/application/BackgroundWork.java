package de.mirorix.application;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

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
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
