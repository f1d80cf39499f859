package com.zendelix.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.Collections;

/**
 * This is a invisible proxy {@link Activity} to offer Facebook sharing as an
 * independent feature.
 * <p>
 * This class:
 * <ol>
 * <li>Loads the content from a Bundle</li>
 * <li>Checks and if necessary obtains the publish_actions permission</li>
 * <li>Shares the content</li>
 * <li>Gets the result of sharing action</li>
 * <li>Broadcast the result using an {@link android.content.Intent}</li>
 * </ol>
 * </p>
 */
public class FacebookActivity extends Activity {

    com.facebook.share.a.a_2 shareDialog;

    CallbackManager callbackManager;

    ShareLinkContent content;

    /** Set when a granted login has opened the share dialog, whose own result is still to come. */
    boolean shareStartedByLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
        Activity specific Facebook initialization
         */

        if (FacebookSdk.isInitialized() == false) {
            FacebookSdk.sdkInitialize(this);
        }

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new com.facebook.share.a.a_2(this);
        // Both share outcomes go out as a broadcast with action "com.zendelix.facebook" and a
        // boolean "result" extra; a cancel sends nothing, so listeners cannot tell cancel from no
        // reply.
        shareDialog.a(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.zendelix.facebook");
                broadcastIntent.putExtra("result", true);
                sendBroadcast(broadcastIntent);
            }

            @Override
            public void onCancel() {
                // Nothing
            }

            @Override
            public void onError(FacebookException error) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.zendelix.facebook");
                broadcastIntent.putExtra("result", false);
                sendBroadcast(broadcastIntent);
            }
        });

        // Register the callback for the publish permissions rights request
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Sharing only starts after the permission request succeeds; cancel or
                        // error leaves the activity waiting until onActivityResult finishes it.
                        shareStartedByLogin = true;
                        shareContent();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }

                });

        // The starting Intent must carry a "Content" bundle; without it buildContent fails on a
        // null bundle.
        content = buildContent(getIntent().getBundleExtra("Content"));

        // Share right away if the permission is already granted, otherwise request it first
        if (hasPublishPermission()) {
            shareContent();
        } else {
            requestPublishPermission();
        }

    }

    /**
     * Checks whether the publish permission has been granted or not.
     *
     * @return True if publish permission has been obtained. False otherwise.
     */
    public boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
         // A null token means no login yet, which counts as "no permission" rather than an error.
         return accessToken != null && accessToken.d()
                .contains("publish_actions");
    }


    /**
     * Requests publish permissions.
     */
    public void requestPublishPermission() {
        LoginManager.getInstance().a(
                this, Collections.singletonList("publish_actions")
        );
    }

    public void shareContent() {
        shareDialog.a(content);
    }

    /**
     * Builds Facebook content based on sharing intent.
     *
     * @param bundle - Sharing intent with key-values
     * @return ShareLinkContent - Facebook content based on sharing items bundle.
     */
    public ShareLinkContent buildContent(Bundle bundle) {
        // The "link" key is required; a missing value hands null to Uri.parse.
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .a(Uri.parse(bundle.getString("link")));

        // The message is optional and only applied when the key is present.
        if (bundle.containsKey("message")) {
            builder.e(bundle.getString("message"));
        }
        return builder.build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareStartedByLogin = false;
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The login's result may have opened the share dialog; the activity waits for its result
        if (!shareStartedByLogin) {
            finish();
        }
    }
}
