/*
 * Starts one sync round of three AsyncTasks (baskets, comments, conditions) and tracks them in a
 * static list. A round counts as running while that list is not empty. refresh starts a round only
 * after start has enabled syncing, while the user is logged in and when no round is running. Each
 * task removes itself through onTaskFinished, and the task that empties the list records the sync
 * time. stop disables refreshes and cancels whatever still runs.
 */
package de.mirorix.sync;

import android.content.Context;
import android.os.AsyncTask;

import de.mirorix.api.ApiManager;
import de.mirorix.api.Basket;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.WebBasket;
import de.mirorix.util.AppLog;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Syncs the logged-in user's data with the server, one step after the other: the baskets (the
 * device's changes sent first), then the comments, then the conditions.
 */
public class SyncManager {

    /**
     * Set by start and cleared by stop; while it is false, refresh does nothing.
     */
    private static boolean enabled;
    /**
     * Tasks of the current round: filled in run and emptied by onTaskFinished, which the tasks
     * call from onPostExecute or onCancelled on the main thread.
     */
    private static final List<AsyncTask<?, ?, ?>> running = new ArrayList<AsyncTask<?, ?, ?>>();

    public static void start() {
        enabled = true;
        refresh();
    }

    public static void stop() {
        enabled = false;
        for (AsyncTask<?, ?, ?> task : new ArrayList<AsyncTask<?, ?, ?>>(running)) {
            task.cancel(true);
        }
        // Cleared right away, so isSyncing turns false. When the cancelled tasks later call
        // onTaskFinished, remove finds nothing, and no sync time is written.
        running.clear();
    }

    public static boolean isSyncing() {
        return !running.isEmpty();
    }

    public static void refresh() {
        // Rounds never overlap: a refresh while, say, the comment sync is still running returns at
        // once.
        if (!enabled || !AppSettings.getInstance().isLoggedIn() || isSyncing()) {
            return;
        }
        Context context = MyApplication.getAppContext();
        run(new BasketSyncTask(context));
        run(new CommentSyncTask(context));
        run(new ConditionSyncTask(context));
    }

    private static void run(AsyncTask<Void, Void, Boolean> task) {
        // The task goes into the list before execute, so isSyncing is already true while it runs.
        running.add(task);
        task.execute();
    }

    static void onTaskFinished(AsyncTask<?, ?, ?> task) {
        // remove is false for a task no longer listed, so only the task that empties a live round
        // writes the time. Failed tasks count as finished too, so the time is written even when a
        // sync failed.
        if (running.remove(task) && running.isEmpty()) {
            AppSettings.getInstance().setLastSyncTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Sends the basket changes made on the device, then takes over the server's baskets: a basket
     * titled like an own basket type fills that id set, any other is one of the user's baskets.
     */
    static class BasketSyncTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;

        BasketSyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BasketRepository repository = new BasketRepository(context);
            ApiManager api = ApiManager.getInstance(context);
            try {
                // Changes are cleared only after every one has been saved; a cancel or a
                // SyncFailedException in the loop leaves the stored list in place.
                List<LocalBasket> changes = api.getBasketChanges();
                if (!changes.isEmpty()) {
                    for (LocalBasket change : changes) {
                        if (isCancelled()) {
                            return false;
                        }
                        // a change without a server id goes to the user's basket of its title
                        WebBasket basket = change.hasRemoteId() ? null
                                : repository.findOrCreateBasket(change.getTitle(), api.getSet(change.getTitle()));
                        // Null when the change already has a server id, in which case the change
                        // is saved unchanged. Otherwise it is rewritten with the found basket's id
                        // and isNew set to false.
                        if (basket != null) {
                            change = new LocalBasket(basket.getId(), change.getTitle(), change.getName(), false,
                                    change.getAddedItemId(), change.getRemovedItemId());
                        }
                        repository.saveBasket(change);
                    }
                    api.clearBasketChanges();
                }
                List<WebBasket> webBaskets = repository.loadBaskets();
                // A null basket list or a cancel ends the task as failed before any stored set is
                // touched.
                if (webBaskets == null || isCancelled()) {
                    return false;
                }
                List<Basket> custom = new ArrayList<Basket>();
                for (WebBasket webBasket : webBaskets) {
                    // A custom basket's ids are stored under its server id; a basket titled like a
                    // basket type is stored under that title.
                    String setName = BasketType.isCustom(webBasket.getTitle()) ? webBasket.getId() : webBasket.getTitle();
                    // Only the memos and my-routes sets keep their stored ids and gain the
                    // server's; every other set is replaced. For example, stored memos {a} and
                    // server {b} give {a, b}, while any other set with stored {a} and server {b}
                    // gives {b}.
                    Set<String> ids = BasketType.MEMOS.getId().equals(setName) || BasketType.MYROUTES.getId().equals(setName)
                            ? api.getSet(setName) : new java.util.LinkedHashSet<String>();
                    ids.addAll(webBasket.getContentIds());
                    api.saveSet(setName, ids);
                    if (BasketType.isCustom(webBasket.getTitle())) {
                        custom.add(new Basket(webBasket.getId(), webBasket.getTitle()));
                    }
                }
                // The list of custom baskets is rewritten from this answer alone.
                api.saveBaskets(custom);
                return true;
            } catch (SyncFailedException e) {
                AppLog.warn(getClass(), "basket sync failed: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onTaskFinished(this);
        }

        @Override
        protected void onCancelled(Boolean result) {
            // Without this, a cancelled task would never call onTaskFinished; after stop, the list
            // is already empty and remove finds nothing.
            onTaskFinished(this);
        }
    }
}
