/*
 * Stand-in for the Facebook SDK's share dialog, under the obfuscated name the app gives it (see
 * com.facebook.FacebookSdk). Nothing is posted: a shared content is kept where a caller can read it
 * (getShared) and reported as shared, unless a caller has told the dialog to cancel or fail the
 * next share. As the real dialog's return ends in the activity's onActivityResult, which finishes
 * it, the stand-in finishes that activity.
 */
package com.facebook.share.a;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager.Answer;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private static final List<ShareLinkContent> shared = new ArrayList<>();
    private static Answer nextAnswer = Answer.ACCEPT;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** Registers the callback of the share result. */
    public void a(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /** Shares the content. */
    public void a(ShareLinkContent content) {
        Answer answer = nextAnswer;
        nextAnswer = Answer.ACCEPT;
        if (answer == Answer.ACCEPT) {
            shared.add(content);
            callback.onSuccess(new Sharer.Result());
        } else if (answer == Answer.CANCEL) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("share failed"));
        }
        activity.finish();
    }

    /** The user's answer to the next share only; later ones are accepted again. */
    public static void answerNextShare(Answer answer) {
        nextAnswer = answer;
    }

    /** The contents shared so far, oldest first. */
    public static List<ShareLinkContent> getShared() {
        return shared;
    }
}
