/*
 * Edits the Wi-Fi SSID and password that ConfigManager stores under the keys "wifiSsid" and
 * "wifiPass". The fields are filled from the stored values when the view is created. OK stores
 * both texts, asks ConfigManager to send those two keys to the device, then dismisses. show and
 * dismiss are overridden to commit while allowing state loss, so calling them after the host has
 * saved its state does not throw.
 */
package com.jalvitra.controller.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvitra.controller.R;
import com.jalvitra.controller.util.ConfigManager;

import java.util.Arrays;

//wifi设置对话框
public class WifiSettingDialog extends DialogFragment {
    EditText mSsidEdit, mPassEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.wifi_diag_layout, null);
        mSsidEdit = view.findViewById(R.id.wifi_ssid_edit);
        mPassEdit = view.findViewById(R.id.wifi_pass_edit);

        //初始化Ssid与pass
        mSsidEdit.setText(ConfigManager.getInstance().getString("wifiSsid"));
        mPassEdit.setText(ConfigManager.getInstance().getString("wifiPass"));

        Button btn = view.findViewById(R.id.id_wifi_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn = view.findViewById(R.id.id_wifi_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存ssid与pass到配置文件
                String ssid = mSsidEdit.getText().toString();
                // Only key names are passed to sendSettingToDev, so both values are stored before
                // it is called.
                ConfigManager.getInstance().set("wifiSsid", ssid);
                String pass = mPassEdit.getText().toString();
                ConfigManager.getInstance().set("wifiPass", pass);

                //向设备发送更新Json
                ConfigManager.getInstance().sendSettingToDev(Arrays.asList("wifiSsid", "wifiPass"));
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // The dialog is added in a transaction committed with state loss allowed, instead of
            // the default show. Any exception is caught and printed, so a failed show simply
            // leaves the dialog hidden.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Both buttons go through this, so closing after the host saved its state does not throw
        // either.
        super.dismissAllowingStateLoss();
    }
}
