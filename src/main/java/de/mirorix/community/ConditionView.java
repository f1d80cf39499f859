package de.mirorix.community;

import de.mirorix.framework.IView;

/**
 * View contract for showing a condition and acting on it.
 */
public interface ConditionView extends IView {
	public void submitCondition(Condition condition);

	public void onChoosePhotos();

	public void onChooseWeather();

	public void onChooseDate();

	public void onChooseLocation();

	public void onConditionSent();
}
