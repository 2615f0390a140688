/*
 * A dialog that edits a theme name, prefilled from the fragment tag given to show. OK passes the
 * text to the listener and closes the dialog; Cancel only closes it. Showing and dismissing allow
 * state loss, so calling them after the host state is saved does not throw.
 */
package com.jalvitra.controller.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvitra.controller.R;

public class ThemeNameEditDialog extends DialogFragment {
    /**
     * Must be set with setListener before the user presses OK, because the OK handler calls it
     * without a null check.
     */
    public OnNameConfirmedListener mListener;
    EditText mNameEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent because the DialogFragment supplies the dialog window.
        View view = inflater.inflate(R.layout.theme_name_diag_layout, null);
        mNameEdit = view.findViewById(R.id.theme_name_edit);
        // The tag doubles as the starting text; ThemeEditActivity passes the current theme name as
        // the tag.
        mNameEdit.setText(getTag());
        view.findViewById(R.id.id_theme_name_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.id_theme_name_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed as typed, so an empty name is also accepted.
                String name = mNameEdit.getText().toString();
                mListener.onNameConfirmed(name);
                dismiss();
            }
        });
        return view;
    }

    /**
     * Adds the fragment in a transaction committed with commitAllowingStateLoss; any exception is
     * printed and the dialog is simply not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the button handlers, routes through dismissAllowingStateLoss.
        super.dismissAllowingStateLoss();
    }

    public void setListener(OnNameConfirmedListener listener) {
        mListener = listener;
    }

    public interface OnNameConfirmedListener {
        public void onNameConfirmed(String name);
    }



}
