/*
 * Prefixes every log template with "SDK.UIPlayer." or "SDK.Player." and forwards it, with any
 * arguments, to the matching PlayerDLog logf, warnf or errorf call. Which prefix is used depends
 * on whether MediaSystem reports the player name "Android UIPlayer SDK", checked once on the first
 * log call and cached in static state, so MediaSystem must be able to answer by then.
 */
package com.amazon.avod.util;

import com.amazon.avod.media.MediaSystem;

/**
 * Make possible to support SDK Player UI and no UI without hacking the DLog.
 */
public final class SDKPlayerLogger {

    private static final String SDK_UI_PLAYER_TEMPLATE = "SDK.UIPlayer";
    private static final String SDK_PLAYER_TEMPLATE = "SDK.Player";
    /**
     * Null until the first log call and never recomputed afterwards, so a later change of player
     * name does not change the prefix.
     */
    private static Boolean isUiPlayer;

    private static String concatTemplate(final String template) {
        if (isUiPlayer == null) {
            isUiPlayer = "Android UIPlayer SDK".equals(MediaSystem.getInstance().getPlayerName());
        }
        // The template itself is kept intact, e.g. "Init %s" for a UI player becomes
        // "SDK.UIPlayer.Init %s", and its placeholders are still filled by PlayerDLog.
        return String.format("%s.%s", isUiPlayer ? SDK_UI_PLAYER_TEMPLATE : SDK_PLAYER_TEMPLATE, template);
    }

    /**
     * The fixed-arity overloads up to seven values avoid building a varargs array for the common
     * log call.
     */
    public static void log(final String template) {
        PlayerDLog.logf(concatTemplate(template));
    }

    public static void log(final String template, final Object val1) {
        PlayerDLog.logf(concatTemplate(template), val1);
    }

    public static void log(final String template, final Object val1, final Object val2) {
        PlayerDLog.logf(concatTemplate(template), val1, val2);
    }

    public static void log(final String template, final Object val1, final Object val2, final Object val3) {
        PlayerDLog.logf(concatTemplate(template), val1, val2, val3);
    }

    public static void log(final String template, final Object val1, final Object val2, final Object val3, final Object val4) {
        PlayerDLog.logf(concatTemplate(template), val1, val2, val3, val4);
    }

    public static void log(final String template, final Object val1, final Object val2, final Object val3, final Object val4, final Object val5) {
        PlayerDLog.logf(concatTemplate(template), val1, val2, val3, val4, val5);
    }

    public static void log(final String template, final Object val1, final Object val2, final Object val3, final Object val4, final Object val5, final Object val6) {
        PlayerDLog.logf(concatTemplate(template), val1, val2, val3, val4, val5, val6);
    }

    public static void log(final String template, final Object val1, final Object val2, final Object val3, final Object val4, final Object val5, final Object val6,
            final Object val7) {
        PlayerDLog.logf(concatTemplate(template), val1, val2, val3, val4, val5, val6, val7);
    }

    public static void warn(final String template) {
        PlayerDLog.warnf(concatTemplate(template));
    }

    /**
     * The caller's varargs array is passed on as the argument array, not wrapped as a single
     * value.
     */
    public static void warn(final String template, final Object... objs) {
        PlayerDLog.warnf(concatTemplate(template), objs);
    }

    public static void error(final String template) {
        PlayerDLog.errorf(concatTemplate(template));
    }

    public static void error(final String template, final Object... objs) {
        PlayerDLog.errorf(concatTemplate(template), objs);
    }
}
