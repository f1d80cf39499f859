/*
 * Drives BaseActivity's permission requests through Robolectric: a permission already granted, the
 * system request answered with grants or a refusal, and storage, which is answered at once. The
 * callback records each call by name, so the order of granted and finished can be checked.
 */
package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.mirorix.application.PermissionManager;
import de.mirorix.application.PermissionManager.PermissionType;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityPermissionTest {

    /**
     * Each callback appends its name, so the list shows both order and count.
     */
    private final List<String> calls = new ArrayList<>();
    private BaseActivity activity;

    private final PermissionManager.PermissionCallback callback = new PermissionManager.PermissionCallback() {
        @Override
        public void onGranted() {
            calls.add("granted");
        }

        @Override
        public void onRequestFinished() {
            calls.add("finished");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is already granted, so both callbacks run synchronously inside the call.
        activity.requestPermission(PermissionType.CAMERA, callback);
        final boolean[] ran = {false};
        activity.runWithPermission(PermissionType.CAMERA, new PermissionManager.GrantedCallback() {
            @Override
            public void onGranted() {
                ran[0] = true;
            }
        });
        assertEquals(Arrays.asList("granted", "finished"), calls);
        assertTrue(ran[0]);
        // No system permission request was made.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Checks that the last request asked for fine and coarse location, in that order, then answers
     * it with the activity's own request code and one result per permission.
     */
    private void answer(int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void userGrantingReachesTheCallback() {
        activity.requestPermission(PermissionType.LOCATION, callback);
        // Nothing is called until the user answers the system request.
        assertTrue(calls.isEmpty());
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("granted", "finished"), calls);
    }

    @Test
    public void refusingOneOfThePermissionsRefusesTheRequest() {
        activity.requestPermission(PermissionType.LOCATION, callback);
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // One refusal is enough: granted is skipped and only finished is reported.
        assertEquals(Arrays.asList("finished"), calls);
    }

    @Test
    public void storageNeedsNoPermissionFromAndroid10() {
        // Storage counts as available without any grant on the SDK this test runs under, so the
        // request reports granted and finished at once.
        assertTrue(activity.hasStorageAccess());
        activity.requestPermission(PermissionType.EXTERNAL_STORAGE, callback);
        assertEquals(Arrays.asList("granted", "finished"), calls);
    }
}
