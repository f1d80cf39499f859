/*
 * Holds the routing options of a tour for one activity: speed, way type and round-trip flag, plus
 * the activity's speed definition and default way type. New instances start from the speed and way
 * type last saved for the activity in AppSettings. Each setter writes its value back there, so the
 * last choice carries over to later instances. The two compare methods let Tour.applyWayOptions
 * decide how to update the route plan.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.application.AppSettings;
import de.mirorix.objects.SpeedDefinition;
import de.mirorix.platform.TourActivity;
import de.mirorix.routing.RouteType;

public class WayOptions implements Parcelable {

	private String activityId;

	// Settings
	private float speed;
	private SpeedDefinition speedDefinition;
	private RouteType wayType;
	private RouteType defaultWayType;
	private boolean roundTour;

	public WayOptions(TourActivity activity, boolean round) {

		activityId = activity.getCode();

		speedDefinition = activity.getSpeedDefinition();
		float lastSpeed = AppSettings.getInstance().getLastSpeed(activityId);
		// A saved speed of zero or below means none was saved, so the activity's default speed is
		// used.
		speed = lastSpeed > 0 ? lastSpeed : speedDefinition.getDefaultSpeed();

		RouteType lastType = AppSettings.getInstance().getLastCostFunction(activityId);
		wayType = lastType != null ? lastType : activity.getRoutingType();
		// Kept separately so resetToDefaults can restore it after wayType has changed.
		defaultWayType = activity.getRoutingType();

		roundTour = round;
	}

	public WayOptions(WayOptions template) {

		activityId = template.activityId;

		speed = template.speed;
		speedDefinition = template.speedDefinition;
		wayType = template.wayType;
		defaultWayType = template.defaultWayType;

		roundTour = template.roundTour;
	}

	private WayOptions(Parcel in) {

		activityId = in.readString();

		speed = in.readFloat();
		speedDefinition = in.readParcelable(SpeedDefinition.class.getClassLoader());
		// Way types travel as enum names, so both must be non-null when writing, since name() is
		// called on them.
		wayType = RouteType.valueOf(in.readString());
		defaultWayType = RouteType.valueOf(in.readString());

		roundTour = in.readByte() != 0;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(activityId);

		dest.writeFloat(speed);
		dest.writeParcelable(speedDefinition, 0);
		dest.writeString(wayType.name());
		dest.writeString(defaultWayType.name());

		dest.writeByte((byte) (roundTour ? 1 : 0));
	}

	public static final Creator<WayOptions> CREATOR = new Creator<WayOptions>() {
		@Override
		public WayOptions createFromParcel(Parcel in) {
			return new WayOptions(in);
		}

		@Override
		public WayOptions[] newArray(int size) {
			return new WayOptions[size];
		}
	};

	/**
	 * @return Whether only roundTour is different between this and that instance.
	 */
	public boolean differsOnlyInRoundTour(WayOptions wayOptions) {
		// Uses getSpeed, so a stored speed of zero compares as the default speed; the float
		// comparison is exact.
		return wayOptions.getSpeed() == getSpeed()
				&& wayOptions.getWayType() == getWayType()
				&& wayOptions.isRoundTour() != isRoundTour();
	}

	public boolean differsInSpeedOrType(WayOptions ways) {
		// True when any of the three settings differs, so it also covers a change of round trip
		// alone.
		return ways.getSpeed() != getSpeed()
				|| ways.getWayType() != getWayType()
				|| ways.isRoundTour() != isRoundTour();
	}

	/**
	 * Resets speed and way type to the defaults of the sport discipline and turns off the round tour.
	 */
	public void resetToDefaults() {

		// Each setter also saves to AppSettings, so a reset replaces the saved values as well.
		setSpeed(speedDefinition.getDefaultSpeed());
		setWayType(defaultWayType);
		setRoundTour(false);
	}

	public float getSpeed() {
		return speed > 0 ? speed : speedDefinition.getDefaultSpeed();
	}

	public void setSpeed(float speed) {

		this.speed = speed;
		AppSettings.getInstance().setLastSpeed(activityId, speed);
	}

	public SpeedDefinition getSpeedDefinition() {
		return speedDefinition;
	}

	public RouteType getWayType() {
		return wayType;
	}

	public void setWayType(RouteType type) {

		wayType = type;
		AppSettings.getInstance().setLastCostFunction(activityId, type);
	}

	public boolean isRoundTour() {
		return roundTour;
	}

	public void setRoundTour(boolean roundTour) {

		this.roundTour = roundTour;
		// The round-trip choice is saved globally, not per activity.
		AppSettings.getInstance().setRoundtripPlanned(roundTour);
	}
}
