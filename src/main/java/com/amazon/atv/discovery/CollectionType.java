/*
 * Enumerates collection kinds, each paired with the string used for it in JSON. getValue exposes
 * that string, and forValue maps such a string back to its constant.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum CollectionType implements NamedEnum {
    CONTINUOUS_PLAYBACK_QUEUE("continuousPlaybackQueue"), HORIZONTAL_LIST("horizontalList"), SEEDED_CAROUSEL("seededCarousel"), ROTATOR_CAROUSEL("rotatorCarousel"), GRID_PREVIEW("gridPreview"), GRID("grid"), TILE("tile"), ADS_CAROUSEL("adsCarousel"), VERTICAL_LIST("verticalList"), CAROUSEL("carousel"), SEEDED_GRID_PREVIEW("seededGridPreview"), SEEDED_FACETED_CAROUSEL("seededFacetedCarousel"), SELECTABLE_TEXT_LINKS("selectableTextLinks"), FACETED_CAROUSEL("facetedCarousel"), VERTICAL_GROUP("verticalGroup"), HERO_CAROUSEL("heroCarousel"), BANNER_CAROUSEL("bannerCarousel");
    private final String strValue;

    private CollectionType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans every constant for an exact, case-sensitive match: "grid" returns GRID while "Grid"
     * returns null. Any unknown string returns null, and a null argument throws
     * NullPointerException.
     */
    public static CollectionType forValue(final String value) {
        Preconditions.checkNotNull(value);

        for(CollectionType value2 : values()) {
            if (value2.strValue.equals(value)) {
                return value2;
            }
        }

        return null;
    }
}
