package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

public class RouteGuidancePreferences extends BasePreferences {

	public RouteGuidancePreferences(Context context) {
		super(context, "ROUTEGUIDANCE_PREFERENCES");
	}

	/**
	 * Check if TTS should be used in current route guidance
	 *
	 * @return true if text-to-speech is enabled for route guidance
	 */
	public boolean isTtsEnabled()
	{
		return getBoolean("enable_tts", false);
	}

	/**
	 * Set the TTS enabled flag
	 *
	 * @param enabled true if TTS should be enabled in route guidance
	 */
	public void setTtsEnabled(boolean enabled)
	{
		put("enable_tts", enabled);
	}

	public void setVibrationWearEnabled(boolean enabled)
	{
		put("enable_vibration_wear", enabled);
	}

	/**
	 * Check if vibration should be used for route guidance on wear
	 *
	 * @return true if vibration is enabled for wear
	 */
	public boolean isVibrationWearEnabled()
	{
		// Unlike TTS, wear vibration is on by default.
		return getBoolean("enable_vibration_wear", true);
	}

}
