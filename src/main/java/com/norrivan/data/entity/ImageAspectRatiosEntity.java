/*
 * Holds up to five size sets, one per aspect ratio, filled by Gson through its fields; there are
 * no setters, and any ratio missing from the JSON stays null.
 */
package com.norrivan.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One image kind in its aspect ratios. The JSON keys start with a digit ("16_9"), so the fields
 * carry a leading underscore and SerializedName gives the JSON key.
 */
public class ImageAspectRatiosEntity {
    @SerializedName("16_9")
    private ImageSizesEntity _16_9;
    @SerializedName("16_6")
    private ImageSizesEntity _16_6;
    @SerializedName("4_3")
    private ImageSizesEntity _4_3;
    @SerializedName("2_3")
    private ImageSizesEntity _2_3;
    @SerializedName("4_4")
    private ImageSizesEntity _4_4;

    /**
     * The getters keep the underscore names, so Kotlin callers read properties such as _16_9, and
     * each may return null. The implicit no-arg constructor yields all five ratios null, which
     * RecommendationImagesEntity uses as its default.
     */
    public ImageSizesEntity get_16_9() { return _16_9; }

    public ImageSizesEntity get_16_6() { return _16_6; }

    public ImageSizesEntity get_4_3() { return _4_3; }

    public ImageSizesEntity get_2_3() { return _2_3; }

    public ImageSizesEntity get_4_4() { return _4_4; }
}
