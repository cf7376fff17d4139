/*
 * Tests ResultActivity and ImagePreviewActivity on a result built here in the JSON shape that
 * AnalyzeActivity hands over: a combined score, a taxon with ancestors, two photo entries and an
 * optional common name. They check the formatted texts, the success counter, the Wikipedia page
 * and the script run into it, saving to the gallery database and the app's image directory, and
 * the preview's save to the media store, including the toast shown when the provider returns no
 * URI.
 */
package org.talrerix.plantidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class ResultTest extends AppTest {

    /**
     * File URI of the photo written by showResult, used as both the medium and original URL so
     * checks can compare against it.
     */
    private String photo;

    /** The device's media store when it takes no new image, as with its storage refused. */
    private static final class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static JSONObject rank(String name, String rank) throws Exception {
        return new JSONObject().put("name", name).put("rank", rank);
    }

    /** Starts ResultActivity with a result as AnalyzeActivity hands it over. */
    private ResultActivity showResult(double score, boolean withCommonName) throws Exception {
        Bitmap bitmap = filled(Color.GREEN);
        // The taxon photo is a local file, so loading it needs no network.
        photo = Uri.fromFile(photoFile("taxon.jpeg", bitmap)).toString();
        JSONObject photos = new JSONObject().put("photo", new JSONObject().put("medium_url", photo).put("original_url", photo));
        // Ancestors carry kingdom, family and genus ranks; the screen shows the family and genus.
        JSONObject taxon = new JSONObject().put("name", "monstera deliciosa")
                .put("ancestors", new JSONArray().put(rank("Plantae", "kingdom")).put(rank("araceae", "family")).put(rank("monstera", "genus")))
                .put("taxon_photos", new JSONArray().put(photos).put(photos));
        if (withCommonName) taxon.put("preferred_common_name", "swiss cheese plant");
        ResultActivity.Companion.setResultJson(new JSONObject().put("combined_score", score).put("taxon", taxon));
        // The user's own photo travels through the static bitmap slot, apart from the JSON.
        AnalyzeActivity.Companion.setSharedBitmap(bitmap);
        return (ResultActivity) start(new Intent(context, ResultActivity.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resultShowsTaxonPhotosAndWikipediaAndCountsASuccess() throws Exception {
        ResultActivity result = showResult(72.5, true);
        assertEquals("Accuracy score: 72.50%", text(result, R.id.accuracyScore));
        assertEquals("Swiss Cheese Plant", text(result, R.id.commonName));
        assertEquals("Monstera Deliciosa", text(result, R.id.scientificName));
        assertEquals("family | Araceae", text(result, R.id.familyName));
        assertEquals("genus | Monstera", text(result, R.id.genus));
        assertEquals(2, ((LinearLayout) result.findViewById(R.id.scrollViewContent)).getChildCount());
        // A 72.5 score counts one success, while 40 in the next test counts none.
        assertEquals(1, prefs().getInt("success", 0));

        WebView web = result.findViewById(R.id.webView);
        // The scientific name goes into the URL as is, space included.
        String page = "https://en.wikipedia.org/wiki/monstera deliciosa";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The WebView stays transparent until the page has finished loading.
        assertEquals(0f, web.getAlpha(), 0f);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // On finish the screen loads a javascript: URL into the page and then shows the view at
        // full alpha.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:(function () {"));
        assertEquals(1f, web.getAlpha(), 0f);

        result.openInBrowser(web);
        Intent browser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getData().toString());
    }

    @Test
    public void lowScoreIsNoSuccessAndMissingCommonNameFallsBackToScientific() throws Exception {
        ResultActivity result = showResult(40, false);
        // Without preferred_common_name, the common name field falls back to the scientific name
        // in title case.
        assertEquals("Monstera Deliciosa", text(result, R.id.commonName));
        assertEquals(0, prefs().getInt("success", 0));
    }

    @Test
    public void saveWritesPhotoAndRowThenReturnsHome() throws Exception {
        ResultActivity result = showResult(72.5, true);
        // The row can be read straight after the call, with no idling.
        result.saveTouched(result.findViewById(R.id.saveButton));
        List<GalleryItem> items = new GalleryDbHelper(context).getAllItems();
        assertEquals(1, items.size());
        // The database keeps the names in their raw lower case.
        assertEquals("swiss cheese plant", items.get(0).getCommonName());
        assertEquals("monstera", items.get(0).getGenus());
        // joinImages joins the taxon photo URLs with a comma.
        assertEquals(photo + "," + photo, items.get(0).joinImages());
        File image = new File(items.get(0).getImage());
        // The user's photo is written as a non-empty file in the app-private "image" directory.
        assertEquals(context.getDir("image", 0), image.getParentFile());
        assertTrue(image.length() > 0);
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Starting the home intent must show the saved row with its image loaded.
        Activity main = start(home);
        idle(() -> main.findViewById(R.id.galleryImage) != null
                && ((ImageView) main.findViewById(R.id.galleryImage)).getDrawable() != null);
    }

    @Test
    public void taxonPhotoOpensPreviewThatLoadsOriginalClosesAndSaves() throws Exception {
        ResultActivity result = showResult(72.5, true);
        ImageView taxonPhoto = (ImageView) ((LinearLayout) result.findViewById(R.id.scrollViewContent)).getChildAt(0);
        // Waits for the thumbnail to load, since the preview first shows that same drawable.
        idle(() -> taxonPhoto.getDrawable() != null);
        taxonPhoto.performClick();
        ImagePreviewActivity preview = (ImagePreviewActivity) next(result);
        ImageView shown = preview.findViewById(R.id.imagePreview);
        assertEquals(taxonPhoto.getDrawable(), shown.getDrawable());

        // After the transition the preview loads the original URL and replaces the drawable.
        preview.onTransitionEnd(null);
        idle(() -> shown.getDrawable() != taxonPhoto.getDrawable());
        assertNotNull(shown.getDrawable());

        preview.saveImagePrevew(shown);
        assertEquals("Saved photo to gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(context.getContentResolver()).getInsertStatements().size());
        // Registering a provider whose insert returns null makes the second save fail with its own
        // toast.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new RefusingMediaStore());
        preview.saveImagePrevew(shown);
        assertEquals("Could not save photo", ShadowToast.getTextOfLatestToast());
        // Closing finishes the preview.
        preview.closeImagePreview(shown);
        assertTrue(preview.isFinishing());
    }
}
