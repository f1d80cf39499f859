/*
 * Holds one period of a forecast day (time of day, forecast text, image id, precipitation and
 * temperature), copied from a Weather.PeriodDescription and parcelable for passing between Android
 * components.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.objects.Weather;

public class WeatherPeriod implements Parcelable {

    private String timeOfDay;
    private String forecast;
    private int imageId;
    private float precipitation;
    private int temperature;

    public WeatherPeriod(Weather.PeriodDescription period) {
        this.timeOfDay = period.getTimeOfDayString();
        // A non-empty label is appended after a comma; for example, the time of day Morning with
        // the label Showers gives Morning, Showers.
        if (StringUtils.isNotEmpty(period.getLabel())) {
            this.timeOfDay += ", " + period.getLabel();
        }

        this.forecast = period.getForecast();
        this.imageId = period.getImageId();
        this.precipitation = period.getPrecipitation();
        this.temperature = period.getTemperature();
    }

    private WeatherPeriod(Parcel in) {
        // Field order must mirror writeToParcel exactly.
        timeOfDay = in.readString();
        forecast = in.readString();
        imageId = in.readInt();
        precipitation = in.readFloat();
        temperature = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the already combined time-of-day text, so the label is not stored separately.
        dest.writeString(timeOfDay);
        dest.writeString(forecast);
        dest.writeInt(imageId);
        dest.writeFloat(precipitation);
        dest.writeInt(temperature);
    }

    public static final Creator<WeatherPeriod> CREATOR = new Creator<WeatherPeriod>()
    {
        @Override
        public WeatherPeriod createFromParcel(Parcel in) {
            return new WeatherPeriod(in);
        }

        @Override
        public WeatherPeriod[] newArray(int size) {
            return new WeatherPeriod[size];
        }
    };

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public String getForecast() {
        return forecast;
    }

    public int getImageId() {
        return imageId;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public int getTemperature() {
        return temperature;
    }
}
