package org.talrerix.plantidentifier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.talrerix.plantidentifier.ViewIds.Ids;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List Adapter to display items in gallery
 *
 * @param mContext
 *      APP context
 */
public final class GalleryAdapter extends BaseAdapter {
    private final Context context;
    private List<GalleryItem> items;
    private boolean selectMode;
    /**
     * One flag per item, indexed by list position. It must stay as long as items, because getView
     * and the delete loop index both lists with the same position.
     */
    private List<Boolean> selected;

    public GalleryAdapter(Context mContext) {
        super();
        this.context = mContext;
        this.items = new ArrayList<GalleryItem>();
        this.selected = new ArrayList<Boolean>();
    }

    /* Capitalizes the first letter of each word */
    public final String capitalizeWords(String s) {
        // Uppercases the first character and any character right after a space, e.g. "red oak"
        // gives "Red Oak". Only ' ' counts as a separator, not tabs or newlines. An empty string
        // returns "", and null throws.
        String result = "";
        int lastIndex = s.length() - 1;
        if (lastIndex >= 0) {
            int i = 0;

            while(true) {
                if(i == 0 || i > 0 && s.charAt(i - 1) == ' ') {
                    result = result + Character.toUpperCase(s.charAt(i));
                } else {
                    result = result + s.charAt(i);
                }

                if(i == lastIndex) {
                    break;
                }

                ++i;
            }
        }

        return result;
    }

    /**
     * Get items in list
     *
     * @return List of gallery items
     */
    public final List<GalleryItem> getItems() {
        return this.items;
    }

    /**
     * Set items
     *
     * @param items
     *      List of gallery items
     */
    public final void setItems(List<GalleryItem> items) {
        // The caller's list is kept, not copied, so later changes to it show in the adapter.
        this.items = items;

        // set select tick list
        this.selected.clear();
        // Adds one false per item so that selected.get(position) in getView stays in range.
        int lastIndex = items.size() - 1;
        if (lastIndex >= 0) {
            int i = 0;

            while (true) {
                this.selected.add(false);
                if (i == lastIndex) {
                    break;
                }

                ++i;
            }
        }

        // notify adapter
        this.notifyDataSetChanged();
    }

    /**
     * Delete selected items
     *
     * @param db
     *      GalleryDbHelper database helper
     */
    public final void deleteSelectedAndReload(GalleryDbHelper db) {
        // delete all selected
        int lastSelectedIndex = this.selected.size() - 1;
        // Walks selected and reads items at the same index, so the two lists must still be
        // aligned. Items with a negative id are skipped inside deleteItem.
        if (lastSelectedIndex >= 0) {
            int i = 0;

            while (true) {
                if (this.selected.get(i)) {
                    db.deleteItem(items.get(i).getItemId());
                }

                if (i == lastSelectedIndex) {
                    break;
                }

                ++i;
            }
        }

        // update items
        this.items = db.getAllItems();

        //reset select lists
        this.selected.clear();
        // Rebuilt to the new item count; the old flags no longer match any position.
        int lastItemIndex = items.size() - 1;
        if (lastItemIndex >= 0) {
            int i = 0;

            while (true) {
                this.selected.add(false);
                if (i == lastItemIndex) {
                    break;
                }

                ++i;
            }
        }

        // close select mode and notify adapter of reload
        this.selectMode = false;
        // Select mode is turned off and the view refreshed here; setSelectMode itself does
        // neither.
        this.notifyDataSetChanged();
    }

    /**
     * Set select mode
     *
     * @param mode
     *      Boolean mode
     */
    public final void setSelectMode(boolean mode) {
        // Does not call notifyDataSetChanged; the caller must refresh for the selection circles to
        // appear or hide.
        this.selectMode = mode;
    }

    /**
     * Get current select mode
     */
    public final boolean getSelectMode() {
        return this.selectMode;
    }

    /**
     * Get selected boolean list
     */
    public final List<Boolean> getSelected() {
        // Returns the live list, so callers can toggle a flag in place. They then need to refresh
        // the view.
        return this.selected;
    }

