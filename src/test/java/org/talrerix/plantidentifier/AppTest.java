/*
 * Shared base for the Robolectric tests. Before each test it registers Picasso's provider, starts
 * a local PlantIdServer, points the app's "api url" and "review url" preferences at its port, and
 * clears the static slots that screens use to hand over bitmaps, JSON and gallery items, so no
 * test sees another's leftovers. Subclasses open screens through launch, start or next, which keep
 * the last ActivityController for a rotation, and wait for background work with idle.
 */
package org.talrerix.plantidentifier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.PlantIdServer;

/** The host's part shared by the tests: providers, the stand-in server, starting screens, idling. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Context context;
    protected PlantIdServer server;
    /** The host's handle on the screen started last, for a rotation. */
    protected ActivityController<? extends Activity> controller;

    @Before
    public void startHost() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Sets up Picasso's content provider, as the manifest would on a device, so screens that
        // load images find it initialised.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = PlantIdServer.start(0);
        String base = "http://127.0.0.1:" + server.port();
        // Written with commit, which is synchronous, so both URLs are in place before any screen
        // reads them.
        prefs().edit().putString("api url", base + "/plantidapifallback")
                .putString("review url", base + "/plantid/review").commit();
        // reviews is static, so it would otherwise keep entries from earlier tests.
        PlantIdServer.reviews.clear();
        // These companion slots are static and outlive each activity, so each one is reset here.
        AnalyzeActivity.Companion.setSharedBitmap(null);
        ResultActivity.Companion.setResultJson(new JSONObject());
        ResultOpenActivity.Companion.setResult(new GalleryItem());
        ImagePreviewActivity.Companion.setPendingDrawable(null);
        ImagePreviewActivity.Companion.setPendingImageUrl("");
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE);
    }

    protected static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Writes the bitmap as a JPEG file in the app's cache, as a photo on the device. */
    protected File photoFile(String name, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Starts the app from the manifest's launcher intent, as the home screen does. */
    protected MainActivity launch() {
        return (MainActivity) start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist before the test touches them.
            controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the given one asked for last. */
    protected Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen is handed over only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return start(intent);
    }

    /** Lets the main looper and real time run until done, bounded. */
    protected void idle(BooleanSupplier done) {
        // At most 500 rounds of 50 ms looper time plus 10 ms real sleep, about 5 s of real time;
        // the sleep lets background threads such as server calls make progress.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        // When done is already true the loop runs no rounds, so idle(() -> true) just drains the
        // main looper once.
        assertTrue("timed out", done.getAsBoolean());
    }
}
