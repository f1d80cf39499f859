/*
 * Checks BackgroundTask, AsyncTaskRunner and the ToastUtils helpers under Robolectric's paused
 * looper. Background work waits in a PausedExecutorService until finishBackgroundWork runs it and
 * then drains the main looper. A Recorder implements both the listener and the callback interface
 * and writes every call into one shared events list, so tests can assert the exact order of calls
 * across both. The executor override is installed before each test and removed after it.
 */
package de.mirorix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zendelix.core.tasks.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BackgroundTaskTest {

    /**
     * JUnit creates a new test object for each test, so every test starts with an empty list
     * shared by its recorders.
     */
    private final List<String> events = new ArrayList<>();
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void holdBackgroundWork() {
        // Sends AsyncTask-based work to the paused executor, so nothing runs in the background
        // until runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void releaseBackgroundWork() {
        // Passing null drops the override, so later tests use the default executor again.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private class Recorder implements PropertyListener<String>, IntentCallback<String> {
        @Override
        public void onLoadStarted() {
            events.add("started");
        }

        @Override
        public void onLoadSucceeded(String result) {
            events.add("succeeded " + result);
        }

        @Override
        public void onLoadFailed() {
            events.add("failed");
        }

        @Override
        public void onLoadFinished() {
            events.add("finished");
        }

        @Override
        public void onSuccess(String result) {
            events.add("success " + result);
        }

        @Override
        public void onError() {
            events.add("error");
        }
    }

    private static class Upper extends BackgroundTask<String, Void, String> {
        /**
         * Records which thread ran doInBackground, so the test can show it was not the main
         * thread.
         */
        Thread worker;

        @Override
        protected String doInBackground(String... params) {
            worker = Thread.currentThread();
            // A null argument gives a null result, which the tests expect to be reported as a
            // failure.
            return params[0] == null ? null : params[0].toUpperCase();
        }
    }

    private void finishBackgroundWork() {
        // Runs the queued background work first. Idling the main looper next delivers the results
        // posted to the UI thread.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultAndNullResultReachCallbackAndListenerOnTheUiThread() {
        Recorder recorder = new Recorder();
        Upper task = new Upper();
        // With a null activity the callback is not tied to any activity lifecycle.
        task.setCallback(null, recorder).setListener(recorder);
        task.executeTask("alm");
        finishBackgroundWork();
        Upper failing = new Upper();
        failing.setCallback(null, recorder).setListener(recorder);
        // The null is passed inside an explicit array, because a bare null would be taken as a
        // null varargs array.
        failing.executeTask(new String[]{null});
        finishBackgroundWork();

        assertTrue(task.worker != Looper.getMainLooper().getThread());
        // For each task, the callback's success comes before the listener's succeeded. A null
        // result yields error, then failed. Started and finished bracket each run.
        assertEquals("[started, success ALM, succeeded ALM, finished, started, error, failed, finished]", events.toString());
    }

    @Test
    public void callbackIsSkippedWhenItsActivityHasFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        Upper task = new Upper();
        task.setCallback(activity, recorder).setListener(recorder);
        task.executeTask("alm");
        // Finishing before the background work runs means the result arrives after the activity is
        // gone.
        activity.finish();
        finishBackgroundWork();

        // The listener still hears every event; only the callback is skipped.
        assertEquals("[started, succeeded ALM, finished]", events.toString());
    }

    @Test
    public void runnerReplaysAnOutcomeThatArrivedWhileDetached() {
        Recorder recorder = new Recorder();
        AsyncTaskRunner<String, String> runner = new AsyncTaskRunner<>();
        runner.setTask(new Upper());
        runner.execute(recorder, new String[]{"hütte"});
        // Detaching before the work runs leaves the outcome with no recorder to receive it.
        runner.detach();
        finishBackgroundWork();
        // Only started was delivered, at execute time, while the recorder was still attached.
        assertEquals("[started]", events.toString());

        // Attaching replays the stored outcome once. The second attach below adds nothing, so the
        // size stays at three.
        runner.attach(recorder);
        assertEquals("[started, succeeded HÜTTE, finished]", events.toString());
        runner.attach(recorder);
        assertEquals(3, events.size());
    }

    @Test
    public void cancelledTaskReportsFailure() {
        Recorder recorder = new Recorder();
        AsyncTaskRunner<String, String> runner = new AsyncTaskRunner<>();
        runner.setTask(new Upper());
        runner.execute(recorder, new String[]{"see"});
        // Cancelling before the executor runs the task turns the outcome into failed.
        runner.cancel();
        finishBackgroundWork();

        assertEquals("[started, failed, finished]", events.toString());
    }

    @Test
    public void backgroundWorkDeliversItsResultAndCompletion() {
        final List<Object> results = new ArrayList<>();
        // By the time finishBackgroundWork returns, both the computed value and the completion
        // have been delivered.
        ToastUtils.execute(new ToastUtils.BackgroundWork<Integer>() {
            @Override
            public Integer doInBackground(BackgroundTask<Void, Void, Integer> task) {
                return 42;
            }
        }, new ToastUtils.ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result) {
                results.add(result);
            }
        });
        final Thread[] runner = new Thread[1];
        ToastUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                runner[0] = Thread.currentThread();
            }
        }, new ToastUtils.CompletionCallback() {
            @Override
            public void onComplete() {
                // The completion sees the thread recorded by the runnable, so it ran after the
                // work itself.
                results.add(runner[0] != null ? "done" : "too early");
            }
        });
        finishBackgroundWork();

        assertEquals(2, results.size());
        assertTrue(results.contains(42));
        assertTrue(results.contains("done"));
        // In paused mode the test body runs on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
    }
}
