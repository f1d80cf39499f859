package de.mirorix.community;

import de.mirorix.framework.IView;

/**
 * View contract for showing a condition and acting on it.
 */
public interface ConditionView extends IView {
	public void showCondition(Condition condition);

	public void onSave();

	public void onDelete();

	public void onEdit();

	public void onAddImage();

	public void onAddComment();
}
