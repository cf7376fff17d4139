/*
 * Shows a bottom sheet from the fragment_rating_confirm layout with two buttons. Cancel only
 * closes the sheet. Submit closes it and then calls openStoreAndRate on the activity from
 * getMainActivity, which is the one passed to setMainActivity or, failing that, the host the sheet
 * is attached to.
 */
package org.talrerix.plantidentifier;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class RatingConfirmFragment extends BottomSheetDialogFragment {
    private HashMap cache;
    private View rootView;
    private MainActivity mainActivity;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // With attachToRoot false, the framework adds the view to the dialog; the view is kept in
        // rootView and returned at the end.
        this.rootView = inflater.inflate(R.layout.fragment_rating_confirm, container, false);
        View root = this.rootView;
        if (root == null) {
            // Intrinsics.throwNpe throws a NullPointerException, so the listener setup below runs
            // only with a non-null root.
            Intrinsics.throwNpe();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.ratingConfirmCancel)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                RatingConfirmFragment.this.dismiss();
            }
        });
        root = this.rootView;
        if (root == null) {
            Intrinsics.throwNpe();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.ratingConfirmSubmit)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                RatingConfirmFragment.this.dismiss();
                MainActivity activity = RatingConfirmFragment.this.getMainActivity();
                // If no activity was set and the sheet is no longer attached, getMainActivity
                // gives null, and the click ends in a NullPointerException instead of the store
                // call.
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                activity.openStoreAndRate();
            }
        });
        return this.rootView;
    }

    public final void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * The cast throws ClassCastException when the host activity is not a MainActivity.
     */
    public final MainActivity getMainActivity() {
        // a sheet the system recreates keeps no field: it belongs to the activity it is attached to
        return this.mainActivity != null ? this.mainActivity : (MainActivity)this.getActivity();
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    public RatingConfirmFragment() {
    }
}