    /**
     * Reset select items to false
     */
    public final void clearSelection() {
        // Loops over items, not selected, and uses set, so selected must already hold at least as
        // many entries as items.
        int lastIndex = this.items.size() - 1;
        if (lastIndex >= 0) {
            int i = 0;

            while (true) {
                this.selected.set(i, false);
                if (i == lastIndex) {
                    break;
                }

                ++i;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Count total of selected
     */
    public final int countSelected() {
        int lastIndex = selected.size() - 1;
        int count = 0;
        if (lastIndex >= 0) {
            int i = 0;

            while (true) {
                if (this.selected.get(i)) {
                    ++count;
                }

                if (i == lastIndex) {
                    break;
                }

                ++i;
            }
        }

        return count;
    }

    /**
     * Get total of list items
     */
    @Override
    public int getCount() {
        return this.items.size();
    }


    /**
     * ListView method - not customized.
     *
     * @return 0
     */
    @Override
    public Object getItem(int position) {
        // Every position returns 0, so rows cannot be told apart through getItem; use getItems()
        // for the data.
        return 0;
    }

    /**
     * ListView method - not customized.
     *
     * @return 0
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so adapter ids cannot identify a row.
        return 0L;
    }


    /**
     * Method to draw content within a list item
     *
     * @param position
     *      List position number
     * @param view
     *      The view to draw content on
     * @param parent
     *      ViewGroup
     *
     *  @return the view containing content at specified list position
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are recycled, so every field below is set on every call to replace what the
        // previous row showed.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // Inflated with a null parent, so the root's layout_* attributes from the XML are not
            // applied.
            view = inflater.inflate(R.layout.gallery_item, null);
        }

        // set content
        TextView title = (TextView) view.findViewById(Ids.galleryTitle);
        title.setText(capitalizeWords(this.items.get(position).getCommonName()));
        TextView scientific = (TextView) view.findViewById(Ids.galleryScientific);
        scientific.setText(capitalizeWords(this.items.get(position).getScientificName()));
        TextView family = (TextView) view.findViewById(Ids.galleryFamily);
        family.setText("Family: " + capitalizeWords(this.items.get(position).getFamily()));
        TextView genus = (TextView) view.findViewById(Ids.galleryGenus);
        genus.setText("Genus: " + capitalizeWords(this.items.get(position).getGenus()));
        TextView date = (TextView) view.findViewById(Ids.galleryDate);
        // Throws if the item's time is not a numeric string; see getDateLabel.
        date.setText(this.items.get(position).getDateLabel());

        // set image, in place of what a recycled row showed
        Picasso.get().cancelRequest((ImageView) view.findViewById(Ids.galleryImage));
        ((ImageView) view.findViewById(Ids.galleryImage)).setImageDrawable(null);
        // An empty path means no image. A path whose file is gone leaves the image cleared.
        if (!"".equals(items.get(position).getImage())) {
            File imageFile = new File(this.items.get(position).getImage());
            if (imageFile.exists()) {
                Picasso.get().load(imageFile).into((ImageView) view.findViewById(Ids.galleryImage));
            }
        }

        // set selection non-focus layer
        if (getSelectMode()) {
            // Visibility is set in both branches because a recycled row may carry the other state.
            FrameLayout selectionCircle = (FrameLayout) view.findViewById(Ids.itemSelect);
            selectionCircle.setVisibility(View.VISIBLE);
            if (this.selected.get(position)) {
                ((FrameLayout) view.findViewById(Ids.itemSelect))
                        .setBackgroundResource(R.drawable.circle_select_active);
                ImageView selectTick = (ImageView) view.findViewById(Ids.itemSelectTick);
                selectTick.setVisibility(View.VISIBLE);
            } else {
                ((FrameLayout) view.findViewById(Ids.itemSelect))
                        .setBackgroundResource(R.drawable.circle_select);
                ImageView selectTick = (ImageView) view.findViewById(Ids.itemSelectTick);
                selectTick.setVisibility(View.INVISIBLE);
            }
        } else {
            FrameLayout selectionCircle = (FrameLayout) view.findViewById(Ids.itemSelect);
            selectionCircle.setVisibility(View.INVISIBLE);
        }

        return view;
    }

}
