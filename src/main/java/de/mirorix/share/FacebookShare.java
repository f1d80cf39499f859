package de.mirorix.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.facebook.FacebookActivity;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.tracing.Aspect;
import de.mirorix.tracing.Tracker;

/**
 * Registers a receiver on construction that reports the result of the Facebook share activity and
 * is unregistered once that result has arrived.
 */
public class FacebookShare {

    private Context context;
    private ShareContent pendingContent;

    public FacebookShare(Context context) {
        this.context = context;

        BroadcastReceiver receiver = new FacebookResultReceiver();
        // A cancelled share sends no result, so then the receiver keeps listening for as long as
        // the context lives.
        context.registerReceiver(receiver, new IntentFilter("com.zendelix.facebook"));
    }

    public void shareContent(ShareContent content) {
        pendingContent = content;

        Intent intent = new Intent(context, FacebookActivity.class);
        intent.putExtra("Content", content.getParams());
        context.startActivity(intent);
    }

    private class FacebookResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean result = intent.getBooleanExtra("result", false);
            FacebookShare.this.context.unregisterReceiver(this);

            if (result) {
                ToastUtils.showToast(FacebookShare.this.context, R.string.Inhalt_geteilt_Facebook);
                // pendingContent is only set by shareContent, so a result broadcast before any
                // share would fail here.
                Tracker.getInstance().track(Aspect.SHARED_FACEBOOK, pendingContent.getContent());
            } else {
                ToastUtils.showToast(FacebookShare.this.context, R.string.Beim_Senden_der_Daten_trat_ein_Fehler_auf_);
            }
        }
    }
}
