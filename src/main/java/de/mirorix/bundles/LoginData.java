/*
 * Parcelable carrier of a community login's e-mail, password and keep-data flag between screens;
 * keepData starts as true. hasCredentials reports whether both strings are present.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendelix.framework.util.StringUtils;

/**
 * The e-mail address and password of a community login, and whether they are kept on the device.
 */
public class LoginData implements Parcelable {

    private String email;
    private String password;
    private boolean keepData = true;

    public LoginData() {
    }

    /**
     * Fields must be read in the order writeToParcel writes them (e-mail, password, flag byte), or
     * values land in the wrong fields.
     */
    private LoginData(Parcel in) {
        email = in.readString();
        password = in.readString();
        keepData = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
        // The boolean is stored as a byte, 1 or 0, because it is read back with readByte.
        dest.writeByte((byte) (keepData ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel in) {
            return new LoginData(in);
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isKeepData() {
        return keepData;
    }

    public void setKeepData(boolean keepData) {
        this.keepData = keepData;
    }

    public boolean hasCredentials() {
        // Both e-mail and password must be non-empty; either one null or empty gives false.
        return StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(password);
    }
}
