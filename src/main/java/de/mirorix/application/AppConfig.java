/*
 * Reads configuration from string and boolean resources through the FlavorConfig helpers and
 * caches most values in fields on first access. The content language comes from the device
 * language, then the preferred language, then the first allowed language.
 */
package de.mirorix.application;

import android.net.Uri;

import de.mirorix.alpregio.Villach.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppConfig extends FlavorConfig
{

	private String	projectId;
	private String	apiKey;
	private String	uriScheme;
	private String	secondUriScheme;
	private List<String> allowedLanguages;
	private String	preferredLanguage;
	/**
	 * This is a Boolean object rather than a primitive so that null can mark "not loaded yet".
	 */
	private Boolean	useLanguageFallback	= null;

	public String getProjectId()
	{
		// If the lookup yields null, the field stays null and the lookup repeats on the next call.
		if (this.projectId == null)
		{
			this.projectId = getConfigString(R.string.project_id);
		}

		return this.projectId;
	}

	public String getApiKey()
	{
		if (this.apiKey == null)
		{
			this.apiKey = getConfigString(R.string.api_key);
		}

		return this.apiKey;
	}

	public String getUriScheme()
	{
		if (this.uriScheme == null)
		{
			this.uriScheme = getConfigString(R.string.uri_scheme);
		}

		return this.uriScheme;
	}

	public String getSecondUriScheme()
	{
		if (this.secondUriScheme == null)
		{
			this.secondUriScheme = getConfigString(R.string.second_uri_scheme);
		}

		return this.secondUriScheme;
	}

	public String getAccountType()
	{
		return getConfigString(R.string.account_type);
	}

	public boolean isDeviceLanguage()
	{
		return Locale.getDefault().getLanguage().equals(getContentLanguage());
	}

	public String getContentLanguage()
	{
		// Example: with device "fr", allowed "de,en" and preferred "en", this returns "en". With
		// preferred "it" it returns "de", the first allowed entry.
		String preferredContentLanguage = Locale.getDefault().getLanguage();

		if (!getAllowedLanguages().contains(preferredContentLanguage))
		{
			if (getAllowedLanguages().contains(getPreferredLanguage()))
			{
				preferredContentLanguage = getPreferredLanguage();
			}
			else
			{
				preferredContentLanguage = getAllowedLanguages().get(0);
			}
		}

		return preferredContentLanguage;
	}

	/**
	 * Splits the allowed languages from the string resource
	 *
	 * @return  List of enabled languages, empty if the resource is missing
	 */
	public List<String> getAllowedLanguages()
	{
		if (this.allowedLanguages == null)
		{
			final String langs = getConfigString(R.string.allowed_content_language_codes);
			// Codes are split on commas only, so spaces next to a comma stay part of a code.
			this.allowedLanguages = Arrays.asList(langs != null ? langs.split(",") : new String[]{});
		}

		return this.allowedLanguages;
	}

	private String getPreferredLanguage()
	{
		if (this.preferredLanguage == null)
		{
			this.preferredLanguage = getConfigString(R.string.preferred_content_language_code);

			// A missing or blank resource falls back to "en", and that fallback is cached like a
			// real value.
			if (this.preferredLanguage == null || this.preferredLanguage.trim().equals(""))
			{
				this.preferredLanguage = "en";
			}
		}
		return this.preferredLanguage;
	}

	public boolean isLanguageFallbackEnabled()
	{
		if (this.useLanguageFallback == null)
		{
			this.useLanguageFallback = getConfigBoolean(R.bool.use_language_fallback);
		}

		return this.useLanguageFallback;
	}

	/**
	 * Base URL of the platform and community API, ending with "/".
	 */
	public static String getBaseUrl()
	{
		return getString(R.string.api_base_url);
	}

	public static String getPlatformBaseUrl()
	{
		return getBaseUrl();
	}

	public static String getScheme()
	{
		return Uri.parse(getBaseUrl()).getScheme();
	}

}
