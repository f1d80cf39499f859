/*
 * Gathers app, device, OS and locale details once in the constructor and keeps them in fields,
 * then formats them in two ways: `userAgent` builds a one-line identifier and `toDebugString`
 * builds a multi-line report with localized headings. The OS codename comes from a fixed switch on
 * the SDK level, or otherwise from reflection over the platform's version-code constants. The
 * context is held so that `toDebugString` can read string resources later.
 */
package de.mirorix.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.util.DateFormatter;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class that transforms some device info into a string.
 */
public class DeviceInfo
{
	/**
	 * Kept after construction only because `toDebugString` needs it to resolve its heading
	 * strings.
	 */
	private Context context = null;
	private String appName;
	private String packageName;
	private String versionName;
	private int versionCode;
	private String device;
	private String model;
	private String osVersion;
	private String language;
	private String locale;
	private String buildDate;

	public DeviceInfo(Context context)
	{
		super();
		this.context = context;
		// Spaces become underscores so the app name stays one token before the "/" in the user
		// agent, e.g. "My App" becomes "My_App".
		appName = context.getString(R.string.app_name).replace(" ", "_");
		try
		{
			// The package name is taken from a component built on this class, so it is the package
			// of the running app; flag 0 asks for no extra package details.
			ComponentName componentName = new ComponentName(context, DeviceInfo.class);
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
			packageName = packageInfo.packageName;
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// These fallback texts flow straight into the user agent and debug output, and the
			// version code then prints as "(0)".
			packageName = "unknown package";
			versionName = "unknown version";
			versionCode = 0;
			e.printStackTrace();
		}

		device = Build.DEVICE;
		if (device == null)
		{
			device = "unknown device";
		}
		model = Build.MODEL;
		if (model == null)
		{
			model = "unknown model";
		}

		// Starts as e.g. "Android 6.0"; the codename is appended below, separated by a space.
		osVersion = "Android " + Build.VERSION.RELEASE;
		String codeName = null;
		switch (Build.VERSION.SDK_INT)
		{
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
				codeName = "Ice Cream Sandwich";
				break;
			case Build.VERSION_CODES.JELLY_BEAN:
			case Build.VERSION_CODES.JELLY_BEAN_MR1:
			case Build.VERSION_CODES.JELLY_BEAN_MR2:
				codeName = "Jelly Bean";
				break;
			case Build.VERSION_CODES.KITKAT:
				codeName = "KitKat";
				break;
			case Build.VERSION_CODES.KITKAT_WATCH:
				codeName = "Wear";
				break;
			case Build.VERSION_CODES.LOLLIPOP:
			case Build.VERSION_CODES.LOLLIPOP_MR1:
				codeName = "Lollipop";
				break;
			case Build.VERSION_CODES.M:
				codeName = "Marshmallow";
				break;
			case Build.VERSION_CODES.N:
				codeName = "Nougat";
				break;
			default:
				// Scans every public field of the version-code class and keeps the name of the
				// last field whose int value equals the running SDK level. If none matches, the
				// codename stays "" and the OS string ends with a trailing space.
				Field[] fields = Build.VERSION_CODES.class.getFields();
				codeName = "";
				for (Field field : fields)
				{
					String fieldName = field.getName();
					int fieldValue = -1;

					try
					{
						// The fields are static, so the object argument is ignored. A field that
						// is not an int throws, leaves -1 and can never match a real SDK level.
						fieldValue = field.getInt(new Object());
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					catch (NullPointerException e)
					{
						e.printStackTrace();
					}

					if (fieldValue == Build.VERSION.SDK_INT)
					{
						codeName = fieldName;
					}
				}
		}
		if (codeName != null)
		{
			osVersion += (" " + codeName);
		}

		language = context.getResources().getConfiguration().locale.getDisplayLanguage();
		// Gives the locale's raw form, e.g. "de_AT", while the line above gives its display
		// language in the device's language.
		locale = context.getResources().getConfiguration().locale.toString();

		buildDate = formatBuildDate();
	}

	public String userAgent()
	{
		// Example: "My_App/1.2 (sampleportal; dev-model; Android 6.0 Marshmallow; de_AT)", where
		// "dev" is the device and "model" is the model.
		String ret = appName +
			"/" +
			versionName +
			" (sampleportal; " +
			device +
			"-" +
			model +
			"; " +
			osVersion +
			"; " +
			locale +
			")";
		// Only the lowercase umlauts are replaced; uppercase ones pass through unchanged.
		ret = ret.replace("\u00e4", "ae");
		ret = ret.replace("\u00fc", "ue");
		ret = ret.replace("\u00f6", "oe");
		return ret;
	}

	public String toDebugString()
	{
		StringBuilder sb = new StringBuilder();
		// The German locale fixes how the numbers inside these %d fields are formatted, whatever
		// the device locale is.
		sb.append(String.format(
			Locale.GERMANY, "%s:\n%s\n%s\n", context.getString(R.string.App), appName, packageName));
		sb.append(String.format(Locale.GERMANY, "version %s (%d)", versionName, versionCode));
		if (buildDate != null)
		{
			sb.append(String.format(Locale.GERMANY, "\nbuild %s", buildDate));
		}
		sb.append(String.format(
			Locale.GERMANY, "\n\n%s:\n%s (%s)", context.getString(R.string.Geraet), model, device));
		sb.append(String.format(
			Locale.GERMANY, "\n\n%s:\n%s \nsdk %d, release %s", context.getString(R.string.Betriebssystem), osVersion, Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
		sb.append(String.format(
			Locale.GERMANY, "\n\n%s:\n%s (%s)", context.getString(R.string.Sprache), language, locale));
		return sb.toString();
	}

	private String formatBuildDate()
	{
		// Formats a fixed millisecond constant, so the same build text appears on every run, not
		// the current time.
		return DateFormatter.formatTimestamp(new Date(1494493819611L).getTime());
	}
}
