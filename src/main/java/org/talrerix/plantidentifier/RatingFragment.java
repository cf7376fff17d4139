package org.talrerix.plantidentifier;

import android.os.Bundle;
import android.support.design.widget.d;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import java.util.HashMap;

import b.d.b.c_2;

public final class RatingFragment extends d {
    private HashMap cache;
    private View rootView;
    private MainActivity mainActivity;

    @Override
    public android.view.View a(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        c_2.b(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.fragment_rating, container, false);
        View root = this.rootView;
        if (root == null) {
            c_2.a();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.ratingCancel)).setOnClickListener((Button.OnClickListener)(new Button.OnClickListener() {
            public final void onClick(View it) {
                RatingFragment.this.b();
            }
        }));
        root = this.rootView;
        if (root == null) {
            c_2.a();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.ratingSubmit)).setOnClickListener((Button.OnClickListener)(new Button.OnClickListener() {
            public final void onClick(View it) {
                RatingFragment.this.b();
                RatingBar ratingBar = (RatingBar)RatingFragment.this.findCachedView(org.talrerix.plantidentifier.ViewIds.Ids.ratingBar);
                c_2.a(ratingBar, "ratingBar");
                if ((double)ratingBar.getRating() < 5.0D) {
                    MainActivity activity = RatingFragment.this.getMainActivity();
                    if (activity == null) {
                        c_2.a();
                    }

                    activity.showSupportPrompt();
                    RatingBar currentBar = (RatingBar)RatingFragment.this.findCachedView(org.talrerix.plantidentifier.ViewIds.Ids.ratingBar);
                    c_2.a(currentBar, "ratingBar");
                    if (currentBar.getRating() < (float)4) {
                        activity = RatingFragment.this.getMainActivity();
                        if (activity == null) {
                            c_2.a();
                        }

                        activity.suppressReviewPrompt();
                    }
                } else {
                    MainActivity activity = RatingFragment.this.getMainActivity();
                    if (activity == null) {
                        c_2.a();
                    }

                    activity.showRatingConfirmFragment();
                }

            }
        }));
        return this.rootView;
    }

    public final void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    public final MainActivity getMainActivity() {
        return this.mainActivity;
    }

    public void clearCache() {
        if (this.cache != null) {
            this.cache.clear();
        }

    }

    // Looks a view up under the fragment's root once and keeps it by id.
    public View findCachedView(int id) {
        if (this.cache == null) {
            HashMap map = new HashMap();
            this.cache = map;
        }

        View view = (View)this.cache.get(id);
        if (view == null) {
            View root = this.q();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.cache.put(id, view);
        }

        return view;
    }

    @Override
    public void g() {
        super.g();
        this.clearCache();
    }

    @Override
    public void s() {
        super.s();
        MainActivity activity = this.mainActivity;
        if (activity == null) {
            c_2.a();
        }

        activity.resetSuccessCount();
    }

    public RatingFragment() {
    }
}
