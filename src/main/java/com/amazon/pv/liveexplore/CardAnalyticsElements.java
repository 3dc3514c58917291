package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * CardContent elements available for Analytics event tagging.
 */
public enum CardAnalyticsElements implements NamedEnum {
    STANDINGS_CARD("standingscard"),

    BETTING_PLACE_BETS("bettingplacebetscard"),

    SCOREBOARD_TABLE_CARD("scoreboardtablecard"),

    BETTING_SEE_MORE_BETS("bettingseemorebetscard"),

    PLAYER_STATS_CARD("playerstatscard"),

    BETTING_FIRST_TIME_USE_CARD("bettingfirsttimeusecard"),

    SHOP_MERCH_CARD("shopmerchcard"),

    BETTING_GO_TO_LIVE_CARD("bettinggotolivecard"),

    SHOP_DEAL_CARD("shopdealcard"),

    LINEUPS_CARD("lineupscard"),

    BETTING_CAROUSEL_FOOTER_CARD("bettingcarouselfootercard"),

    BETTING_PROMO_CARD("bettingpromocard"),

    KEY_MOMENTS_CARD("keymomentscard"),

    /**
     * The wire value is "teamstatscard" and does not follow the constant name; forValue accepts
     * only that exact string.
     */
    HEAD_TO_HEAD_CARD("teamstatscard"),

    BETTING_ENTER_SCALED_VIEW_CARD("bettingenterscaledviewcard"),

    /**
     * Matching is case-sensitive, so only the exact mixed-case "keymomentsNA" maps to this
     * constant.
     */
    NO_KEY_MOMENTS_CARD("keymomentsNA"),

    BETTING_ACCOUNT_LINKING_CARD("bettingaccountlinkingcard"),

    BETTING_GENERIC_ERROR_CARD("bettinggenericerrorcard"),

    SCOREBOARD_CARD("scoreboardcard"),

    GAME_LEADERS_CARD("gameleaderscard"),

    BETTING_POPULAR_ODDS_CARD("bettingpopularoddscard"),

    BETTING_MY_BETS_TITLE_CARD("bettingmybetstitlecard"),

    BETTING_MY_BETS_CARD("bettingmybetscard");

    /** The most common String representation of this enum as it would be expected in JSON. */
    private final String strValue;

    /**
     * Creates an enum with the associated value.
     *
     * @param strValue The standard String value of this enum.
     */
    private CardAnalyticsElements(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Fetches an enum based on the string value of that {@link CardAnalyticsElements}.
     *
     * @param value The value of the enum to lookup.
     * @return The {@link CardAnalyticsElements} for the given string, or {@code null} if not found.
     */
    public static CardAnalyticsElements forValue(final String value) {
        // A null value throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(value);

        // Every constant is scanned on each call and the first match wins, so the string values
        // must stay distinct.
        for (final CardAnalyticsElements gte : CardAnalyticsElements.values()) {
            if (gte.strValue.equals(value)) {
                return gte;
            }
        }

        // An unrecognised value returns null rather than throwing.
        return null;
    }
}
