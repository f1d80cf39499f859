/*
 * Callback contract for something that can be asked to start a login.
 */
package de.mirorix.community;

import de.mirorix.framework.IView;

public interface LoginActionListener extends IView {
	public void onLoginRequested();
}
