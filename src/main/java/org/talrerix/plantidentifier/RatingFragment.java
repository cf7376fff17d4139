/*
 * Shows a bottom sheet with a RatingBar and sends the submitted star value to one of the
 * activity's follow-ups: below five stars it asks for the support prompt, below four it also calls
 * suppressReviewPrompt, and five stars leads to showRatingConfirmFragment. Views inside the sheet
 * are found through findCachedView, whose map lasts only as long as the fragment's view because
 * onDestroyView empties it. The activity's resetSuccessCount runs whenever the fragment is
 * destroyed.
 */
package org.talrerix.plantidentifier;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class RatingFragment extends BottomSheetDialogFragment {
    /**
     * Maps view ids to views found under getView(); findCachedView creates it on first use.
     */
    private HashMap<Integer, View> cache;
    private View rootView;
    private MainActivity mainActivity;

    @Override
    public android.view.View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.fragment_rating, container, false);
        View root = this.rootView;
        if (root == null) {
            Intrinsics.throwNpe();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.ratingCancel)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                RatingFragment.this.dismiss();
            }
        });
        root = this.rootView;
        if (root == null) {
            Intrinsics.throwNpe();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.ratingSubmit)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                RatingFragment.this.dismiss();
                // If findCachedView returns null because the fragment has no view, the not-null
                // check throws IllegalStateException.
                RatingBar ratingBar = (RatingBar)RatingFragment.this.findCachedView(org.talrerix.plantidentifier.ViewIds.Ids.ratingBar);
                Intrinsics.checkExpressionValueIsNotNull(ratingBar, "ratingBar");
                // Worked cases: 4.5 stars takes this branch and shows only the support prompt; 3
                // stars also passes the inner check below 4, so suppressReviewPrompt runs too; 5
                // stars goes to the else branch and the confirm sheet.
                if (ratingBar.getRating() < 5.0D) {
                    MainActivity activity = RatingFragment.this.getMainActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    activity.showSupportPrompt();
                    // This second read goes through the cache, so it gets the same RatingBar as
                    // above.
                    RatingBar currentBar = (RatingBar)RatingFragment.this.findCachedView(org.talrerix.plantidentifier.ViewIds.Ids.ratingBar);
                    Intrinsics.checkExpressionValueIsNotNull(currentBar, "ratingBar");
                    if (currentBar.getRating() < 4) {
                        activity = RatingFragment.this.getMainActivity();
                        if (activity == null) {
                            Intrinsics.throwNpe();
                        }

                        activity.suppressReviewPrompt();
                    }
                } else {
                    MainActivity activity = RatingFragment.this.getMainActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    activity.showRatingConfirmFragment();
                }

            }
        });
        return this.rootView;
    }

    public final void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    public final MainActivity getMainActivity() {
        // a sheet the system recreates keeps no field: it belongs to the activity it is attached to
        return this.mainActivity != null ? this.mainActivity : (MainActivity)this.getActivity();
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    // Looks a view up under the fragment's root once and keeps it by id.
    public View findCachedView(int id) {
        if (this.cache == null) {
            this.cache = new HashMap<>();
        }

        View view = this.cache.get(id);
        // A null from findViewById is stored as well, but a stored null fails this check, so the
        // lookup simply runs again on the next call.
        if (view == null) {
            // Returns null without caching anything when the fragment has no view yet or no longer
            // has one.
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.cache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including cancel and any other dismissal, so the count reset does
        // not depend on a rating being submitted.
        MainActivity activity = this.getMainActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        activity.resetSuccessCount();
    }

    public RatingFragment() {
    }
}
