/*
 * Registers itself as the service's static listener and starts the service on the first creation
 * only, so a recreated activity does not start a second run. It unregisters in onDestroy so a
 * destroyed activity gets no callbacks. The cancel button stops the service and closes the screen.
 */
package de.mirorix.saveoffline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;

/**
 * Shows the progress of {@link SaveOfflineService} while it saves the oois of the intent; its
 * extras are handed on to the service.
 */
public class SaveOfflineActivity extends BaseActivity implements SaveOfflineService.Listener {

	private TextView progressText;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_offline);
		setActionBarTitle(R.string.Offline_speichern);
		progressText = (TextView) findViewById(R.id.save_offline_progress_text);
		progressBar = (ProgressBar) findViewById(R.id.save_offline_progress);
		findViewById(R.id.save_offline_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopService(new Intent(SaveOfflineActivity.this, SaveOfflineService.class));
				finish();
			}
		});

		// Checked with zero required bytes before registering or starting anything, so a refused
		// save never touches the service.
		if (!new StorageMenuHelper(this).hasEnoughSpace(0)) {
			showMessage(R.string.Hinweis, R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
			finish();
			return;
		}
		SaveOfflineService.setListener(this);
		if (savedInstanceState == null) {
			startService(new Intent(this, SaveOfflineService.class).putExtras(getIntent()));
		}
	}

	@Override
	protected void onDestroy() {
		SaveOfflineService.setListener(null);
		super.onDestroy();
	}

	@Override
	public void onProgress(int done, int total) {
		// The maximum is set on every call because the total comes from the service.
		progressBar.setMax(total);
		progressBar.setProgress(done);
		progressText.setText(done + " / " + total);
	}

	@Override
	public void onFinished(int saved, int total) {
		// The failure text appears only when nothing was saved out of at least one ooi. So 0 of 3
		// fails, while 1 of 3 or 0 of 0 reports success.
		Toast.makeText(this, saved == 0 && total > 0 ? R.string.Download_fehlgeschlagen_ : R.string.Offline_gespeichert, Toast.LENGTH_LONG).show();
		finish();
	}
}
