/*
 * Shows one theme, received as JSON text in the "theme" intent extra, as a two-page swipeable
 * preview (idle and music thumbnails) with buttons to edit, delete or apply it. Applying needs a
 * connected device and an empty result from ConfigManager's compatibility check. It then sends the
 * theme JSON through BtManager, followed by a copy of each custom wallpaper picture. Deleting
 * removes the theme through ConfigManager and asks the theme adapter held there to reload its id
 * list. Themes whose id is below THEME_ID_CUSTOM_START hide the edit and delete buttons.
 */
package com.jalvitra.controller.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalvitra.controller.R;
import com.jalvitra.controller.bt.BtManager;
import com.jalvitra.controller.model.ThemeBean;
import com.jalvitra.controller.util.ConfigManager;
import com.jalvitra.controller.util.Utils;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.RoundLinesIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;
import com.youth.banner.util.BannerUtils;

import java.util.Arrays;
import java.util.List;

//主题预览界面
public class ThemePreviewActivity extends AppCompatActivity {
    /**
     * Parsed once in onCreate; every button handler and the banner read this instance.
     */
    ThemeBean mTheme;
    Button mApplyButton;
    Button mEditButton, mDeleteButton;
    TextView mPreviewTypeView;
    Banner mBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_theme_preview);

        // The theme comes as JSON text rather than an object, and every later step works on the
        // instance parsed here.
        String themeString = getIntent().getStringExtra("theme");
        mTheme = ThemeBean.createThemeFromJsonString(themeString);

        mPreviewTypeView = findViewById(R.id.tv_preview_type);

        mEditButton = findViewById(R.id.btn_theme_edit);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets the theme and this preview closes, so the back stack does not
                // keep a preview of the theme as it was before editing.
                Utils.startThemeEditActivity(ThemePreviewActivity.this, mTheme);
                finish();
            }
        });

        mDeleteButton = findViewById(R.id.btn_theme_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除当前主题
                ConfigManager.getInstance().delTheme(mTheme.getId());
                // The activity finishes first, and the refresh then goes through the adapter that
                // ConfigManager holds. That adapter re-reads the id list and redraws, so the grid
                // no longer shows the deleted theme.
                finish();
                //通知列表界面刷新
                ConfigManager.getInstance().getThemeAdaptor().updateThemeList();
            }
        });

        mApplyButton = findViewById(R.id.btn_theme_apply);
        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is sent; a toast is shown and the screen stays
                // open.
                if (!BtManager.getInstance().isDevConnected())
                {
                    Toast.makeText(ThemePreviewActivity.this, "请先连接音箱", Toast.LENGTH_SHORT).show();
                    return;
                }

                //检查主题/壁纸里面的资源是否都在当前音箱可以使用
                String result = ConfigManager.getInstance().checkThemeMatchBoxVersion(mTheme);
                // The check reports problems as a message: null or empty means the theme can be
                // used, and any other text is shown while applying stops before anything is sent.
                if (result != null && result.length() > 0)   //不能使用
                {
                    Toast.makeText(ThemePreviewActivity.this, result, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The theme JSON is sent before any wallpaper file.
                BtManager.getInstance().sendMsg(mTheme.toJsonString());

                //发送自定义壁纸图片文件
                //发待机壁纸
                int idleWallpaper = mTheme.getIdleWallpaper();
                String idleWallpaperPath = mTheme.getIdleWallpaperPath();
                // A file is sent only for a custom-picture wallpaper with a non-empty path; other
                // wallpaper values send no file.
                if (idleWallpaper == ConfigManager.WALL_PAPER_CUSTOM_PIC && idleWallpaperPath != null && !idleWallpaperPath.equals(""))
                {
                    String extensionName = Utils.getExtensionName(idleWallpaperPath);
                    String android_data = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                    // The copy has a fixed name plus the source extension, so each apply
                    // overwrites the previous idle copy. That copy, not the source path, is what
                    // gets sent, and only once the copy has succeeded.
                    String destPath = android_data + "//" + "wallpaper_idle_p." + extensionName;
                    if (Utils.copyfile(idleWallpaperPath, destPath)) {
                        BtManager.getInstance().sendFile(destPath);
                    }
                }

                //发音乐壁纸
                int musicWallpaper = mTheme.getMusicWallpaper();
                String musicWallpaperPath = mTheme.getMusicWallpaperPath();
                if (musicWallpaper == ConfigManager.WALL_PAPER_CUSTOM_PIC && musicWallpaperPath != null && !musicWallpaperPath.equals(""))
                {
                    String extensionName = Utils.getExtensionName(musicWallpaperPath);
                    String android_data = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                    // Same steps as the idle wallpaper, but under a different fixed name, so the
                    // idle and music copies never overwrite each other.
                    String destPath = android_data + "//" + "wallpaper_music_p." + extensionName;
                    if (Utils.copyfile(musicWallpaperPath, destPath)) {
                        BtManager.getInstance().sendFile(destPath);
                    }
                }

                // The screen closes after the sends, whether or not either file copy succeeded.
                finish();
            }
        });

        Button btnBack = findViewById(R.id.button_theme_back);
        // The back button also acts as the title by showing the theme name.
        btnBack.setText(mTheme.getName());
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //系统内置的主题，不能修改与删除，隐藏修改扭与删除按钮
        if (mTheme.getId() < ConfigManager.THEME_ID_CUSTOM_START)
        {
            mEditButton.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);
        }

        //添加主题预览功能
        mBanner = findViewById(R.id.banner_theme);

        // Page 0 is the idle thumbnail and page 1 the music thumbnail; the page-change listener
        // below relies on this order to set the label.
        Bitmap[] bitmaps = new Bitmap[2];
        bitmaps[0] = mTheme.getIdleThumb(this);
        bitmaps[1] = mTheme.getMusicThumb(this);

        List<Bitmap> list = Arrays.asList(bitmaps);

        mBanner.setAdapter(new BannerImageAdapter<Bitmap>(list) {
            @Override
            public void onBindView(BannerImageHolder holder, Bitmap data, int position, int size) {
                // Glide shows the white drawable while the bitmap loads, then draws it with
                // corners rounded to a radius of 5 px.
                Glide.with(holder.itemView)
                        .load(data)
                        .thumbnail(Glide.with(holder.itemView).load(R.drawable.white))
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(5)))
                        .into(holder.imageView);
            }
        });

        mBanner.setIndicator(new RoundLinesIndicator(this));
        //设置指示器的大小。传入 RoundLinesIndicator 的距离单位是像素px，这里我们用的工具类dp2px()转化了下
        mBanner.setIndicatorSelectedWidth((int) BannerUtils.dp2px(15));

        // Clicking a banner page does nothing.
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
            }
        });

        mBanner.addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Positions follow the bitmap order above; any other position leaves the label
                    // unchanged.
                    if (position == 0)
                        mPreviewTypeView.setText(R.string.idle);
                    else if (position == 1)
                        mPreviewTypeView.setText(R.string.player);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageScrollStateChanged(int state) {}

        });
    }

}
