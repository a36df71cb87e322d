/*
 * Checks the camera permission disclosure screen. It shows the camera explanation, asks for the
 * permission on Continue, and finishes with RESULT_OK and the list of granted permissions. It
 * cancels when a required permission is refused, and finishes at once when the permission is
 * already held. The companion's launch builds the intent, and hasCameraPermission either reports a
 * grant or opens the screen.
 */
package im.actor.sdk.controllers.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import im.actor.sdk.R;
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionDisclosureActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private final String[] camera = {Manifest.permission.CAMERA};

    private Intent launch(String[] required) {
        // Passes the camera array as both leading arrays and the given array as the required
        // permissions, null when none is required.
        return PermissionDisclosureActivity.Companion.launch(app, camera, camera, required);
    }

    @Test
    public void explainsThenReportsWhatTheUserGranted() {
        // setup creates, starts and resumes the activity, so its layout is ready to inspect.
        Activity activity = Robolectric.buildActivity(PermissionDisclosureActivity.class, launch(camera)).setup().get();
        assertEquals(app.getString(R.string.permission_disclosure_camera),
                ((TextView) activity.findViewById(R.id.permissionDisclosureMessageTV)).getText().toString());

        activity.findViewById(R.id.permissionDisclosureContinueBT).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(camera, request.requestedPermissions);
        // The grant is recorded in the shadow application before the result reaches the activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The answer uses the same request code as the shadowed request.
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The granted permissions come back under GRANTED_PERMISSIONS.
        assertArrayEquals(camera, shadowOf(activity).getResultIntent().getStringArrayExtra("GRANTED_PERMISSIONS"));
    }

    @Test
    public void aRefusedRequiredPermissionCancels() {
        Activity required = Robolectric.buildActivity(PermissionDisclosureActivity.class, launch(camera)).setup().get();
        required.findViewById(R.id.permissionDisclosureCancelBT).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(required).getResultCode());
        // Even on cancel, the result carries the extra, which is empty here.
        assertEquals(0, shadowOf(required).getResultIntent().getStringArrayExtra("GRANTED_PERMISSIONS").length);

        Activity optional = Robolectric.buildActivity(PermissionDisclosureActivity.class, launch(null)).setup().get();
        optional.findViewById(R.id.permissionDisclosureCancelBT).performClick();
        // With nothing required, cancelling still ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(optional).getResultCode());
    }

    @Test
    public void grantedPermissionsNeedNoScreenAndTheCheckOpensItForMissingOnes() {
        // Without the permission, the check answers false and starts the disclosure screen.
        assertTrue(!PermissionDisclosureActivity.Companion.hasCameraPermission(app, true));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionDisclosureActivity.class.getName(), opened.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionDisclosureActivity.Companion.hasCameraPermission(app, true));
        Activity activity = Robolectric.buildActivity(PermissionDisclosureActivity.class, launch(camera)).setup().get();
        // With the permission already granted, the screen finishes during setup with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
