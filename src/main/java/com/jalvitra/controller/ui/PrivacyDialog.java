/*
 * Asks the user to accept or deny the privacy terms, stores the answer through ConfigManager, and
 * closes. On any dismissal it ends the process unless the stored answer is consent.
 */
package com.jalvitra.controller.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvitra.controller.R;
import com.jalvitra.controller.util.ConfigManager;

public class PrivacyDialog extends DialogFragment{
    public PrivacyDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_diag_layout,null);
        Button btDeny = view.findViewById(R.id.id_privacy_deny);
        btDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refusal is stored before dismissing, so onDismiss reads it and exits.
                ConfigManager.savePrivacy(getActivity(),false);
                dismiss();
            }
        });

        Button btAgree = view.findViewById(R.id.id_privacy_agree);
        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigManager.savePrivacy(getActivity(),true);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void show(FragmentManager fragmentManager,String tag) {
        // commitAllowingStateLoss lets the dialog be shown after the host has saved its state; a
        // failure is printed, and the dialog then does not appear.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this,tag);
            transaction.commitAllowingStateLoss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs for every way the dialog closes, not only the two buttons, so closing it
        // by any path without a stored consent calls System.exit(0).
        if (!ConfigManager.getPrivacy(getActivity()))
            System.exit(0);
    }
}
