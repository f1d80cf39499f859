/*
 * Stand-in for the Facebook SDK's login (see com.facebook.FacebookSdk). There is no Facebook to
 * sign in to: a login grants the asked permissions at once, as a user who signs in would, unless a
 * caller has told it to cancel or fail the next one. As the real login screen's return ends in the
 * asking activity's onActivityResult, which finishes it, the stand-in finishes that activity.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    /** How the user answers a login or share dialog of the stand-in. */
    public enum Answer {
        ACCEPT,
        CANCEL,
        FAIL
    }

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private Answer nextAnswer = Answer.ACCEPT;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The callback manager is ignored here. The real SDK registers the callback with it and
     * reports results through its onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The user's answer to the next login only; later ones are accepted again. */
    public void answerNextLogin(Answer answer) {
        nextAnswer = answer;
    }

    /** Logs in with the given permissions. */
    public void a(Activity activity, Collection<String> permissions) {
        Answer answer = nextAnswer;
        nextAnswer = Answer.ACCEPT;
        if (answer == Answer.ACCEPT) {
            AccessToken.setCurrentAccessToken(new AccessToken(permissions));
            callback.onSuccess(new LoginResult());
        } else if (answer == Answer.CANCEL) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("login failed"));
        }
        activity.finish();
    }
}
