// A small stand-in for the PictureSelector library's result object, written for this project.
package com.wildma.pictureselector;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PictureBean implements Parcelable {

    private final String mPath;
    private final Uri mUri;

    public PictureBean(String path) {
        this(path, null);
    }

    public PictureBean(String path, Uri uri) {
        mPath = path;
        mUri = uri;
    }

    protected PictureBean(Parcel in) {
        mPath = in.readString();
        mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public String getPath() {
        return mPath;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeParcelable(mUri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PictureBean> CREATOR = new Creator<PictureBean>() {
        @Override
        public PictureBean createFromParcel(Parcel in) {
            return new PictureBean(in);
        }

        @Override
        public PictureBean[] newArray(int size) {
            return new PictureBean[size];
        }
    };
}
