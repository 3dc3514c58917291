/*
 * Lists the item types and the JSON string each one is written as, and maps a JSON string back to
 * its constant.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Item type
 */

public enum ItemType implements NamedEnum {

    /**
     * Each constant's argument is its JSON spelling; that string, not the constant name, is what
     * forValue matches.
     */
    ADS_TITLE_CARD("adsTitleCard"),
    XRAY_RELATED_COLLECTION_WITH_ICONS_BLUEPRINTED_ITEM("xrayRelatedCollectionWithIconsBlueprintedItem"),
    TITLE_CARD("titleCard"),
    DETAIL_HEADER("detailHeader"),
    IMAGE_LINK("imageLink"),
    HERO_TITLE("heroTitle"),
    XRAY_GRAPHED_ITEM("xrayGraphedItem"),
    RELATED_COLLECTION_BLUEPRINTED_ITEM("relatedCollectionBlueprintedItem"),
    XRAY_TRICKPLAY_ITEM("xrayTrickplayItem"),
    VIDEO_ROLL("videoRoll"),
    LINEAR_STATION_CARD("linearStationCard"),
    PERSON("person"),
    SPLASH_IMAGE("splashImage"),
    XRAY_SCOREBOARD_ITEM("xrayScoreboardItem"),
    ROTATOR_ITEM("rotatorItem"),
    CROSS_BENEFIT_DISCOVERY_TILE("crossBenefitDiscoveryTile"),
    LIVE_LINEAR_CARD("liveLinearCard"),
    TEXT_LINK("textLink"),
    LIVE_CARD("liveCard"),
    BENEFIT_CARD("benefitCard"),
    PLACE_HOLDER("placeHolder"),
    LIVE_CHANNEL_CARD("liveChannelCard"),
    VOD_EXTRA_CONTENT("vodExtraContent"),
    BLUEPRINTED_ITEM("blueprintedItem"),
    IMAGE_TEXT_LINK("imageTextLink");


    /**
     * The exact JSON spelling, compared case-sensitively by forValue.
     */
    private final String strValue;

    private ItemType(@Nonnull final String value) {
        strValue = value;
    }
    
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Scans all constants in declaration order and compares the JSON string exactly, so
     * "titleCard" gives TITLE_CARD while "TITLE_CARD" or "TitleCard" gives null; a null argument
     * throws NullPointerException.
     */
    @CheckForNull
    public static ItemType forValue(@Nonnull final String jsonValue) {
        Preconditions.checkNotNull(jsonValue);
        for (final ItemType enumWrapper : values()) {
            if (enumWrapper.strValue.equals(jsonValue)) {
                return enumWrapper;
            }
        }
        return null;
    }
}
