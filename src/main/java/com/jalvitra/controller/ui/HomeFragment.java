/*
 * Shows a looping image banner on the home screen; the image addresses come from a string resource
 * array, and Glide loads each page with rounded corners.
 */
package com.jalvitra.controller.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalvitra.controller.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.RoundLinesIndicator;
import com.youth.banner.util.BannerUtils;

import java.util.Arrays;
import java.util.List;

public class HomeFragment extends Fragment {
    Banner mBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        mBanner = view.findViewById(R.id.banner);
        // Each entry is parsed with Uri.parse, and the array order is the page order.
        String urlArray[] = getResources().getStringArray(R.array.banner_image_url);
        List<String> list = Arrays.asList(urlArray);
        // Each page shows R.drawable.white as a thumbnail until the full image arrives, and
        // RoundedCorners(30) rounds the corners by 30 pixels.
        mBanner.setAdapter(new BannerImageAdapter<String>(list) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                //图片加载自己实现

                Glide.with(holder.itemView)
                    .load(Uri.parse(data))
                    .thumbnail(Glide.with(holder.itemView).load(R.drawable.white))
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                    .into(holder.imageView);
            }
        });

        mBanner.setIndicator(new RoundLinesIndicator(getContext()));
        // The selected indicator line is 15 dp wide, converted to pixels for the screen density.
        mBanner.setIndicatorSelectedWidth((int) BannerUtils.dp2px(15));
        // Pages advance every 10000 ms, that is, every ten seconds.
        mBanner.setLoopTime(10000);

        return view;
    }
}
