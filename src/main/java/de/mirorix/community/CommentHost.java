package de.mirorix.community;

import android.content.Context;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.api.ApiError;
import de.mirorix.api.ApiTask;

/**
 * Retained fragment without a view that sends a new comment of the comment screen; the retained
 * task handling is the one of {@link ConditionSubmitFragment}.
 */
public class CommentHost extends ConditionSubmitFragment {

	private CommentEditorView listener;

	@Override
	protected void attachView(Context context) {
		listener = (CommentEditorView) context;
	}

	/**
	 * Sends the comment when it is complete, else asks for one.
	 */
	public void sendComment(Comment comment) {
		if (!comment.isComplete()) {
			if (listener != null) {
				listener.showMessage(R.string.Bitte_gib_einen_Kommentar_ein_);
			}
			return;
		}
		callback = new ApiTask.ApiCallback() {
			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onCommentSent();
				}
			}

			@Override
			public void onError(ApiError error) {
				if (listener != null) {
					listener.showMessage(ErrorMapper.map(ErrorMapper.ErrorKind.NEW_COMMENT, error).getMessageId());
				}
			}
		};
		newTask().saveComment(comment);
	}
}
