// Stand-in for the ad loader (AdMob ads service, which cannot be had here): loads and shows no ad.
package de.mirorix.util;

import android.app.Activity;

public class AdmobLoader {

    public AdmobLoader(Activity activity) {
    }
}
