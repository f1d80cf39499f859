package de.mirorix.application;

import android.content.Context;

import de.mirorix.bundles.LoginData;
import de.mirorix.security.CredentialCipher;

/**
 * Holds the stored community login data.
 */
public class LoginPreferences extends com.zendelix.framework.preferences.BasePreferences {

    public LoginPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    /**
     * Loads the stored login data.
     *
     * @return the decoded login data; left unset where loading fails.
     */
    public LoginData getLoginData() {
        LoginData loginData = new LoginData();
        loginData.setKeepData(getBoolean("keepLoginData", true));

        try {
            CredentialCipher credentialCipher = CredentialCipher.getInstance();

            // Load user name
            String encodedUserName = getString(credentialCipher.encode("communityUserName"), "");
            // If any step throws, the rest is skipped and the login data keeps whatever was set
            // before the failure.
            loginData.setEmail(credentialCipher.decode(encodedUserName));

            // Load password
            String encodedPassword = getString(credentialCipher.encode("communityPassword"), "");
            loginData.setPassword(credentialCipher.decode(encodedPassword));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginData;
    }

    /**
     * Stores the login data encoded, or removes it if it shall not be kept.
     *
     * @param data the login data to store.
     */
    public void setLoginData(LoginData data) {

        com.zendelix.framework.preferences.PreferenceStore.Editor editor = getStore().edit();

        // The keep flag is written even when encoding below fails, because save still runs
        // afterwards.
        editor.putBoolean("keepLoginData", data.isKeepData());

        try {
            CredentialCipher credentialCipher = CredentialCipher.getInstance();

            if (data.isKeepData()) {
                String encodedUserName = credentialCipher.encode(data.getEmail());
                editor.putString(credentialCipher.encode("communityUserName"), encodedUserName);
                String encodedPassword = credentialCipher.encode(data.getPassword());
                editor.putString(credentialCipher.encode("communityPassword"), encodedPassword);
            } else {
                // When data is not to be kept, both stored credentials are removed under their
                // encoded keys.
                editor.remove(credentialCipher.encode("communityUserName"));
                editor.remove(credentialCipher.encode("communityPassword"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All changes are committed together through one editor after the try block.
        editor.save();
    }
}
