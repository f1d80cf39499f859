/*
 * Scans codes through the view and routes each result. Content ending in a numeric path part opens
 * the tour details, and links under the scanner or sticker paths open the map. Anything else is
 * handed to the system as a URL. The view gets this activity as its result handler and has a
 * called in onResume and b in onPause. Each result vibrates once. A failed external open shows a
 * message and calls the view again after a delay.
 */
package de.mirorix.qrcode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import b.a.a.b.a_2;

import com.google.zxing.Result;

import de.mirorix.activities.BaseActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.objects.Ooi;
import de.mirorix.objects.OoiType;
import de.mirorix.tracing.Aspect;
import de.mirorix.tracing.Tracker;
import de.mirorix.util.AppLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRCodeScannerActivity extends BaseActivity implements a_2.a_3 {

	private a_2 scannerView;
	private Vibrator vibrator;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		scannerView = new a_2(this);
		setContentView(scannerView);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		scannerView.setResultHandler(this);
		scannerView.a();
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	scannerView.b();
    }

	@Override
	public void a(Result rawResult) {
        AppLog.debug(getClass(), "Content: "+rawResult.getText() + "[" + rawResult.getBarcodeFormat().toString() + "]");
        
        AppLog.debug(getClass(), rawResult.getBarcodeFormat().toString());
        String content = rawResult.getText();
        
        
        String tourId = null;
        // Takes a run of digits that is the last part of the path, before an optional query. For
        // example, "x/y/123?a=b" gives "123", while "x/123/y" and "x/y-2" give none.
        Pattern p = Pattern.compile("/(\\d+)\\/?([?&].*)?$");
        Matcher m = p.matcher(content);
        if(m.find()){
        	tourId = m.group(1);
        }
        else {
        	// The last path part, or the whole content if it has no slash; it passes the numeric
        	// check below only when it holds nothing but digits and hyphens, as "123" does.
        	final int lastSlash = content.lastIndexOf("/");
            tourId = content.substring(lastSlash + 1);	
        }
        
        // Only digits and hyphens pass, so "12-3" is kept. "abc" gives null, and so does an empty
        // last part, as from "x/y/" with no digits.
        if (tourId!=null && (tourId.length()==0 || !tourId.matches("^[-0-9]+$"))) {
        	AppLog.warn(getClass(), "QRCode not compatible.");
        	tourId=null;
        }
        
        if(vibrator != null && vibrator.hasVibrator()) {
        	// The pattern {0, 500} starts at once and vibrates for 500 ms, and repeat index -1
        	// plays it only once.
        	vibrator.vibrate(new long[]{0, 500}, -1);
        }
        
        final String code = tourId;
        runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A numeric id wins over the link check below. So a scanner link ending in "/123"
				// opens tour details, not the map.
				if (code != null) {
					final Intent intent = new Intent(QRCodeScannerActivity.this, DetailsTabActivity.class);
					intent.putExtra("ooi", new Ooi(code, OoiType.TOUR));
					intent.putExtra("qrCodeContent", content);
					intent.putExtra("orientation_portrait", true);
					startActivity(intent);
				}
				else if (content.contains("www.trailguide.example/scanner/") || content.contains("www.trailguide.example/sticker/")) {
					final Intent intent = new Intent(QRCodeScannerActivity.this, GMapActivity.class);
					intent.putExtra("orientation_portrait", true);
					intent.putExtra("qrCodeContent", content);

					Tracker.getInstance().track(Aspect.QRCODE_MAP);
					startActivity(intent);
				}
				else {
					try {
						// Blank content throws IllegalArgumentException, and Android throws
						// ActivityNotFoundException when no app handles the URI; both end up in
						// this catch.
						openExternalUrl(QRCodeScannerActivity.this, content);
					}
					catch (Exception e) {
						Toast.makeText(QRCodeScannerActivity.this, R.string.Unbekannter_Qr_Code, Toast.LENGTH_LONG).show();
						e.printStackTrace();

						// Set timer for a restart to scanner
						Handler handler = new Handler();
						// After 2500 ms the view's a is called with this activity as handler,
						// unless isActive reports that the activity is no longer active.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isActive()) {
									return;
								}
								scannerView.a(QRCodeScannerActivity.this);
							}
						}, 2500);

						Tracker.getInstance().track(Aspect.QRCODE_FAILED);
					}
				}
			}
		});  
    }

	/**
	 * Trims the content and opens it with ACTION_VIEW. The external event is tracked only after
	 * startActivity returns without throwing.
	 */
	public static void openExternalUrl(Context context, String content) {
		if (content != null) {
			content = content.trim();
		}

		if (content == null || content.isEmpty()) {
			throw new IllegalArgumentException("QRCode content must not be null or empty");
		}

		final Intent externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
		context.startActivity(externalIntent);
		Tracker.getInstance().track(Aspect.QRCODE_EXTERNAL);
	}
}
