package de.mirorix.community;

import android.content.Context;

import de.mirorix.api.ApiError;
import de.mirorix.api.ApiTask;

/**
 * Retained fragment without a view that saves the own profile and logs out, for the profile and
 * account screens; the retained task handling is the one of {@link ConditionSubmitFragment}.
 */
public class EditHost extends ConditionSubmitFragment {

	private ProfileActionListener listener;

	@Override
	protected void attachView(Context context) {
		// Throws ClassCastException when the host does not implement ProfileActionListener.
		listener = (ProfileActionListener) context;
	}

	/**
	 * Tells the server; the task stops the sync and clears the credentials and the cache.
	 */
	public void onLogout() {
		new CommunityTask(activity, endpoints).logout();
	}

	/**
	 * Sends the changes; on success the profile is shown again with the answer of the server.
	 */
	public void updateProfile(EditProfile oldProfile, EditProfile newProfile) {
		// A new callback per call; the answer of the server is passed to the listener, which may
		// be gone by then.
		callback = new ApiTask.ApiCallback() {
			@Override
			public void onSuccess() {
				// the account screen closes as it sends; the profile below shows the saved values
				if (listener != null && !activity.isFinishing()) {
					listener.onProfileSaved();
				}
			}

			@Override
			public void onError(ApiError error) {
				// listener is null until attachView has run, and the message is then dropped.
				if (listener != null) {
					listener.showMessage(ErrorMapper.map(ErrorMapper.ErrorKind.PROFILE, error).getMessageId());
				}
			}
		};
		newTask().saveProfile(oldProfile, newProfile);
	}
}
