package org.talrerix.plantidentifier;

import android.os.Bundle;
import android.support.design.widget.d;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.HashMap;

import b.d.b.c_2;

public final class ThankYouFragment extends d {
    private HashMap cache;
    private View rootView;

    @Override
    public android.view.View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        c_2.b(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.fragment_thankyou, container, false);
        View root = this.rootView;
        if (root == null) {
            c_2.a();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.thankyouDismiss)).setOnClickListener((Button.OnClickListener)(new Button.OnClickListener() {
            public final void onClick(View it) {
                ThankYouFragment.this.b();
            }
        }));
        return this.rootView;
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

    public ThankYouFragment() {
    }
}
