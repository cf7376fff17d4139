/*
 * Shows a one-button bottom sheet built from the fragment_thankyou layout; the button only
 * dismisses it, and nothing is sent to the activity.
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

public final class ThankYouFragment extends BottomSheetDialogFragment {
    private HashMap cache;
    private View rootView;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated without being attached, the view goes into rootView and is returned so the
        // dialog can host it.
        this.rootView = inflater.inflate(R.layout.fragment_thankyou, container, false);
        View root = this.rootView;
        if (root == null) {
            Intrinsics.throwNpe();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.thankyouDismiss)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ThankYouFragment.this.dismiss();
            }
        });
        return this.rootView;
    }

    /**
     * A null cache is skipped; onDestroyView calls this after the superclass has torn the view
     * down.
     */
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

    public ThankYouFragment() {
    }
}
