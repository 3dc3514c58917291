package com.amazon.avod.clickstream.util;

import com.amazon.avod.clickstream.ClickstreamParam;
import com.amazon.avod.util.DLog;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class for clickstream data related operations.
 */
public class ClickstreamDataUtils {
    /**
     * Static helpers only; never instantiated.
     */
    private ClickstreamDataUtils() { }

    /**
     * Warn if the length of the {@link ClickstreamParam} exceeds the given length.
     */
    public static void warnLength(@Nullable final ClickstreamParam param, @Nonnull final String key, final int expectedLength) {
        // A null param logs nothing. Otherwise the param's reportable string is what gets
        // measured.
        if (null != param) {
            warnLength(param.getReportableString(), key, expectedLength);
        }
    }

    /**
     * Warn if the length of the {@link String} exceeds the given length.
     */
    public static void warnLength(@Nullable final String value, @Nonnull final String key, final int expectedLength) {
        // Length is String.length(), so UTF-16 chars. A value exactly expectedLength long passes.
        // This only logs; the value is still used by callers.
        if (null != value && value.length() > expectedLength) {
            DLog.warnf("Parameter %s (with value \"%s\") has length %d, longer than the allowed %d characters.", key, value, value.length(), expectedLength);
        }
    }

    /**
     * Adds {@link ClickstreamParam} to {@link ImmutableMap.Builder} with the given key and reportableString as value.
     * Nothing is added if param is null or reportableString is null or empty.
     */
    public static void optAddValue(@Nonnull final ImmutableMap.Builder<String, String> mapBuilder, @Nonnull final String key,
                                   @Nullable final ClickstreamParam param) {
        // A null param becomes a null value, so the String overload applies the one skip rule to
        // both cases.
        final String value = (param == null) ? null : param.getReportableString();
        optAddValue(mapBuilder, key, value);
    }

    /**
     * Adds {@link ClickstreamParam} to {@link Map} with the given key and reportableString as value.
     * Nothing is added if param is null or reportableString is null or empty.
     */
    public static void optAddValue(@Nonnull final Map<String, String> map, @Nonnull final String key,
                                   @Nullable final ClickstreamParam param) {
        // A null param becomes a null value, so the String overload applies the one skip rule to
        // both cases.
        final String value = (param == null) ? null : param.getReportableString();
        optAddValue(map, key, value);
    }

    /**
     * Adds {@link String} to {@link ImmutableMap.Builder} key and value.
     * Nothing is added if value is null or empty.
     */
    @SuppressWarnings("PMD.LinguisticNaming")
    public static void optAddValue(@Nonnull final ImmutableMap.Builder<String, String> mapBuilder, @Nonnull final String key,
                                   @Nullable final String value) {
        // Empty is skipped like null. Putting the same key twice makes
        // ImmutableMap.Builder.build() throw.
        if (!Strings.isNullOrEmpty(value)) {
            mapBuilder.put(key, value);
        }
    }

    /**
     * Adds {@link String} to {@link Map} key and value.
     * Nothing is added if value is null or empty.
     */
    @SuppressWarnings("PMD.LinguisticNaming")
    public static void optAddValue(@Nonnull final Map<String, String> map, @Nonnull final String key,
                                   @Nullable final String value) {
        // Empty is skipped like null. An existing entry for the key is overwritten.
        if (!Strings.isNullOrEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * Performs a best-effort conversion to change snake case {@link Enum} page types to camel case.
     * This method is best-effort because there is not guaranteed to be 1-to-1 correspondence between snake case and
     * camel case names if multiple underscores are immediately adjacent to one another.
     *
     * @param pageType {@link String} - The page type to be modified
     * @return {@link String} - The modified page type
     */
    public static String convertToCapitalizedCamelCase(final String pageType) {
        String editedString = pageType;
        // Null and "" are returned unchanged.
        if (editedString == null || editedString.isEmpty()) {
            return editedString;
        }
        // Locale.ROOT keeps the result the same on every device locale, for example Turkish.
        editedString = editedString.substring(0, 1).toUpperCase(Locale.ROOT)
                + editedString.substring(1);
        // Each pass capitalises one lowercase letter after an underscore. For example
        // "video_detail_page" becomes "Video_detail_page", then "VideoDetail_page", then
        // "VideoDetailPage".
        while (editedString.matches(".*_[a-z].*")) {
            final Matcher matcher = Pattern.compile("_[a-z]").matcher(editedString);
            matcher.find();
            editedString = editedString.replaceFirst("_[a-z]",
                     String.valueOf(Character.toUpperCase(editedString.charAt(matcher.start() + 1))));
        }
        // Underscores not followed by a lowercase letter are only dropped. For example "season_2"
        // becomes "Season_2", then "Season2".
        return editedString.replaceAll("_", "");
    }
}
