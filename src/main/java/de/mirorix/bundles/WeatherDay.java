/*
 * Holds one day of a weather forecast in display-ready form, copied from a Weather.DayDescription
 * together with its periods, which become WeatherPeriod objects. It is Parcelable so a forecast
 * can be passed between Android components. The parcel carries the same fields in a fixed order,
 * with the periods written as a list.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.util.DateFormatter;
import de.mirorix.objects.Weather;

import java.util.ArrayList;
import java.util.List;

public class WeatherDay implements Parcelable {

    /**
     * The date given by the caller, kept apart from the description's own date string.
     */
    private String date;
    private String label;
    private String dateString;
    private int maxTemperature;
    private int minTemperature;
    private String windDirection;
    private int windDirectionImageId;
    private int windSpeed;
    private float precipitation;
    private float snowfall;
    private int snowLine;

    private List<WeatherPeriod> periods;

    public WeatherDay(String date, Weather.DayDescription dayDescription)
    {
        this.date = date;
        // An empty or missing label falls back to the description's time formatted as a day.
        this.label = StringUtils.isNotEmpty(dayDescription.getLabel()) ? dayDescription.getLabel() : DateFormatter.formatDay(dayDescription.getTime());
        this.dateString = dayDescription.getDateString();
        this.maxTemperature = dayDescription.getMaxTemperature();
        this.minTemperature = dayDescription.getMinTemperature();
        this.windDirection = dayDescription.getWindDirection();
        this.windDirectionImageId = dayDescription.getWindDirectionImageId();
        this.windSpeed = dayDescription.getWindSpeed();
        this.precipitation = dayDescription.getPrecipitation();
        this.snowfall = dayDescription.getSnowfall();
        this.snowLine = dayDescription.getSnowLine();

        periods = new ArrayList<>();
        // Periods keep the order in which the description returns them.
        for (Weather.PeriodDescription period : dayDescription.getPeriods()) {
            periods.add(new WeatherPeriod(period));
        }
    }

    private WeatherDay(Parcel in) {
        // Reads must match the order of writeToParcel field by field.
        date = in.readString();
        label = in.readString();
        dateString = in.readString();
        maxTemperature = in.readInt();
        minTemperature = in.readInt();
        windDirection = in.readString();
        windDirectionImageId = in.readInt();
        windSpeed = in.readInt();
        precipitation = in.readFloat();
        snowfall = in.readFloat();
        snowLine = in.readInt();

        // The list is filled using this class's class loader to find WeatherPeriod's CREATOR; both
        // classes are in this package.
        periods = new ArrayList<>();
        //noinspection unchecked
        in.readList(periods, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(label);
        dest.writeString(dateString);
        dest.writeInt(maxTemperature);
        dest.writeInt(minTemperature);
        dest.writeString(windDirection);
        dest.writeInt(windDirectionImageId);
        dest.writeInt(windSpeed);
        dest.writeFloat(precipitation);
        dest.writeFloat(snowfall);
        dest.writeInt(snowLine);
        // writeList writes each period as a Parcelable, which the reader restores through
        // WeatherPeriod.CREATOR.
        dest.writeList(periods);
    }

    public static final Creator<WeatherDay> CREATOR = new Creator<WeatherDay>()
    {
        @Override
        public WeatherDay createFromParcel(Parcel in) {
            return new WeatherDay(in);
        }

        @Override
        public WeatherDay[] newArray(int size) {
            return new WeatherDay[size];
        }
    };

    public String getDate() {
        return date;
    }

    public String getLabel() {
        return label;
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
        return windDirectionImageId;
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

    public List<WeatherPeriod> getPeriods() {
        // Returns the internal list itself, so changes made by the caller affect this day.
        return periods;
    }
}
