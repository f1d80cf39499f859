/*
 * Checks that login data marked to be kept is read back unchanged through LoginPreferences, while
 * the preferences file shows neither the email, the password nor the key name communityUserName in
 * plain text. Saving the same data again with keep turned off clears it.
 */
package de.mirorix.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.application.LoginPreferences;
import de.mirorix.bundles.LoginData;

@RunWith(RobolectricTestRunner.class)
public class CredentialCipherTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static LoginData login(boolean keep) {
        LoginData data = new LoginData();
        data.setEmail("wanderer@example.org");
        data.setPassword("Gipfel#2026");
        data.setKeepData(keep);
        return data;
    }

    @Test
    public void keptLoginIsStoredEncodedAndReadBack() {
        new LoginPreferences(context).setLoginData(login(true));

        LoginData read = new LoginPreferences(context).getLoginData();
        assertEquals("wanderer@example.org", read.getEmail());
        assertEquals("Gipfel#2026", read.getPassword());
        // The whole preferences map is turned into one string, so a plain value or key anywhere in
        // it fails the assertion, and the map is shown as the failure message.
        String stored = context.getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("wanderer") || stored.contains("Gipfel") || stored.contains("communityUserName"));
    }

    @Test
    public void loginNotToBeKeptIsRemoved() {
        new LoginPreferences(context).setLoginData(login(true));
        new LoginPreferences(context).setLoginData(login(false));

        LoginData read = new LoginPreferences(context).getLoginData();
        // Removed data reads back as empty strings, not null.
        assertEquals("", read.getEmail());
        assertEquals("", read.getPassword());
    }
}
