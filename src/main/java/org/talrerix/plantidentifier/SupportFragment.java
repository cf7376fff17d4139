/*
 * Collects an optional email and a required message in a bottom sheet and hands both to the
 * activity's sendReview, while cancel closes the sheet and asks the activity for the sorry sheet
 * instead. The title depends on reportMode. setReportMode rewrites the title and empties both
 * fields, but only once a view exists. When it is called earlier, the caller can set pendingUpdate
 * so that onResume applies the stored mode after the view is built.
 */
package org.talrerix.plantidentifier;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SupportFragment extends BottomSheetDialogFragment {
    private HashMap cache;
    private View rootView;
    /**
     * True selects the problem-report title and false the suggestion title.
     */
    private boolean reportMode;
    /**
     * Set through setPendingUpdate and consumed by onResume, which clears it before reapplying the
     * mode.
     */
    private boolean pendingUpdate;
    private MainActivity mainActivity;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.fragment_support, container, false);
        View root = this.rootView;
        if (root == null) {
            Intrinsics.throwNpe();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportCancel)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                SupportFragment.this.dismiss();
                MainActivity activity = SupportFragment.this.getMainActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                activity.showSorryFragment();
            }
        });
        root = this.rootView;
        if (root == null) {
            Intrinsics.throwNpe();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportSubmit)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                View root = SupportFragment.this.getRootView();
                if (root == null) {
                    Intrinsics.throwNpe();
                }

                EditText messageField = (EditText)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportMessage);
                Intrinsics.checkExpressionValueIsNotNull(messageField, "root!!.supportMessage");
                String message = messageField.getText().toString();
                // An empty message leaves the sheet open and sends nothing; any other text passes,
                // even text of only spaces, because the text is compared without trimming.
                if (!Intrinsics.areEqual(message, "")) {
                    SupportFragment.this.dismiss();
                    MainActivity activity = SupportFragment.this.getMainActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    root = SupportFragment.this.getRootView();
                    if (root == null) {
                        Intrinsics.throwNpe();
                    }

                    // The email is read only after the message check and is passed on as typed, so
                    // it may be empty.
                    EditText emailField = (EditText)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportEmail);
                    Intrinsics.checkExpressionValueIsNotNull(emailField, "root!!.supportEmail");
                    activity.sendReview(emailField.getText().toString(), message);
                }
            }
        });
        return this.rootView;
    }

    public final void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    /**
     * Returns the view from onCreateView, which the submit listener uses for its lookups; it is
     * null before inflation.
     */
    public final View getRootView() {
        return this.rootView;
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    public final void setPendingUpdate(boolean pending) {
        this.pendingUpdate = pending;
    }

    public final void setReportMode(boolean mode) {
        this.reportMode = mode;
        // Before onCreateView has run, rootView is null and only the field changes, so the title
        // and inputs keep their layout defaults until the mode is applied again.
        if (this.rootView != null) {
            View root;
            if (this.reportMode) {
                root = this.rootView;
                if (root == null) {
                    Intrinsics.throwNpe();
                }

                TextView title = (TextView)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportTitle);
                Intrinsics.checkExpressionValueIsNotNull(title, "root!!.supportTitle");
                title.setText("Please let us know the problem so we can fix it immediately.");
            } else {
                root = this.rootView;
                if (root == null) {
                    Intrinsics.throwNpe();
                }

                TextView title = (TextView)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportTitle);
                Intrinsics.checkExpressionValueIsNotNull(title, "root!!.supportTitle");
                title.setText("Would you like to give us some suggestion to improve the app?");
            }

            // Both inputs are emptied on every call, so switching modes, or reapplying the same
            // one, discards anything already typed.
            root = this.rootView;
            if (root == null) {
                Intrinsics.throwNpe();
            }

            ((EditText)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportEmail)).setText("");
            root = this.rootView;
            if (root == null) {
                Intrinsics.throwNpe();
            }

            ((EditText)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportMessage)).setText("");
        }

    }

    // Re-applies the current mode once when an update was requested.
    @Override
    public void onResume() {
        super.onResume();
        if (this.pendingUpdate) {
            // Clearing the flag first means the mode is applied once per request; without the
            // flag, every resume would wipe the user's text through setReportMode.
            this.pendingUpdate = false;
            this.setReportMode(this.reportMode);
        }

    }

    public SupportFragment() {
    }
}
