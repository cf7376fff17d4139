/*
 * Tests the home gallery in MainActivity against rows written directly through GalleryDbHelper:
 * the order and formatting of grid cells, opening a saved item in ResultOpenActivity and its photo
 * preview, and select mode with the delete confirmation. Every saved item points its image at the
 * local server, and the grid helper waits until the GridView has made the expected number of child
 * views before any cell is read.
 */
package org.talrerix.plantidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

    /**
     * Saved rows share scientific name, family, genus and score; only the common name and the
     * millisecond timestamp string differ.
     */
    private GalleryItem save(String commonName, String time) throws Exception {
        GalleryItem item = new GalleryItem();
        item.setCommonName(commonName);
        item.setScientificName("ficus lyrata");
        item.setFamily("moraceae");
        item.setGenus("ficus");
        item.setScore("72.5");
        item.setTime(time);
        item.setImages(Arrays.asList("http://127.0.0.1:" + server.port() + "/none.jpeg"));
        new GalleryDbHelper(context).saveItem(item);
        return item;
    }

    @Test
    public void launcherShowsSavedRowsNewestFirst() throws Exception {
        save("fiddle leaf fig", "1699963200000");
        save("weeping fig", "1710000000000");
        // The later timestamp comes first, so child 0 is the weeping fig and child 1 the fiddle
        // leaf fig.
        GridView grid = grid(launch(), 2);
        TextView title = grid.getChildAt(0).findViewById(R.id.galleryTitle);
        TextView family = grid.getChildAt(0).findViewById(R.id.galleryFamily);
        TextView date = grid.getChildAt(1).findViewById(R.id.galleryDate);
        // Stored names and families are lower case; the cells show them in title case.
        assertEquals("Weeping Fig", title.getText().toString());
        assertEquals("Family: Moraceae", family.getText().toString());
        // The date cell shows the older row's timestamp as month, day and year.
        assertEquals("Nov 14, 2023", date.getText().toString());
    }

    private GridView grid(MainActivity main, int rows) {
        GridView grid = main.findViewById(R.id.galleryView);
        idle(() -> grid.getChildCount() == rows);
        return grid;
    }

    @Test
    public void tappingAnItemOpensItWithSaveHiddenAndItsPhotoPreviews() throws Exception {
        save("fiddle leaf fig", "1699963200000");
        MainActivity main = launch();
        GridView grid = grid(main, 1);
        // Position 0 with id 0 clicks the first row.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity open = next(main);
        assertEquals(ResultOpenActivity.class, open.getClass());
        assertEquals("Fiddle Leaf Fig", ((TextView) open.findViewById(R.id.commonName)).getText().toString());
        // The stored score string 72.5 is shown with two decimals and a percent sign.
        assertEquals("Accuracy score: 72.50%", ((TextView) open.findViewById(R.id.accuracyScore)).getText().toString());
        // Save is hidden because the item is already stored.
        assertEquals(View.INVISIBLE, open.findViewById(R.id.saveButton).getVisibility());
        open.findViewById(R.id.imageMain).performClick();
        assertEquals(ImagePreviewActivity.class, next(open).getClass());
        ((ResultOpenActivity) open).backTouched(open.findViewById(R.id.imageMain));
        assertTrue(open.isFinishing());
    }

    private AlertDialog confirmDelete(MainActivity main, GridView grid) {
        // Enters select mode and selects the first row; the delete button is checked to be visible
        // only after that.
        main.homeSelectTouched(main.findViewById(R.id.homeSelectButton));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.deleteButton).getVisibility());
        main.deleteTouched(main.findViewById(R.id.deleteButton));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deleteRemovesTheSelectedRowsAndReloads() throws Exception {
        save("fiddle leaf fig", "1699963200000");
        save("weeping fig", "1710000000000");
        MainActivity main = launch();
        GridView grid = grid(main, 2);
        AlertDialog dialog = confirmDelete(main, grid);
        assertEquals("Are you sure you want to delete 1 item(s)?", shadowOf(dialog).getMessage().toString());
        // In this dialog the negative button confirms the delete, while the neutral one cancels,
        // as the next test shows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for the reload to leave one cell; the newest row, shown first, is the one removed.
        grid(main, 1);
        assertEquals("fiddle leaf fig", new GalleryDbHelper(context).getAllItems().get(0).getCommonName());
        assertEquals(View.GONE, main.findViewById(R.id.deleteButton).getVisibility());
        assertFalse(main.getAdapter().getSelectMode());
    }

    @Test
    public void unselectingHidesDeleteAndCancelLeavesSelectMode() throws Exception {
        save("fiddle leaf fig", "1699963200000");
        MainActivity main = launch();
        GridView grid = grid(main, 1);
        main.homeSelectTouched(main.findViewById(R.id.homeSelectButton));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // A second click on the same row unselects it, which hides delete again.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(View.GONE, main.findViewById(R.id.deleteButton).getVisibility());
        // Leaves select mode, so the toggle inside confirmDelete enters it afresh.
        main.homeSelectTouched(main.findViewById(R.id.homeSelectButton));
        AlertDialog dialog = confirmDelete(main, grid);
        // Neutral cancels: select mode ends and the row stays in the database.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(() -> !main.getAdapter().getSelectMode());
        assertEquals(1, new GalleryDbHelper(context).getAllItems().size());
    }
}
