/*
 * Extends a coordinate pair with a readable name, a label, structured address parts and the source
 * that produced it: manual entry, a geocoder, or unknown. The factory methods fix the source and
 * the setters fill the other fields. The Parcel constructor and writeToParcel carry every field
 * across a Parcel, after the coordinates that GeoLocation writes.
 */
package com.zendelix.geocoding;

import android.location.Location;
import android.os.Parcel;

public class GeoAddress extends GeoLocation {

    public enum AddressSource {
        UNKNOWN,
        MANUAL,
        GEOCODER
    }

    /**
     * Set by each constructor; only setSource can change it or clear it afterwards.
     */
    private AddressSource source;
    /**
     * CompositeGeocoder treats two addresses with the same name as duplicates, and
     * CompositeReverseGeocoder rejects names starting with "Unnamed ".
     */
    private String name;
    private String label;

    /**
     * NominatimGeocoder stores the country here.
     */
    private String region;
    private String state;
    private String county;
    private String postcode;
    private String city;
    private String road;
    private String houseNumber;
    private String district;
    private String suburb;
    private String neighbourhood;

    private GeoAddress(AddressSource source, double latitude, double longitude) {
        super(latitude, longitude);
        this.source = source;
    }

    private GeoAddress(AddressSource source, Location location) {
        super(location);
        this.source = source;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the parent
     * constructor has consumed the coordinates. Adding, removing or reordering a field requires
     * the same change in both methods.
     */
    protected GeoAddress(Parcel in) {
        super(in);
        // valueOf throws for a name that is not an AddressSource constant.
        this.source = AddressSource.valueOf(in.readString());
        this.name = in.readString();
        this.label = in.readString();
        this.region = in.readString();
        this.state = in.readString();
        this.county = in.readString();
        this.postcode = in.readString();
        this.city = in.readString();
        this.road = in.readString();
        this.houseNumber = in.readString();
        this.district = in.readString();
        this.suburb = in.readString();
        this.neighbourhood = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Requires a non-null source; this enum name is what the Parcel constructor passes to
        // valueOf.
        dest.writeString(this.source.name());
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(region);
        dest.writeString(state);
        dest.writeString(county);
        dest.writeString(postcode);
        dest.writeString(city);
        dest.writeString(road);
        dest.writeString(houseNumber);
        dest.writeString(district);
        dest.writeString(suburb);
        dest.writeString(neighbourhood);
    }

    /**
     * Coordinates alone, with no stated origin, so isKnown reports false.
     */
    public static GeoAddress fromCoordinates(double lat, double lon) {
        return new GeoAddress(AddressSource.UNKNOWN, lat, lon);
    }

    public static GeoAddress createManual(double latitude, double longitude) {
        return new GeoAddress(AddressSource.MANUAL, latitude, longitude);
    }

    /**
     * The altitude of the given Location is kept when it has one.
     */
    public static GeoAddress createManualFromLocation(Location location) {
        return new GeoAddress(AddressSource.MANUAL, location);
    }

    public static GeoAddress createGeocoded(double latitude, double longitude) {
        return new GeoAddress(AddressSource.GEOCODER, latitude, longitude);
    }

    public static GeoAddress createGeocodedFromLocation(Location location) {
        return new GeoAddress(AddressSource.GEOCODER, location);
    }

    /**
     * True for manual and geocoded addresses, false for UNKNOWN or for a source cleared to null.
     */
    public boolean isKnown() {
        return this.source != null && this.source != AddressSource.UNKNOWN;
    }

    public void setSource(AddressSource source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getNeighbourhood() {
        return neighbourhood;
    }

    public void setNeighbourhood(String neighbourhood) {
        this.neighbourhood = neighbourhood;
    }

    /**
     * Replaces GeoLocation's CREATOR, so unparcelling through this class yields a GeoAddress with
     * all its fields.
     */
    public static final Creator<GeoAddress> CREATOR = new Creator<GeoAddress>() {
        @Override
        public GeoAddress createFromParcel(Parcel source) {
            return new GeoAddress(source);
        }

        @Override
        public GeoAddress[] newArray(int size) {
            return new GeoAddress[size];
        }
    };
}
