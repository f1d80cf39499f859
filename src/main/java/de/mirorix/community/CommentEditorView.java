/*
 * Screen contract: send a comment, then react once it was sent.
 */
package de.mirorix.community;

import de.mirorix.framework.IView;

public interface CommentEditorView extends IView {
	public void sendComment( Comment comment);
	public void onCommentSent();
}
