/*
 * Builds an email send intent for feedback. The recipient comes from a string resource. The
 * subject comes from an optional resource, with a fallback of a fixed prefix plus the app name.
 * The body holds the device info from DataClient.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.DataClient;
import de.mirorix.application.MyApplication;

public final class FeedbackLinkHandler extends NavigationLinkHandler {
  public FeedbackLinkHandler() {
    super("menu://feedback");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    String emailAddress = MyApplication.getAppString(R.string.feedback_recipient);
    String emailSubject = null;
    try {
      emailSubject = MyApplication.getAppString(R.string.feedback_subject);
    } catch (Resources.NotFoundException e) {
      // Kein Betreff gesetzt, es wird ein Standard Betreff verwendet
    }
    // The fallback is used both when the subject resource is missing and when it is empty.
    if ((emailSubject == null) || (emailSubject.equals(""))) {
      emailSubject = MyApplication.getAppString(R.string.Feedback_fuer_) + MyApplication.getAppString(R.string.app_name);
    }
    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
    intent.putExtra(Intent.EXTRA_TEXT,
        "\n\nGeräteinformationen:\n" + DataClient.getInstance(context).getDeviceInfo() + "\n");
    // The message/rfc822 type narrows the chooser to apps that handle email.
    intent.setType("message/rfc822");
    return intent;
  }
}
