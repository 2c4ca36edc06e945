package jp.norbeza.smartphone.fukuishimbun.model;

import json.SerialName;

import lombok.Data;

@Data
public class InAppAdService {
    @SerialName("PublisherID")
    private String publisherID;

    @SerialName("StartAd")
    private Advertise startAd;

    /**
     * The field name is spelled as given, so Lombok's accessors are getCtegoryAd and setCtegoryAd.
     */
    @SerialName("CategoryAd")
    private Advertise ctegoryAd;

    @SerialName("DetailAd")
    private Advertise detailAd;

    @SerialName("ArticleMidAd")
    private Advertise articleMidAd;

    @SerialName("ArticleEndAd")
    private Advertise articleEndAd;

    @SerialName("FixAd")
    private Advertise fixAd;

    @SerialName("AdFlg")
    private int adFlg;
}
