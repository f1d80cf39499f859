/*
 * Callbacks a profile screen's host implements for logout and a saved profile.
 */
package de.mirorix.community;

import de.mirorix.framework.IView;

public interface ProfileActionListener extends IView {
	public void onLogout();

	public void onProfileSaved();
}
