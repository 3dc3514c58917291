/*
 * Lists the item kinds a Blueprint can carry, each tied to the string used for it in JSON, and
 * maps such a string back to its constant. Unlike BlueprintId, the strings differ from the
 * constant names and mix their casing, so lookups by wire string must go through getValue or
 * forValue rather than valueOf.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Blueprint.Parser reads this type through EnumParser.newParser(BlueprintItemType.class).
 */
public enum BlueprintItemType implements NamedEnum {
    SHOP_ON_AMAZON_STORE_FRONT("shopOnAmazonStoreFront"),
    IN_SCENE_PLACEHOLDER("inScenePlaceholder"),
    SOUNDTRACK_AMAZON_MUSIC("soundTrackAmazonMusic"),
    /**
     * This string and a few others, such as those of BONUS_VIDEOS_HEADER and ACTOR_CONTENT_HEADER,
     * begin with a capital letter; since forValue compares case-sensitively, the exact spelling
     * must be kept.
     */
    CHARACTER_CONTENT_HEADER("CharacterContentHeader"),
    FACT_QUICK_VIEW("factQuickView"),
    MAIN_TAB_CAST_HEADER("mainTabCastHeader"),
    IN_SCENE_STOREFRONT("inSceneStoreFront"),
    QUICK_VIEW_ACTOR("quickViewActor"),
    PRODUCT_DESCRIPTION("productDescription"),
    XRAY_LITE_BONUS_CONTENT_QUICKVIEW_ITEM("xrayLiteBonusContentQuickViewItem"),
    ACTOR_PHOTOS_HEADER("actorPhotosHeader"),
    RECAP_HEADER("recapHeader"),
    MAIN_TAB_PLAYING_NOW_HEADER("mainTabPlayingNowHeader"),
    PRODUCT("product"),
    MAIN_TAB_MUSIC_VIEW_MORE("mainTabMusicViewMore"),
    XRAY_LITE_CAST_QUICKVIEW_ITEM("xrayLiteCastQuickViewItem"),
    RECAP_FEEDBACK_DRAWER("recapFeedbackDrawer"),
    IN_SCENE_BONUS("inSceneBonus"),
    MAIN_TAB_CAST_VIEW_MORE("mainTabCastViewMore"),
    FILMOGRAPHY("filmography"),
    IN_SCENE_CONTENT_HEADER("inSceneContentHeader"),
    XRAY_LITE_TRIVIA_QUICKVIEW_ITEM("xrayLiteTriviaQuickViewItem"),
    QUICK_VIEW_TRIVIA("quickViewTrivia"),
    BONUS_QUICK_VIEW("bonusQuickView"),
    MAIN_TAB_MUSIC_HEADER("mainTabMusicHeader"),
    RECAP_FEEDBACK_PANEL("recapFeedbackPanel"),
    BONUS_VIDEOS_HEADER("BonusVideosHeader"),
    ACTOR_PHOTO("actorPhoto"),
    BONUS_CONTENT_HEADER("bonusContentHeader"),
    NOW_PLAYING_SECTION_HEADER("nowPlayingSectionHeader"),
    /**
     * The string spells "Jumpto" with a lower-case t, as TRIVIA_JUMP_TO_SCENE does, so
     * forValue("soundTrackJumpToScene") returns null.
     */
    SOUNDTRACK_JUMP_TO_SCENE("soundTrackJumptoScene"),
    SOUNDTRACK("soundtrack"),
    RECAP("recap"),
    BONUS_CONTENT_VIDEO("bonusContentVideo"),
    XRAY_LITE_SHOP_QUICKVIEW_ITEM("xrayLiteShopQuickViewItem"),
    PLAYING_NOW("playingNow"),
    SUMMARY_DETAIL("summaryDetail"),
    BONUS_VIDEOS_VIEW_MORE("BonusVideosViewMore"),
    IN_SCENE_ACTOR("inSceneActor"),
    IN_SCENE_OPENING_MESSAGE("inSceneOpeningMessage"),
    MAIN_TAB_IN_SCENE_HEADER("mainTabInSceneHeader"),
    XRAY_LITE_MUSIC_QUICKVIEW_ITEM("xrayLiteMusicQuickViewItem"),
    BONUS_PHOTOS_HEADER("BonusPhotosHeader"),
    IN_SCENE_SOUNDTRACK("inSceneSoundtrack"),
    PERSON_QUICK_VIEW("personQuickView"),
    MAIN_TAB_TRIVIA_VIEW_MORE("mainTabTriviaViewMore"),
    SHOP_ON_AMAZON_PRODUCT("shopOnAmazonProduct"),
    MUSIC_HEADER("musicHeader"),
    MAIN_TAB_MUSIC_ALBUM("mainTabMusicAlbum"),
    /**
     * Casing differs between related constants: STOREFRONT maps to "storeFront" while
     * STOREFRONT_QUICKVIEW maps to "storefrontQuickView", so the strings cannot be derived from
     * the names.
     */
    STOREFRONT("storeFront"),
    NON_PV_FILMOGRAPHY("nonPVFilmography"),
    CHARACTER("character"),
    BONUS_CONTENT_PHOTO("bonusContentPhoto"),
    AI_RECAP_BANNER("aiRecapBanner"),
    ACTOR_CONTENT_HEADER("ActorContentHeader"),
    IN_SCENE_HEADER("inSceneHeader"),
    BONUS_PHOTOS_VIEW_MORE("BonusPhotosViewMore"),
    PRODUCTS_SECTION_HEADER("productsSectionHeader"),
    ACTOR("actor"),
    STOREFRONT_QUICKVIEW("storefrontQuickView"),
    PRODUCT_QUICKVIEW("productQuickView"),
    IN_SCENE_TRIVIA("inSceneTrivia"),
    SUMMARY_PARAGRAPH_ITEM("summaryParagraphItem"),
    STOREFRONT_SECTION_HEADER("storefrontSectionHeader"),
    TRIVIA_ACTOR("triviaActor"),
    ACTOR_MORE_INFO("actorMoreInfo"),
    MAIN_TAB_TRIVIA_HEADER("mainTabTriviaHeader"),
    QUICK_VIEW_SOUNDTRACK("quickViewSoundtrack"),
    TRIVIA_JUMP_TO_SCENE("triviaJumptoScene"),
    MUSIC_QUICK_VIEW("musicQuickView"),
    ALBUM("album"),
    QUICK_VIEW_EXPLORE("quickViewExplore"),
    IN_SCENE_PRODUCT("inSceneProduct"),
    TRIVIA("trivia"),
    MAIN_TAB_MUSIC_SOUNDTRACK("mainTabMusicSoundtrack")
    ;
    /**
     * The JSON string for each constant, set once at construction and returned unchanged by
     * getValue.
     */
    private final String strValue;
    BlueprintItemType(final String strValue) {
        this.strValue = strValue;
    }
    @Override
    public String getValue() {
        return this.strValue;
    }
    /**
     * for getting predefined enum out of string
     */
    public static BlueprintItemType forValue(final String v) {
        Preconditions.checkNotNull(v);
        // Scans every constant in declaration order and compares strings exactly:
        // forValue("recap") returns RECAP but forValue("Recap") returns null, and a null argument
        // has already failed in checkNotNull with NullPointerException.
        for (final BlueprintItemType curr : BlueprintItemType.values()) {
            if (curr.strValue.equals(v)) {
                return curr;
            }
        }
        return null;
    }
}
