package org.talrerix.plantidentifier;

import android.os.Bundle;
import android.support.design.widget.d;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import b.d.b.c_2;

public final class SupportFragment extends d {
    private HashMap cache;
    private View rootView;
    private boolean reportMode;
    private boolean pendingUpdate;
    private MainActivity mainActivity;

    @Override
    public android.view.View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        c_2.b(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.fragment_support, container, false);
        View root = this.rootView;
        if (root == null) {
            c_2.a();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportCancel)).setOnClickListener((Button.OnClickListener)(new Button.OnClickListener() {
            public final void onClick(View it) {
                SupportFragment.this.b();
                MainActivity activity = SupportFragment.this.getMainActivity();
                if (activity == null) {
                    c_2.a();
                }

                activity.showSorryFragment();
            }
        }));
        root = this.rootView;
        if (root == null) {
            c_2.a();
        }

        ((Button)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportSubmit)).setOnClickListener((Button.OnClickListener)(new Button.OnClickListener() {
            public final void onClick(View it) {
                View root = SupportFragment.this.getRootView();
                if (root == null) {
                    c_2.a();
                }

                EditText messageField = (EditText)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportMessage);
                c_2.a(messageField, "root!!.supportMessage");
                String message = messageField.getText().toString();
                if (!c_2.a((Object)message, (Object)"")) {
                    SupportFragment.this.b();
                    MainActivity activity = SupportFragment.this.getMainActivity();
                    if (activity == null) {
                        c_2.a();
                    }

                    root = SupportFragment.this.getRootView();
                    if (root == null) {
                        c_2.a();
                    }

                    EditText emailField = (EditText)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportEmail);
                    c_2.a(emailField, "root!!.supportEmail");
                    activity.sendReview(emailField.getText().toString(), message);
                }
            }
        }));
        return this.rootView;
    }

    public final void setMainActivity(MainActivity activity) {
        this.mainActivity = activity;
    }

    public final View getRootView() {
        return this.rootView;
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

    public final void setPendingUpdate(boolean pending) {
        this.pendingUpdate = pending;
    }

    public final void setReportMode(boolean mode) {
        this.reportMode = mode;
        if (this.rootView != null) {
            View root;
            if (this.reportMode) {
                root = this.rootView;
                if (root == null) {
                    c_2.a();
                }

                TextView title = (TextView)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportTitle);
                c_2.a(title, "root!!.supportTitle");
                title.setText((CharSequence)"Please let us know the problem so we can fix it immediately.");
            } else {
                root = this.rootView;
                if (root == null) {
                    c_2.a();
                }

                TextView title = (TextView)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportTitle);
                c_2.a(title, "root!!.supportTitle");
                title.setText((CharSequence)"Would you like to give us some suggestion to improve the app?");
            }

            root = this.rootView;
            if (root == null) {
                c_2.a();
            }

            ((EditText)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportEmail)).setText((CharSequence)"");
            root = this.rootView;
            if (root == null) {
                c_2.a();
            }

            ((EditText)root.findViewById(org.talrerix.plantidentifier.ViewIds.Ids.supportMessage)).setText((CharSequence)"");
        }

    }

    // Re-applies the current mode once when an update was requested.
    @Override
    public void r() {
        super.r();
        if (this.pendingUpdate) {
            this.pendingUpdate = false;
            this.setReportMode(this.reportMode);
        }

    }

    public SupportFragment() {
    }
}
