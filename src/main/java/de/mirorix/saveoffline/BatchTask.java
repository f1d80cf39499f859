package de.mirorix.saveoffline;

import de.mirorix.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Processes a list of items one after the other, on its own thread ({@link #start}) or on the
 * calling one ({@link #run}). An item that fails is logged and skipped.
 */
public abstract class BatchTask<T, R> implements Runnable {

	public interface OnFinishedListener<R> {
		void onFinished(List<R> results);
	}

	private final List<T> items;
	private OnFinishedListener<R> listener;

	public BatchTask(List<T> items) {
		this.items = items;
	}

	protected abstract R processItem(T item);

	public void start(OnFinishedListener<R> listener) {
		// The listener is set before the thread starts, so run sees it.
		this.listener = listener;
		new Thread(this, "BatchTask").start();
	}

	@Override
	public void run() {
		List<R> results = new ArrayList<R>();
		for (T item : items) {
			try {
				// Only RuntimeExceptions are caught; a failed item adds no result, so the list may
				// be shorter than the items.
				results.add(processItem(item));
			} catch (RuntimeException e) {
				AppLog.error(BatchTask.class, "item " + item + " failed: " + e);
			}
		}
		if (listener != null) {
			// Runs on the worker thread when started through start.
			listener.onFinished(results);
		}
	}
}
