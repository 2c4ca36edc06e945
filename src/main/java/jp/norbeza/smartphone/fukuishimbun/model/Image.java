/*
 * Holds one image given by URL, caption, Base64 text, an integer or an ID, and passes it between
 * Android components as a Parcelable. Lombok generates the accessors and equals, and Gson reads or
 * writes only the @Expose fields. Parceling writes url, caption, base64 and imageId in that order,
 * and the Parcel constructor reads them back in the same order.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;


import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Image implements Parcelable {

    @Expose
    private String url;

    @Expose
    private String caption;

    /**
     * Neither exposed to Gson nor written to the Parcel, so it comes back null after parceling.
     */
    private Integer image;

    // 画像ID
    private String imageId;

    @Expose
    private String base64;

    public Image(String caption) {
        this.caption = caption;
    }

    public Image(String base64, String caption) {
        this.base64 = base64;
        this.caption = caption;
    }

    public Image(Integer image, String caption) {
        this.image = image;
        this.caption = caption;
    }

    /**
     * Any exception during decoding returns null, so callers must check for null.
     */
    public byte[] convertBase64ToByte() {
        try {
            return android.util.Base64.decode(this.base64, android.util.Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, or values land in the wrong
     * fields.
     */
    protected Image(Parcel in) {
        url = in.readString();
        caption = in.readString();
        base64 = in.readString();
        imageId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(caption);
        dest.writeString(base64);
        dest.writeString(imageId);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
