/*
 * Shows one confirm prompt for downloading the flavor's additional media and closes itself
 * afterwards. onCreate turns the configured media into OfflineMediaMapper items and opens the
 * prompt. Confirming runs MediaDownloadTask on those items and finishes the activity when the task
 * reports completion. Any other answer finishes it at once.
 */
package de.mirorix.media;

import android.content.Intent;
import android.os.Bundle;

import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;

import de.mirorix.activities.BaseActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.saveoffline.MediaDownloadTask;
import de.mirorix.saveoffline.OfflineMediaMapper;
import de.mirorix.views.ConfirmDialogs;

public class DownloadMediaActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		OfflineMediaMapper[] mediaItems = OfflineMediaMapper.map(FlavorConfig.getAdditionalMedia());
		showDownloadPrompt(mediaItems);
	}

	private void showDownloadPrompt(final OfflineMediaMapper[] mediaItems) {
		boolean isDownloadPaused = AppSettings.getDownloadSettings().isDownloadPaused();
		// If an earlier download is paused, the prompt uses the continue wording; both wordings
		// lead to the same download.
		int messageId = isDownloadPaused ? R.string.download_audio_continue_msg : R.string.download_audio_start_msg;

		showDialog(AlertDialogFragment.builder()
				.setMessageId(messageId)
				.setPositiveButton(R.string.Herunterladen)
				.setNegativeButton(R.string.no), ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
			@Override
			public boolean handleResult(int requestCode, DialogResults.ButtonAction buttonPressed, Intent data) {
				if (buttonPressed == DialogResults.ButtonAction.POSITIVE) {
					MediaDownloadTask taskWithDialog = new MediaDownloadTask(DownloadMediaActivity.this, true);
					taskWithDialog.setListener(new MediaDownloadTask.MediaDownloadListener() {
						@Override
						public void onComplete() {
							// The activity stays open while the download runs and closes only when
							// the task reports completion.
							finish();
						}
					});
					taskWithDialog.execute(mediaItems);
				}
				else {
					finish();
				}
				return true;
			}
		}));
	}
}
