/*
 * Fills a grid with one card per theme id from ConfigManager, plus a final card for adding a new
 * theme, so the item count is the id count plus one. The id array is read in the constructor and
 * again in updateThemeList, which the preview screen calls after a delete; positions index
 * straight into this array. Clicking a theme card records it as the selected position, notifies
 * the Listener and opens the preview screen. Clicking the last card opens the edit screen with no
 * theme.
 */
package com.jalvitra.controller.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitra.controller.R;
import com.jalvitra.controller.model.ThemeBean;
import com.jalvitra.controller.util.ConfigManager;
import com.jalvitra.controller.util.Utils;

public class ThemeSelectAdaptor extends RecyclerView.Adapter<ThemeSelectAdaptor.VH>
{
    private static final String TAG = "TTF";
    private Context mContext;
    private final Listener mListener;   //单击事件监听
    /**
     * Position i shows the theme with id themeIdArray[i]; the array length is also the position of
     * the add card.
     */
    private int[] themeIdArray;         //主题Id列表
    /**
     * Changed by the setters, by setSelectPositionByThemeId and by card clicks; it starts at 0.
     */
    private int mSelectPosition;        //当前的项目位置

    public ThemeSelectAdaptor(Context cxt, Listener l) {
        mContext = cxt;
        mListener = l;

        //获取主题Id列表
        themeIdArray = ConfigManager.getInstance().getThemeIdList();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false);
        return new VH(view);
    }

    //获取当前项目位置
    public int getSelectPosition() {
        return mSelectPosition;
    }

    //设置当前项目位置
    public void setSelectPosition(int p) {
        mSelectPosition = p;
    }

    /**
     * Finds the first position holding this id. With no match, or a null or empty array, the
     * previous selection is kept.
     */
    public void setSelectPositionByThemeId(int themeId)
    {
        if (themeIdArray == null || themeIdArray.length == 0) return;
        for (int i = 0; i < themeIdArray.length; i++)
        {
            if (themeIdArray[i] == themeId)
            {
                mSelectPosition = i;
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Each cell is sized from the screen width: 1080 px gives 540 px cells and 500 px cards,
        // and the card height is 500 / 16 * 9 = 31 * 9 = 279 px.
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();

        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.layout.getLayoutParams();
        params.width = width/2;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.layout.setLayoutParams(params);

        ViewGroup.LayoutParams layoutParams = holder.cardView.getLayoutParams();
        layoutParams.width = params.width - 40;
        // The division comes first, so the integer result is truncated and the height is always a
        // multiple of 9.
        layoutParams.height = layoutParams.width / 16 * 9;
        // If the card's params have no margin support, new margin params are built from them so
        // the margins can still be set.
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (layoutParams instanceof ViewGroup.MarginLayoutParams)
                ? (ViewGroup.MarginLayoutParams) layoutParams
                : new ViewGroup.MarginLayoutParams(layoutParams);
        marginLayoutParams.setMargins(20, 30, 20, 5);
        holder.cardView.setLayoutParams(marginLayoutParams);

        // The position equal to the id count is the add card, one past the last theme.
        if (position == themeIdArray.length)    //列表后面一项为添加新主题
        {
            holder.imageBackground.setBackgroundResource(R.drawable.add_new_theme);
            holder.name.setText(mContext.getResources().getText(R.string.add_new_theme));
        }
        else       //列表项目，填入主题预览图
        {
            // The theme and its idle thumbnail are fetched from ConfigManager again on every bind.
            ThemeBean theme = ConfigManager.getInstance().getTheme(themeIdArray[position]);
            holder.name.setText(theme.getName());
            holder.imageBackground.setImageDrawable(new BitmapDrawable(mContext.getResources(), theme.getIdleThumb(mContext)));
        }
    }

    @Override
    public int getItemCount() {
        //返回主题数目，外加一项添加新主题
        return themeIdArray.length + 1;
    }

    //主题列表更改
    public void updateThemeList() {
        //重新获取主题Id列表
        themeIdArray = ConfigManager.getInstance().getThemeIdList();

        // The whole list is redrawn, because the ids may have been added, removed or reordered.
        this.notifyDataSetChanged();
    }

    class VH extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        final CardView cardView;
        final ImageView imageBackground;    //背景图
        final ImageView imageForeground;    //前景图
        final TextView name;
        final FrameLayout layout;


        VH(View view)
        {
            super(view);
            view.setOnClickListener(this);

            layout = view.findViewById(R.id.item_theme_layout);
            cardView = view.findViewById(R.id.cardview_theme);
            imageBackground = view.findViewById(R.id.theme_item_image_background);
            imageForeground = view.findViewById(R.id.theme_item_image_foreground);
            name = view.findViewById(R.id.theme_item_name);
        }

        @Override
        public void onClick(View view) {
            // A click also updates the selected position. A tap after the list was updated and
            // before it is laid out again has no position and is ignored.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The click becomes the new selection before the item is checked, so the add card can
            // also be the selected position.
            mSelectPosition = this.getAdapterPosition();
            Log.d(TAG, "onClick, getAdapterPosition=" + mSelectPosition);

            //点击最后一个项目，则是添加一个新的主题
            if (mSelectPosition == themeIdArray.length)
            {
                //启动主题编辑界面
                Utils.startThemeEditActivity(mContext, null);
            }
            else
            {
                //启动主题预览界面
                ThemeBean theme = ConfigManager.getInstance().getTheme(themeIdArray[mSelectPosition]);
                // The Listener is optional; when present it is told the theme's name, position and
                // id before the preview opens.
                if (mListener != null) {
                    mListener.onItemClick(theme.getName(), mSelectPosition, theme.getId());
                }
                Utils.startThemePreviewActivity(mContext, theme);
            }
        }
    }

    public interface Listener
    {
        /**
         * A callback function to be notified that the user has clicked on a item
         */
        void onItemClick(String item, int position, int themeId);
    }
}
