/*
 * Shows a horizontal picker of images with captions from three parallel resource arrays (images,
 * names, values) and keeps one row highlighted as the current choice. A tap records the position,
 * reports the setting name and that row's value to the Listener, and rebinds all rows.
 * setSelectPositionByValue lets callers move the highlight from a stored setting value without
 * firing the listener.
 */
package com.jalvitra.controller.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvitra.controller.R;

public class PicSelectAdaptor extends RecyclerView.Adapter<PicSelectAdaptor.VH> {
    private static final String TAG="TTF";
    private TypedArray imageArray;
    private String nameArray[];
    private String valueArray[];
    /**
     * Starts at 0, so the first row is highlighted until a tap or a value lookup changes it; it is
     * never checked against the item count.
     */
    private int mSelectPosition;
    private Context mContext;
    private String mSettingName; //谁的adaptor
    private Listener mListener;

    /**
     * The three arrays are matched by index: row i shows image i and name i and reports value i,
     * so the name and value arrays must be at least as long as the image array.
     */
    public PicSelectAdaptor(Context context, String settingName, int imageId,int nameId,int valueId,Listener listener) {
        mContext = context;
        mSettingName = settingName;
        imageArray = mContext.getResources().obtainTypedArray(imageId);
        nameArray = mContext.getResources().getStringArray(nameId);
        valueArray = mContext.getResources().getStringArray(valueId);
        mListener = listener;
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    public interface Listener {
        void onItemClick(String name,String value);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic,parent,false);
        return new VH(view);
    }

    class VH extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView name;

        VH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            image = itemView.findViewById(R.id.pic_item_image);
            name = itemView.findViewById(R.id.pic_item_name);
        }
        
        @Override
        public void onClick(View v) {
            // The clicked row becomes the selection before the listener runs. notifyDataSetChanged
            // then rebinds every row so the old highlight is cleared; a tap before that rebind is
            // laid out has no position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectPosition = getAdapterPosition();
            Log.d(TAG, "onClick, getAdapterPosition=" + mSelectPosition);
            if (mListener != null) {
                mListener.onItemClick(mSettingName,valueArray[mSelectPosition]);
            }
            notifyDataSetChanged();
        }
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    public void setSelectPosition(int mSelectPosition) {
        this.mSelectPosition = mSelectPosition;
    }

    //通过value设置中选择项，value的类型可能是String,也可能是Integer
    public void setSelectPositionByValue(Object value) {
        try {
            if (value instanceof Integer) {
                for (int i = 0; i < valueArray.length; i++) {
                    if (Integer.parseInt(valueArray[i]) == ((Integer) value).intValue()) {
                        mSelectPosition = i;
                        return;
                    }
                }
            } else if (value instanceof String) {
                for (int i = 0; i < valueArray.length; i++) {
                    if (((String) value).equals(valueArray[i])) {
                        mSelectPosition = i;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A missing image id falls back to 0, which clears the background.
        holder.image.setBackgroundResource(imageArray.getResourceId(position,0));
        holder.name.setText(nameArray[position]);
        // Both branches set the colors, so a recycled row view never keeps a previous row's
        // highlight.
        if (position == getSelectPosition()) {
            holder.name.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        }
        else {
            holder.name.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        }
    }

    @Override
    public int getItemCount() {
        // The item count comes from the image array alone.
        return imageArray.length();
    }
}
