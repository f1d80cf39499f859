/*
 * Shows the general terms fragment inside FragmentDisplayActivity. Instead of using a dedicated
 * activity, it passes the fragment class name and an argument bundle.
 */
package de.mirorix.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.fragments.GeneralTermsFragment;

public class GeneralTermsLinkHandler extends NavigationLinkHandler {

  public GeneralTermsLinkHandler() {
    super("menu://generalTerms");
  }

  @Override
  public Intent buildIntent(Context context, String title, String uri) {
    final Intent intent = new Intent(context, FragmentDisplayActivity.class);
    // The title comes from a fixed resource, so the link title is ignored.
    intent.putExtra("actionbar_title", context.getString(R.string.AGB));
    intent.putExtra("fragment_class", GeneralTermsFragment.class.getName());
    final Bundle bundle = new Bundle();
    // The fragment's own options go in a separate bundle under fragment_bundle.
    bundle.putBoolean("key_hide_accept", true);
    intent.putExtra("fragment_bundle", bundle);
    return intent;
  }
}
