/*
 * Tests the path from CameraActivity to AnalyzeActivity: capture or import, the storage permission
 * request, the flash toggle, and the analysis outcomes against the local server, namely a plant
 * result, a not-a-plant dialog, and network errors that lead back to a fresh MainActivity.
 * Permissions are granted before each test, and the test that needs refusal denies them again.
 * Analysis is started directly by placing a bitmap in AnalyzeActivity's static slot and then
 * launching that screen.
 */
package org.talrerix.plantidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class IdentifyTest extends AppTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private CameraActivity openCamera() {
        MainActivity main = launch();
        main.cameraTouched(new View(main));
        return (CameraActivity) next(main);
    }

    @Test
    public void shutterStoresPhotoAndOpensAnalysisAt1000px() {
        CameraActivity camera = openCamera();
        // The capture is posted to the main looper, so its result only arrives while idle runs.
        camera.takePicture(null);
        // peek leaves the intent queued for the getNextStartedActivity call below.
        idle(() -> shadowOf(camera).peekNextStartedActivity() != null);
        assertEquals(AnalyzeActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // The captured frame is scaled to 1000 pixels wide before analysis.
        assertEquals(1000, AnalyzeActivity.Companion.getSharedBitmap().getWidth());
        // One insert into the content resolver: the photo is also stored in the device's media.
        assertEquals(1, shadowOf(context.getContentResolver()).getInsertStatements().size());
    }

    /** The user's answer to the permission request, handed back as the system does. */
    private static void deny(CameraActivity camera, PermissionsRequest asked) {
        // One denied result per requested permission, matching the lengths the system returns.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The permission request is answered as the result of the intent the activity started for
        // it, carrying the names and results extras.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
    }

    @Test
    public void cameraAsksForStorageInOneRequestAndNotAgainOnceRefusedForGood() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity camera = openCamera();
        PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        // Both storage permissions go in one request, write first.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // With the rationale flag true, a denial can be asked about again, so the screen requests
        // once more.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        deny(camera, asked);
        PermissionsRequest askedAgain = shadowOf(camera).getLastRequestedPermission();
        assertNotSame(asked, askedAgain);
        // The rationale flag false after a denial means the user refused for good; the screen asks
        // nothing more, so the last request stays the same object.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        deny(camera, askedAgain);
        assertSame(askedAgain, shadowOf(camera).getLastRequestedPermission());
    }

    @Test
    public void flashButtonTogglesModeAndIcon() {
        CameraActivity camera = openCamera();
        ImageButton flash = camera.findViewById(R.id.flashButton);
        camera.flashTouched(flash);
        // getCreatedFromResId tells which drawable the button shows; one tap turns flash on and
        // the next turns it off.
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        camera.flashTouched(flash);
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void importedImageIsScaledAndSentToAnalysis() throws Exception {
        File file = photoFile("plant.jpeg", filled(Color.GREEN));
        CameraActivity camera = openCamera();
        // Opens a chooser for an image, whose result carries the file's URI.
        camera.importPhotoTouched(null);
        Intent chooser = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The 400 by 300 import is scaled up to 1000 pixels wide.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(1000, AnalyzeActivity.Companion.getSharedBitmap().getWidth());
        assertEquals(AnalyzeActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity analyze(Bitmap bitmap) {
        // The bitmap must be set before the screen starts, since it reads the slot while setting
        // up.
        AnalyzeActivity.Companion.setSharedBitmap(bitmap);
        return start(new Intent(context, AnalyzeActivity.class));
    }

    private AlertDialog awaitDialog() {
        // Waits until the latest dialog is the support-library AlertDialog, as ShadowDialog tracks
        // dialogs of any class.
        idle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // The title is read from its view by id in the appcompat dialog layout.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void greenImageIsIdentifiedAsAPlant() {
        // A green fill leads to the plant result here, while a gray fill leads to the not-a-plant
        // dialog.
        Activity analyze = analyze(filled(Color.rgb(30, 110, 40)));
        idle(() -> shadowOf(analyze).peekNextStartedActivity() != null);
        Activity result = next(analyze);
        assertEquals("Swiss Cheese Plant", ((TextView) result.findViewById(R.id.commonName)).getText().toString());
        assertEquals("family | Araceae", ((TextView) result.findViewById(R.id.familyName)).getText().toString());
        // AnalyzeActivity finishes once it hands over to ResultActivity.
        assertTrue(analyze.isFinishing());
        // The progress view ends at 1, checked within 0.001.
        assertEquals(1f, ((AnalyzeView) analyze.findViewById(R.id.analyzeView)).getProgress(), 0.001f);
    }

    @Test
    public void otherImageIsNotAPlantAndTryAgainGoesBack() {
        Activity analyze = analyze(filled(Color.GRAY));
        AlertDialog dialog = awaitDialog();
        assertEquals("This might not be a plant...", title(dialog));
        // "Try again" is the positive button and finishes the analysis screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(analyze::isFinishing);
    }

    /** The network-error dialog, and "Got it" going back to a fresh home. */
    private void networkErrorGoesHome(Activity analyze) {
        AlertDialog dialog = awaitDialog();
        assertTrue(title(dialog).endsWith("Please try again later."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(() -> shadowOf(analyze).peekNextStartedActivity() != null);
        Intent home = shadowOf(analyze).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes home start on a cleared task, dropping the camera and
        // analysis screens.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void unreachableServerShowsNetworkErrorAndGotItReturnsHome() {
        // Stopped before analysis starts, so the upload has no server to reach.
        server.stop();
        networkErrorGoesHome(analyze(filled(Color.GREEN)));
    }

    @Test
    public void uploadAnsweredByAnErrorPageShowsNetworkError() {
        // A path the server does not handle, so the upload gets an error response instead of a
        // connection failure.
        prefs().edit().putString("api url", "http://127.0.0.1:" + server.port() + "/missing").commit();
        networkErrorGoesHome(analyze(filled(Color.GREEN)));
    }
}
