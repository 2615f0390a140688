/*
 * Shows a dialog listing Bluetooth devices from a BtDevAdapter passed in by the caller, with
 * Cancel to close it and Refresh to ask the adapter to scan again. The view is built in
 * onCreateView, and the adapter is attached in onStart, which the fragment lifecycle runs after
 * the view exists.
 */
package com.jalvitra.controller.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitra.controller.R;
import com.jalvitra.controller.bt.BtDevAdapter;

public class DeviceListDialog extends DialogFragment{
    private RecyclerView mRvDialog;
    private BtDevAdapter mBtDevAdapter;

    public DeviceListDialog() {
    }

    /**
     * When the system recreates the fragment, it uses the no-argument constructor, which leaves
     * mBtDevAdapter null, so Refresh does nothing and the list has no adapter.
     */
    public DeviceListDialog(BtDevAdapter adapter) {
        mBtDevAdapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_diag_layout,null);
        mRvDialog = view.findViewById(R.id.rv_bt);
        Button btCancel = view.findViewById(R.id.id_diag_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btRefresh = view.findViewById(R.id.id_diag_refresh);
        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtDevAdapter != null)
                    mBtDevAdapter.reScan();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        mRvDialog.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvDialog.setAdapter(mBtDevAdapter);
    }

    @Override
    public void show(FragmentManager fragmentManager,String tag) {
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
        // Every dismissal, including the Cancel button, goes through dismissAllowingStateLoss.
        super.dismissAllowingStateLoss();
    }
}
