/*
 * Holds one saved identification: plant names, a score, the main image path, a list of extra image
 * strings and a creation time kept as a millisecond timestamp string. The constructor stamps the
 * current time, and saveImage uses that stamp to name the JPEG it writes before recording its
 * path. GalleryDbHelper stores the image list as one text column, writing it with joinImages and
 * reading it back with setImagesFromString. getDateLabel turns the stored timestamp into the text
 * shown by GalleryAdapter.
 */
package org.talrerix.plantidentifier;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Gallery item saved in database
 */
public final class GalleryItem {
    private int itemId;
    private String commonName;
    private String scientificName;
    private String family;
    private String genus;
    private String score;
    private String image;
    private List<String> images;
    private String time;
    /**
     * Indexed by Date.getMonth, which counts from zero, so 0 gives Jan and 11 gives Dec.
     */
    private static final String[] MONTHS = new String[] {"Jan", "Feb", "Mar","Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    public static final GalleryItem.Companion Companion = new GalleryItem.Companion();

    /**
     * Save the bitmap as a JPEG file in the app's image directory and keep its path
     *
     * @param bitmap
     *      Image bitmap
     * @param context
     *      APP context
     */
    public final void saveImage(Bitmap bitmap, Context context) throws IOException {
        if (bitmap != null) {
            File directory = context.getDir("image", Context.MODE_PRIVATE);
            // The file name is the creation timestamp, so saving a bitmap again for the same item
            // overwrites the same JPEG.
            File path = new File(directory, this.time + ".jpeg");
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // With a null bitmap this is skipped and image keeps its old value, which is empty by
            // default; GalleryAdapter then shows no picture.
            this.image = path.getPath();
        }
    }

    // setters
    public final void setCommonName(String commonName) {
        this.commonName = commonName;
    }
    public final void setScientificName(String scientificName) {
        this.scientificName = scientificName;
    }
    public final void setFamily(String family) {
        this.family = family;
    }
    public final void setGenus(String genus) {
        this.genus = genus;
    }
    public final void setImage(String image) {
        this.image = image;
    }
    public final void setImages(List<String> images) {
        this.images = images;
    }
    public final void setScore(String score) {
        this.score = score;
    }
    public final void setTime(String time) {
        this.time = time;
    }
    public final void setItemId(int itemId) {
        this.itemId = itemId;
    }

    // getters
    public final String getCommonName() {
        return this.commonName;
    }
    public final String getScientificName() {
        return this.scientificName;
    }
    public final String getFamily() {
        return this.family;
    }
    public final String getGenus() {
        return this.genus;
    }
    public final String getImage() {
        return this.image;
    }
    public final List<String> getImages() {
        return this.images;
    }
    public final String getScore() {
        return this.score;
    }
    public final String getTime() {
        return this.time;
    }
    public final int getItemId() {
        return this.itemId;
    }

    /**
     * Set images from a comma separated string
     *
     * @param imageString
     *      string list of images
     */
    public final void setImagesFromString(String imageString) {
        // keeps trailing empty entries
        this.images = new ArrayList<String>(Arrays.asList(imageString.split(",", -1)));
    }

    /**
     * Join images for db as string list separated by a comma
     */
    public final String joinImages() throws IOException {
        // An empty list joins to an empty string, which setImagesFromString reads back as a list
        // holding one empty entry. An entry that contains a comma comes back as two entries.
        return TextUtils.join(",", this.images);
    }

    /**
     * Get date label
     *
     * DB save date as a timestamp number. Convert that value to readable date label
     */
    public final String getDateLabel() {
        // time must be a decimal count of milliseconds, otherwise Long.parseLong throws
        // NumberFormatException.
        Date date = new Date(Long.parseLong(this.time));
        // These Date getters use the default time zone. getYear counts years from 1900, so 1900 is
        // added back, and getDate is the day of the month.
        String d = MONTHS[date.getMonth()] + " " + String.valueOf(date.getDate()) + ", " + String.valueOf(date.getYear() + 1900);
        return d;
    }

    /**
     * Constructor creates timestamp on item
     */
    public GalleryItem() {
        // -1 marks an item that has not come from the database. deleteItem ignores negative ids,
        // and getAllItems replaces this value with the row id.
        this.itemId = -1;
        this.commonName = "";
        this.scientificName = "";
        this.family = "";
        this.genus = "";
        this.score = "";
        this.image = "";
        this.images = new ArrayList<String>();
        this.time = "";
        Date now = Calendar.getInstance().getTime();
        // Overwrites the empty default with the current epoch milliseconds, so every new item has
        // a numeric time for getDateLabel and saveImage.
        this.time = String.valueOf(now.getTime());
    }

    public static final class Companion {
        private Companion() {}
    }
}
