/*
 * Lists the item kinds the type field can carry, each bound to its camelCase JSON name; Item
 * stores one of these as its required type, getValue gives the name and forValue reverses it.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ItemType implements NamedEnum {
    ADS_TITLE_CARD("adsTitleCard"),
    XRAY_RELATED_COLLECTION_WITH_ICONS_BLUEPRINTED_ITEM("xrayRelatedCollectionWithIconsBlueprintedItem"),
    TITLE_CARD("titleCard"),
    DETAIL_HEADER("detailHeader"),
    IMAGE_LINK("imageLink"),
    XRAY_VOD_TRIVIA_ITEM("xrayVODTriviaItem"),
    HERO_TITLE("heroTitle"),
    XRAY_GRAPHED_ITEM("xrayGraphedItem"),
    RELATED_COLLECTION_BLUEPRINTED_ITEM("relatedCollectionBlueprintedItem"),
    XRAY_TRICKPLAY_ITEM("xrayTrickplayItem"),
    VIDEO_ROLL("videoRoll"),
    PERSON("person"),
    SPLASH_IMAGE("splashImage"),
    XRAY_CHECKABLE_ANSWER_ITEM("xrayCheckableAnswerItem"),
    XRAY_SCOREBOARD_ITEM("xrayScoreboardItem"),
    ROTATOR_ITEM("rotatorItem"),
    LIVE_LINEAR_CARD("liveLinearCard"),
    XRAY_RELATED_SUBGROUP_COLLECTION_BLUEPRINTED_ITEM("xrayRelatedSubgroupCollectionBlueprintedItem"),
    TEXT_LINK("textLink"),
    LIVE_CARD("liveCard"),
    BENEFIT_CARD("benefitCard"),
    PLACE_HOLDER("placeHolder"),
    ITEM_WITH_BLUEPRINT("itemWithBlueprint"),
    LIVE_CHANNEL_CARD("liveChannelCard"),
    BLUEPRINTED_ITEM("blueprintedItem"),
    IMAGE_TEXT_LINK("imageTextLink"),
    XRAY_MULTIPLE_CHOICE_QUESTION_ITEM("xrayMultipleChoiceQuestionItem"),;

    /**
     * The JSON name; the constants' values are all distinct, so forValue can match at most one.
     */
    private final String strValue;

    private ItemType(final String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans all 27 constants in declaration order with exact, case-sensitive comparison:
     * "xrayGraphedItem" gives XRAY_GRAPHED_ITEM, "XrayGraphedItem" gives null; a null argument
     * throws NullPointerException.
     */
    public static ItemType forValue(String strValue) {
        Preconditions.checkNotNull(strValue);

        for (final ItemType val : ItemType.values()) {
            if (val.strValue.equals(strValue)) {
                return val;
            }
        }

        return null;
    }
}
