package de.mirorix.community;

import de.mirorix.framework.IView;

/**
 * View contract of the condition screen: the choices of its form, its submission and the outcome.
 */
public interface ConditionView extends IView {
	public void submitCondition(Condition condition);

	public void onChoosePhotos();

	public void onChooseWeather();

	public void onChooseDate();

	public void onChooseLocation();

	public void onConditionSent();
}
