package de.mirorix.application;

import android.content.Context;

import com.zendelix.client.wear.WearConnection;
import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.framework.preferences.BasePreferences;
import com.zendelix.units.MeasurementUnit;

import de.mirorix.alpregio.Villach.R;

import java.util.Arrays;
import java.util.List;

/**
 * The unit the user chose for one kind of quantity: measurements (metric or imperial) or
 * temperatures (Celsius or Fahrenheit). The first unit of a kind is the default.
 */
public class UnitSettings extends BasePreferences
{
	private final String key;
	private final int titleRes;
	private final List<MeasurementUnit> units;

	/**
	 * The measurement unit settings, as the formatters read them.
	 */
	public UnitSettings(Context context)
	{
		this(context, "unit_measurement", R.string.Masseinheit, MeasurementUnit.METRIC, MeasurementUnit.IMPERIAL);
	}

	private UnitSettings(Context context, String key, int titleRes, MeasurementUnit... units)
	{
		// Both kinds share the "ApplicationPreferences" store and differ only in key.
		super(context, "ApplicationPreferences");
		this.key = key;
		this.titleRes = titleRes;
		// Arrays.asList gives a fixed-size list, so callers of getUnits cannot add or remove
		// units.
		this.units = Arrays.asList(units);
	}

	public static UnitSettings forMeasurement(Context context)
	{
		return new UnitSettings(context);
	}

	public static UnitSettings forTemperature(Context context)
	{
		return new UnitSettings(context, "unit_temperature", R.string.Temperatureinheit,
				MeasurementUnit.CELSIUS, MeasurementUnit.FAHRENHEIT);
	}

	public int getTitleRes()
	{
		return titleRes;
	}

	public List<MeasurementUnit> getUnits()
	{
		return units;
	}

	public MeasurementUnit getSelected()
	{
		// The stored value is the enum name, so renaming a constant loses the stored choice.
		String name = getString(key, null);
		for (MeasurementUnit unit : units)
		{
			if (unit.name().equals(name))
			{
				return unit;
			}
		}
		// No stored value, or a name not in this kind, yields the first unit: METRIC or CELSIUS.
		return units.get(0);
	}

	public void setSelected(MeasurementUnit unit)
	{
		putString(key, unit.name());
	}

	public int labelResOf(MeasurementUnit unit)
	{
		// Any unit without its own case, METRIC included, gets the metric label.
		switch (unit)
		{
			case IMPERIAL:
				return R.string.Imperial;
			case CELSIUS:
				return R.string.Celsius;
			case FAHRENHEIT:
				return R.string.Fahrenheit;
			default:
				return R.string.Metrisch;
		}
	}

	public int getLabelRes()
	{
		return labelResOf(getSelected());
	}

	public boolean isSynced()
	{
		return true;
	}

	/**
	 * Hands the unit to the watch of the connection; the result tells whether it was taken.
	 */
	public SaveResult saveUnit(WearConnection connection, MeasurementUnit unit)
	{
		// The data path is "/settings/" plus the key, e.g. "/settings/unit_temperature".
		return new SaveResult(connection.putDataItem("/settings/" + key, unit.name()));
	}

	/**
	 * The outcome of {@link #saveUnit}, handed on to a callback.
	 */
	public static class SaveResult
	{
		private final boolean saved;

		private SaveResult(boolean saved)
		{
			this.saved = saved;
		}

		/**
		 * The callback runs at once, on the calling thread, with the stored outcome.
		 */
		public void then(ToastUtils.ResultCallback<Boolean> callback)
		{
			callback.onResult(saved);
		}
	}

	/**
	 * @return the unit system that distances, altitudes and areas are shown in
	 */
	public MeasurementUnit getUnitSystem()
	{
		return getSelected();
	}

	public MeasurementUnit getElevationUnitSystem()
	{
		return getSelected();
	}
}
