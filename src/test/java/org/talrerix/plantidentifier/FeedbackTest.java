/*
 * Tests the support and rating flows on MainActivity: the support menu's report and share entries,
 * and the rating sheet shown at launch when the stored "success" count is 2 and "stop review" is
 * false. Sheets are DialogFragments found by tag; the helpers wait until a sheet is resumed or
 * gone, click views by id and read their texts. Each flow checks what reaches the server's review
 * list, the clipboard, the store intent or the preferences.
 */
package org.talrerix.plantidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlantIdServer;

public class FeedbackTest extends AppTest {

    /**
     * Reassigned after every launch and after a recreate, so helpers read this field instead of a
     * captured activity.
     */
    private MainActivity main;

    private DialogFragment sheet(String tag) {
        // Waits for the fragment to be resumed, not just added, so its view exists before callers
        // look up views in it.
        idle(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void gone(String tag) {
        idle(() -> main.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    private void tap(DialogFragment sheet, int id) {
        sheet.getView().findViewById(id).performClick();
        // Drains the main looper so the click's posted work and fragment transactions have run.
        idle(() -> true);
    }

    private static void type(DialogFragment sheet, int id, String text) {
        ((EditText) sheet.getView().findViewById(id)).setText(text);
    }

    private static String text(DialogFragment sheet, int id) {
        return ((TextView) sheet.getView().findViewById(id)).getText().toString();
    }

    /** Opens the support menu and picks an entry. */
    private void supportMenu(int entry) {
        main = launch();
        main.supportTouched(main.findViewById(R.id.galleryView));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Plant Id v1.0", shadowOf(menu).getTitle().toString());
        // Entry 0 opens the problem report and entry 1 shares the app link, as the tests below use
        // them.
        shadowOf(menu).clickOnItem(entry);
        idle(() -> true);
    }

    @Test
    public void reportAProblemPostsTheMessageAndThanks() {
        supportMenu(0);
        DialogFragment support = sheet("SupportFragment");
        assertEquals("Please let us know the problem so we can fix it immediately.", text(support, R.id.supportTitle));
        // Submitting with empty fields keeps the sheet open, and the single review checked later
        // shows nothing was posted.
        tap(support, R.id.supportSubmit);
        assertTrue(support.isAdded());

        type(support, R.id.supportEmail, "ann@example.org");
        type(support, R.id.supportMessage, "the camera is dark");
        tap(support, R.id.supportSubmit);
        gone("SupportFragment");
        tap(sheet("ThankyouFragment"), R.id.thankyouDismiss);
        gone("ThankyouFragment");
        // The post is asynchronous, so the test waits for exactly one stored review.
        idle(() -> PlantIdServer.reviews.size() == 1);
        Map<String, String> review = PlantIdServer.reviews.get(0);
        // A report carries rate "0"; the email gets an app suffix and the message is prefixed with
        // the version seen in the menu title.
        assertEquals("0", review.get("rate"));
        assertEquals("ann@example.org [Plant Id Android]", review.get("email"));
        assertEquals("1.0 the camera is dark", review.get("message"));
    }

    @Test
    public void cancelledReportShowsTheSorrySheet() {
        supportMenu(0);
        tap(sheet("SupportFragment"), R.id.supportCancel);
        gone("SupportFragment");
        tap(sheet("SorryFragment"), R.id.sorryDismiss);
        gone("SorryFragment");
        // Cancelling sends nothing to the server.
        assertTrue(PlantIdServer.reviews.isEmpty());
    }

    @Test
    public void shareCopiesTheAppLink() {
        supportMenu(1);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the link as a URI item, not as text.
        assertEquals(main.getAppLink(), clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals("App link is copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the app after two successes and answers the rating sheet, after a rotation if asked. */
    private void rate(float stars, boolean rotated) {
        // Seeds the counter to 2 so the rating sheet appears at launch.
        prefs().edit().putInt("success", 2).commit();
        main = launch();
        if (rotated) {
            // Waits for the sheet first so the recreate rotates a screen already showing it; the
            // lookup after it must find the restored fragment on the new activity.
            sheet("RatingFragment");
            controller.recreate();
            // recreate replaces the activity instance, so main must be refreshed.
            main = (MainActivity) controller.get();
        }
        DialogFragment rating = sheet("RatingFragment");
        ((RatingBar) rating.getView().findViewById(R.id.ratingBar)).setRating(stars);
        tap(rating, R.id.ratingSubmit);
        gone("RatingFragment");
        // Submitting resets the counter to 0 whatever the rating, as each caller checks.
        assertEquals(0, prefs().getInt("success", -1));
    }

    @Test
    public void fiveStarsConfirmOpensTheStoreAndStopsPrompts() {
        rate(5, false);
        tap(sheet("RatingConfirmFragment"), R.id.ratingConfirmSubmit);
        // The store is opened with an ACTION_VIEW intent on the app link.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(main.getAppLink(), store.getData().toString());
        sheet("ThankyouFragment");
        // Confirming five stars sets "stop review", so the sheet is not shown again.
        assertTrue(prefs().getBoolean("stop review", false));
    }

    @Test
    public void fourStarsAsksForASuggestionAndPromptsAgainLater() {
        rate(4, false);
        DialogFragment support = sheet("SupportFragment");
        assertEquals("Would you like to give us some suggestion to improve the app?", text(support, R.id.supportTitle));
        // Four stars leave "stop review" false, so the sheet can return once the counter is back
        // at 2.
        assertFalse(prefs().getBoolean("stop review", false));
    }

    @Test
    public void threeStarsOnTheSheetRestoredAfterRotationAskForASuggestionAndStopPrompts() {
        rate(3, true);
        sheet("SupportFragment");
        // Three stars, unlike four, set "stop review".
        assertTrue(prefs().getBoolean("stop review", false));
    }

    @Test
    public void promptNeedsTwoSuccessesAndNoStopAndCancelCloses() {
        prefs().edit().putInt("success", 1).commit();
        main = launch();
        idle(() -> true);
        // A single success is not enough to show the sheet.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("RatingFragment"));

        prefs().edit().putInt("success", 2).putBoolean("stop review", true).commit();
        main = launch();
        idle(() -> true);
        // "stop review" suppresses the sheet even with the count at 2.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("RatingFragment"));

        prefs().edit().putBoolean("stop review", false).commit();
        main = launch();
        tap(sheet("RatingFragment"), R.id.ratingCancel);
        gone("RatingFragment");
        // Cancel resets the counter too.
        assertEquals(0, prefs().getInt("success", -1));
    }
}
