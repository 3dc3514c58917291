/*
 * Maps each widget kind to the exact string used for it in JSON, and looks a kind up by that
 * string.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum WidgetType implements NamedEnum {

    COLLECTION("collection"),

    ITEMS_WIDGETS("itemsWidget"),

    TIME_INDEXED_COLLECTION("timeIndexedCollection"),

    CLIP_EDITOR("clipEditor"),

    QR_CODE_WIDGET("qrCodeWidget"),

    GRID("grid"),

    DATA_WIDGET("dataWidget"),

    XRAY_TAB("xrayTab"),

    TIME_INDEXED_WIDGET_GROUP("timeIndexedWidgetGroup"),

    ADS_CAROUSEL("adsCarousel"),

    NAVIGATIONS("navigations"),

    VERTICAL_LIST("verticalList"),

    CAROUSEL("carousel"),

    FACETED_CAROUSEL("facetedCarousel"),

    XRAY_FLOATABLE_WIDGET("xrayFloatableWidget"),

    HERO_CAROUSEL("heroCarousel"),

    BANNER_CAROUSEL("bannerCarousel"),

    WIDGET_GROUP("widgetGroup"),

    ;

    /**
     * Returns the JSON string for this constant, the inverse of forValue.
     */
    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans values() in declaration order with a case-sensitive equals. For example,
     * forValue("grid") returns GRID, while "Grid" or any unlisted string returns null, and a null
     * argument throws NullPointerException from the precondition.
     */
    public static WidgetType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final WidgetType v : values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }
        return null;
    }

    private final String strValue;

    private WidgetType(final String value) {
        this.strValue = value;
    }
}
