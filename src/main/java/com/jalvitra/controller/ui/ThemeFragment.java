/*
 * Shows the theme list as a two-column grid backed by the shared ConfigManager theme adaptor.
 * ThemeEditActivity refreshes that same adaptor after saving, so edits appear here.
 */
package com.jalvitra.controller.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitra.controller.R;
import com.jalvitra.controller.util.ConfigManager;

public class ThemeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_theme, container, false);

        RecyclerView rvThemeList = view.findViewById(R.id.rv_theme);
        // Two columns, so themes fill the grid row by row, two at a time.
        rvThemeList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rvThemeList.setAdapter(ConfigManager.getInstance().getThemeAdaptor());

        updateUI();

        return view;
    }

    private void updateUI() {
    }

}
