/*
 * Shows QR scanning hints in a web view. When that view is tapped, it asks for camera permission
 * before opening the scanner. The hints come from an HTML template whose placeholders
 * ScannerHelpLoader fills with localized strings. The view is loaded once in onCreate, before the
 * click listener is set.
 */
package de.mirorix.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zendelix.framework.views.DialogViewContainer;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.PermissionManager;
import de.mirorix.loaders.DetailLoader;
import de.mirorix.activities.BaseActivity;

/**
 * QRCodeHelpActivity
 *
 * Show help for qr code scanning
 *
 */
public class QRCodeHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DialogViewContainer container = inflateContainer(R.layout.qrcode_help);

		setHeaderTitle(R.string.qrcode_help_title);


		WebView webView = (WebView)container.findView(R.id.qrcodeHelpWebView);

		ScannerHelpLoader loader = new ScannerHelpLoader(this);
		// No content item is passed, since fillTemplate uses only fixed strings and never reads
		// the item.
		loader.load(null, webView);

		webView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				// The scanner opens only from the granted callback. Only onPermissionGranted is
				// overridden here, so a refused request simply leaves the user on this screen.
				requestPermission(PermissionManager.PermissionType.CAMERA, new PermissionManager.PermissionCallback() {

					@Override
					public void onPermissionGranted() {
						Intent intent = new Intent(QRCodeHelpActivity.this, QRCodeScannerActivity.class);
						startActivity(intent);
					}
				});
			}
		});
	}

	/**
	 * An inner class, so it can call getLocalizedString from the enclosing activity for every
	 * placeholder it fills.
	 */
	private class ScannerHelpLoader extends DetailLoader<String> {

		protected ScannerHelpLoader(Context context) {
			super(context);
		}

		@Override
		protected String getTemplateName() {
			return "scannerIntroTemplate.html";
		}

		@Override
		protected void fillTemplate(c.a.a.b_2 templateFiller, String contentItem) {

			// Each call pairs a placeholder key with its localized text and hands both to the
			// filler.
			templateFiller.a("Hinweise", getLocalizedString(R.string.Hinweise));

			templateFiller.a("Bitte_folgende_Hinweise_beachten", getLocalizedString(R.string.Bitte_folgende_Hinweise_beachten_));
			templateFiller.a("Licht_sollte_ausreichend_sein", getLocalizedString(R.string.Licht_sollte_ausreichend_sein));
			// This key differs from its string resource name, so a key cannot be derived from the
			// resource name.
			templateFiller.a("5_15_cm_Abstand_zum_QR_Code", getLocalizedString(R.string.Abstand_zum_QR_Code));
			templateFiller.a("Stillhalten", getLocalizedString(R.string.Stillhalten));
			templateFiller.a("Warten_bis_der_Code_gescannt_wird", getLocalizedString(R.string.Warten_bis_der_Code_gescannt_wird));
		}

	}

}
