/*
 * Holds a forecast as a map from date to DayDescription, each with its PeriodDescription list for
 * parts of the day. Both nested types turn code strings into drawable resource ids at runtime
 * through findDrawable, which looks the name up in the application's own package. A missing code
 * or a name with no matching drawable gives 0 instead of an error.
 */
package de.mirorix.objects;

import de.mirorix.application.MyApplication;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * A weather forecast: the days by date, each with its periods of the day.
 */
@OAModel
public class Weather {

  /**
   * Keyed by date string; null until set.
   */
  private Map<String, DayDescription> days;

  public Map<String, DayDescription> getDays() {
    return days;
  }

  /**
   * The drawable named like the given name in lower case, 0 if the app has none.
   */
  static int findDrawable(String name) {
    if (name == null) {
      return 0;
    }
    // Resolves against the application's resources, not those of an activity.
    android.content.Context context = MyApplication.getAppContext();
    // Lowercases with Locale.ENGLISH so that locale rules such as the Turkish dotless i cannot
    // change the name; getIdentifier returns 0 when no drawable has that name. E.g. "Wind_NE"
    // looks up wind_ne.
    return context.getResources().getIdentifier(name.toLowerCase(java.util.Locale.ENGLISH), "drawable", context.getPackageName());
  }

  @OAModel
  public static class DayDescription {

    private String label;
    private long time;
    private String dateString;
    private int maxTemperature;
    private int minTemperature;
    private String windDirection;
    private int windSpeed;
    private float precipitation;
    private float snowfall;
    private int snowLine;
    private ArrayList<PeriodDescription> periods;

    public String getLabel() {
      return label;
    }

    public long getTime() {
      return time;
    }

    public String getDateString() {
      return dateString;
    }

    public int getMaxTemperature() {
      return maxTemperature;
    }

    public int getMinTemperature() {
      return minTemperature;
    }

    public String getWindDirection() {
      return windDirection;
    }

    public int getWindDirectionImageId() {
      // Builds the name from prefix and direction, e.g. "SW" becomes wind_sw after lowercasing; a
      // null direction skips the lookup and gives 0.
      return windDirection != null ? findDrawable("wind_" + windDirection) : 0;
    }

    public int getWindSpeed() {
      return windSpeed;
    }

    public float getPrecipitation() {
      return precipitation;
    }

    public float getSnowfall() {
      return snowfall;
    }

    public int getSnowLine() {
      return snowLine;
    }

    public ArrayList<PeriodDescription> getPeriods() {
      // Never null: a new empty list is returned when none is set, and changes to it are not kept.
      return periods != null ? periods : new ArrayList<PeriodDescription>();
    }
  }

  @OAModel
  public static class PeriodDescription {

    private String timeOfDayString;
    private String label;
    private String forecast;
    private String weatherCode;
    private float precipitation;
    private int temperature;

    public String getTimeOfDayString() {
      return timeOfDayString;
    }

    public String getLabel() {
      return label;
    }

    public String getForecast() {
      return forecast;
    }

    public int getImageId() {
      // Same scheme as the wind image with the weather_ prefix; e.g. code "A1" looks up
      // weather_a1.
      return weatherCode != null ? findDrawable("weather_" + weatherCode) : 0;
    }

    public float getPrecipitation() {
      return precipitation;
    }

    public int getTemperature() {
      return temperature;
    }
  }
}
