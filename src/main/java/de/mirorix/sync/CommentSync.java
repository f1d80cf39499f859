package de.mirorix.sync;

import android.content.Context;

import de.mirorix.api.DataClient;
import de.mirorix.api.ApiManager;
import de.mirorix.api.ApiRequest;
import de.mirorix.objects.BasketType;
import de.mirorix.objects.Comment;
import de.mirorix.objects.Comments;

import java.io.SyncFailedException;
import java.util.HashSet;
import java.util.Set;

/**
 * Syncs the user's comments. It merges server comments into the local store, or fills the store
 * when nothing is local.
 */
public class CommentSync extends BasketSync {

    private DataClient basketStore;
    private ApiManager commentStore;

    public CommentSync(Context context) {
        super(context);
        this.basketStore = DataClient.getInstance(context);
        this.commentStore = ApiManager.getInstance(context);
    }

    /**
     * Loads the comments from the server. If there are local comments, the comments for the stored basket key are
     * added to them, otherwise all comments are loaded and stored.
     *
     * @param task The sync state to use for syncing. Nothing more is done once it is cancelled.
     */
    public void syncComments(CommentSyncTask task) throws SyncFailedException {
        Set<Comment> localComments = null;
        // Cancellation is checked between every network or storage step, so a cancelled sync stops
        // before storing anything further.
        if (!task.isCancelled()) {
            localComments = commentStore.getComments(false);
        }
        if (task.isCancelled()) {
            return;
        } else if (localComments != null && !localComments.isEmpty()) {
            // When comments already exist locally, only those for the stored basket key are
            // fetched and added.
            String basketKey = basketStore.getKey(getBasketType());
            // fetch the comments for the stored key and add them to the local ones:
            Set<Comment> comments = fetchComments(getEndpoints().getCommentsUrl(basketKey));
            if (comments != null && !comments.isEmpty() && !task.isCancelled()) {
                localComments.addAll(comments);
                commentStore.storeComments(localComments);
                // update the stored key for this basket type once the comments are stored:
                basketStore.updateKey(getBasketType());
            }
        } else {
            // no local comments: store all comments of the server
            Set<Comment> comments = fetchComments(getEndpoints().getAllCommentsUrl());
            // A null result leaves the local store untouched; an empty set is still stored.
            if (comments == null || task.isCancelled()) {
                return;
            }
            commentStore.storeComments(comments);
            basketStore.updateKey(getBasketType());
        }
    }

    @Override
    protected BasketType getBasketType() {
        return BasketType.MYCOMMENTS;
    }

    /**
     * Return the comment set that was fetched remotely.
     *
     * @param url The URL to load the comments from.
     * @return The fetched comment set, or {@code null} if nothing was loaded.
     * @throws SyncFailedException
     */
    private Set<Comment> fetchComments(String url) throws SyncFailedException {
        Comments comments = fetch(Comments.class, ApiRequest.get(url));
        if (comments == null || comments.getComments() == null) {
            return null;
        }
        Set<Comment> commentSet = new HashSet<>();
        commentSet.addAll(comments.getComments());
        commentSet = commentStore.mergeComments(commentSet);
        return commentSet;
    }
}
