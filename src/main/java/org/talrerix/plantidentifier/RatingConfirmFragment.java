package org.talrerix.plantidentifier;

import android.os.Bundle;
import android.support.design.widget.d;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

import b.d.b.c_2;

public final class RatingConfirmFragment extends d {
    private HashMap cache;
    private View rootView;
    private MainActivity mainActivity;

    @Override
    public android.view.View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        c_2.b(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.fragment_rating_confirm, container, false);
        View root = this.rootView;
        if (root == null) {
            c_2.a();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.ratingConfirmCancel)).setOnClickListener((Button.OnClickListener)(new Button.OnClickListener() {
            public final void onClick(View it) {
                RatingConfirmFragment.this.b();
            }
        }));
        root = this.rootView;
        if (root == null) {
            c_2.a();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.ratingConfirmSubmit)).setOnClickListener((Button.OnClickListener)(new Button.OnClickListener() {
            public final void onClick(View it) {
                RatingConfirmFragment.this.b();
                MainActivity activity = RatingConfirmFragment.this.getMainActivity();
                if (activity == null) {
                    c_2.a();
                }

                activity.openStoreAndRate();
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

    @Override
    public void g() {
        super.g();
        this.clearCache();
    }

    public RatingConfirmFragment() {
    }
}
