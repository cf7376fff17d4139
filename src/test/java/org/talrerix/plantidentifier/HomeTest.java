package org.talrerix.plantidentifier;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class HomeTest extends AppTest {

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
        MainActivity main = launch();
        GridView grid = main.findViewById(R.id.galleryView);
        idle(() -> grid.getChildCount() == 2);
        TextView title = grid.getChildAt(0).findViewById(R.id.galleryTitle);
        TextView family = grid.getChildAt(0).findViewById(R.id.galleryFamily);
        TextView date = grid.getChildAt(1).findViewById(R.id.galleryDate);
        assertEquals("Weeping Fig", title.getText().toString());
        assertEquals("Family: Moraceae", family.getText().toString());
        assertEquals("Nov 14, 2023", date.getText().toString());
    }
}
