/*
 * Gson target for ad settings: it maps capitalized JSON keys to a publisher ID, one Advertise per
 * placement and an integer flag.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class InAppAdService {
    @SerializedName("PublisherID")
    private String publisherID;

    @SerializedName("StartAd")
    private Advertise startAd;

    /**
     * Lombok names the accessors after this field's spelling, getCtegoryAd, while the JSON key
     * stays CategoryAd.
     */
    @SerializedName("CategoryAd")
    private Advertise ctegoryAd;

    @SerializedName("DetailAd")
    private Advertise detailAd;

    @SerializedName("ArticleMidAd")
    private Advertise articleMidAd;

    @SerializedName("ArticleEndAd")
    private Advertise articleEndAd;

    @SerializedName("FixAd")
    private Advertise fixAd;

    @SerializedName("AdFlg")
    private int adFlg;
}
