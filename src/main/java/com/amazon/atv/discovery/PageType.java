/*
 * Lists the page types a discovery request can ask for, each mapped to the exact string used in
 * JSON and requests. getValue gives that string for serialization, and forValue maps a string back
 * to its constant.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Types of Discovery Pages to request
 */
public enum PageType implements NamedEnum{
            
    BROWSE_PAGE("browse"),
           
    PARTNER_PAGE("partner"),
           
    IMDB_TV_APP_LINEAR_DETAIL("IMDbTVAppLinearDetail"),
           
    TWITCH_WATCH_PARTIES_PAGE("twitchwp"),
           
    FV_TRIGGER_BASED_EMAILS("FVTriggerBasedEmails"),
           
    HOME_LANDING_PAGE("home"),
           
    MERCH_PAGE("merch"),
           
    PRIME_LANDING_PAGE("prime"),
           
    LEAGUE_PAGE("league"),
           
    IMDB_TV_APP_EPG("IMDbTVAppEPG"),
           
    KIDS_PAGE("kids"),
           
    SHORTS_PAGE("shorts"),
           
    YVL_PAGE("yvl"),
           
    PARTICIPANT_PAGE("participant"),
           
    CUSTOMER_ENGAGEMENT_PAGE("AVCustomerEngagement"),
           
    ENTITY_PAGE("entity"),
           
    TV_LANDING_PAGE("tv"),
           
    WATCHLIST_PAGE("watchlist"),
           
    SETTINGS_PAGE("settings"),
           
    PRIME_VALUE_EXPERIENCE_PAGE("primeValueExperience"),
           
    BACKGROUND_PAGE("background"),
           
    DETAIL_PAGE("detail"),
           
    VIDEO_WIZARD_PAGE("videowizard"),
           
    GENRE_PAGE("genre"),
           
    MOVIE_LANDING_PAGE("movie"),
           
    OPTIONAL_PAGE("optPage"),
           
    PLAYER_PAGE("player"),
           
    IMDB_TV_APP_VOD_DETAIL("IMDbTVAppVODDetail"),
           
    XRAY_PAGE("xray"),
           
    LAUNCHER_PAGE("launcher"),
           
    OPT_MERCH_PAGE("optMerch"),
           
    DEPS_TABLET_RECS("DEPSTabletRecs"),
           
    OUT_OF_APP_RECS("OutOfAppRecs"),
           
    RESILIENCY_HOME("resiliencyHome"),
           
    OTHER_PAGE("externalLink"),
           
    IMDB_TV_APP_BROWSE("IMDbTVAppBrowse"),
           
    TOURNAMENT_PAGE("tournament"),
           
    SEARCH_PAGE("search"),
           
    SUBSCRIPTION_PAGE("subscription"),
           
    PERSONALIZED_MERCH_PAGE("personalizedMerch"),
           
    FEATURE_ROTATOR("featurerotator"),
           
    SHOP_LANDING_PAGE("shop"),
           
    SPORT_PAGE("sport"),
           
    AMAZON_TV("amazontv");
           
    /**
     * The wire string, fixed at construction. It can differ in case and wording from the
     * constant's name; for example, OTHER_PAGE maps to "externalLink".
     */
    private final String strValue;
    
    private PageType(@Nonnull final String strValue) {
        this.strValue = strValue;
    }
    
    @Nonnull
    @Override
    public String getValue() {
        return strValue;
    }
    
    /**
     * Scans values() in order and matches with case-sensitive String.equals. forValue("browse")
     * returns BROWSE_PAGE, while "Browse" or any unknown string returns null, so callers must
     * handle null. A null argument throws NullPointerException.
     */
    @Nullable
    public static PageType forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        // values() returns a fresh array on each call, so every lookup allocates that array and
        // may compare against all 44 constants.
        for (PageType v : PageType.values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
