/*
 * Connects one BackgroundTask to a listener that may change while the task runs, such as across a
 * fragment being recreated. execute installs a forwarding listener in the task and starts it.
 * attach and detach swap the listener that receives the events. A success or failure that arrives
 * with no listener attached is stored and replayed by the next attach, followed by onLoadFinished.
 * setTask must be called before execute; started and finished events that arrive with no listener
 * are dropped.
 */
package de.mirorix.framework;

/**
 * Holds one {@link BackgroundTask} for a retained fragment and forwards its progress to the listener
 * attached at that moment. An outcome that arrives while detached is replayed on the next attach.
 */
public class AsyncTaskRunner<Params, Result> {

    /**
     * An AsyncTask runs only once, so each execute needs a new task set through setTask; cancel
     * does nothing while this is null.
     */
    private BackgroundTask<Params, ?, Result> task;
    private PropertyListener<Result> listener;
    /**
     * Needed besides pendingResult because a null pendingResult also means a stored failure.
     */
    private boolean pendingOutcome;
    private Result pendingResult;

    public AsyncTaskRunner() {
    }

    public void setTask(BackgroundTask<Params, ?, Result> task) {
        this.task = task;
    }

    public void setListener(PropertyListener<Result> listener) {
        this.listener = listener;
    }

    public void execute(PropertyListener<Result> listener, Params[] params) {
        this.listener = listener;
        // Clears any outcome of an earlier run, so attach never replays a stale result.
        pendingOutcome = false;
        pendingResult = null;
        // Each callback reads the runner's listener at that moment, not the one passed here, so a
        // listener attached later still receives the events.
        task.setListener(new PropertyListener<Result>() {
            @Override
            public void onLoadStarted() {
                if (AsyncTaskRunner.this.listener != null) {
                    AsyncTaskRunner.this.listener.onLoadStarted();
                }
            }

            @Override
            public void onLoadSucceeded(Result result) {
                if (AsyncTaskRunner.this.listener != null) {
                    AsyncTaskRunner.this.listener.onLoadSucceeded(result);
                } else {
                    // Stored for attach, which will also send the onLoadFinished dropped below.
                    pendingOutcome = true;
                    pendingResult = result;
                }
            }

            @Override
            public void onLoadFailed() {
                if (AsyncTaskRunner.this.listener != null) {
                    AsyncTaskRunner.this.listener.onLoadFailed();
                } else {
                    pendingOutcome = true;
                    pendingResult = null;
                }
            }

            @Override
            public void onLoadFinished() {
                if (AsyncTaskRunner.this.listener != null) {
                    AsyncTaskRunner.this.listener.onLoadFinished();
                }
            }
        });
        task.executeTask(params);
    }

    public void attach(PropertyListener<Result> listener) {
        this.listener = listener;
        // For example, a success that arrives while detached makes this attach call
        // onLoadSucceeded(result) and then onLoadFinished, while a failure calls onLoadFailed and
        // then onLoadFinished. Attaching null keeps the outcome pending.
        if (pendingOutcome && listener != null) {
            pendingOutcome = false;
            if (pendingResult != null) {
                listener.onLoadSucceeded(pendingResult);
            } else {
                listener.onLoadFailed();
            }
            pendingResult = null;
            listener.onLoadFinished();
        }
    }

    public void detach() {
        listener = null;
    }

    public void cancel() {
        if (task != null) {
            // true may interrupt the worker thread; the task then reports onLoadFailed and
            // onLoadFinished, which are stored as a pending failure if no listener is attached.
            task.cancel(true);
        }
    }
}
