/*
 * Single image address that can be written to a Parcel and rebuilt from one; only image_url is
 * stored.
 */
package com.priteno.Modal;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {
    public String image_url;

    public ImageItem() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; a null image_url comes back null.
     */
    private ImageItem(Parcel in) {
        image_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_url);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The platform finds this field by name to rebuild instances and typed arrays.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
