package com.amazon.avod.db;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;

public class DBUtils {
    private static final String EMPTY_JSON_ARRAY = "[]";
    private static final ImmutableList<String> EMPTY_LIST = ImmutableList.of();
    private static final Set<String> EMPTY_SET = Sets.newHashSet();

    /**
     * Convert our JSONArray to the appropriated ImmutableList
     *
     * @param jsonString The JSON String to convert to ImmutableList
     * @return The converted ImmutableList
     */
    public static ImmutableList<String> convertJSONToList(@Nonnull final String jsonString) {
        // A null argument throws NullPointerException.
        Preconditions.checkNotNull(jsonString, "JSON String to convert to ImmutableList cannot be null");

        // An empty string is treated as an empty list without parsing. Malformed JSON is logged
        // and yields only the elements read before the failure.
        if (jsonString.isEmpty()) {
            return EMPTY_LIST;
        }

        final ImmutableList.Builder<String> listBuilder = ImmutableList.builder();

        try {
            final JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                listBuilder.add(jsonArray.getString(i));
            }
        } catch (final JSONException e) {
            PlayerDLog.errorf("Error converting json String to json Array");
        }

        return listBuilder.build();
    }

    /**
     * Convert our JSONArray to the appropriated Set
     *
     * @param jsonString The JSON String to convert to Set
     * @return The converted Set
     */
    public static Set<String> convertJSONToSet(@Nonnull final String jsonString) {
        Preconditions.checkNotNull(jsonString, "JSON String to convert to Set cannot be null");

        if (jsonString.isEmpty()) {
            // Empty input returns a new empty set without parsing.
            return new HashSet<String>();
        }

        // Duplicate elements collapse and order is not kept. For example, ["a","a","b"] gives a
        // two-element set.
        final Set<String> result = new HashSet<String>();

        try {
            final JSONArray jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.getString(i));
            }
        } catch (final JSONException e) {
            PlayerDLog.errorf("Error converting json String to json Array");
        }

        return result;
    }

    /**
     * Convert from ImmutableList to a JSONArray and return the String
     * representation
     *
     * @param inputList The List to convert to JSONArray
     * @return The converted list to JSONArray toString representation
     */
    public static String convertListToJSON(@Nonnull final ImmutableList<String> inputList) {
        final String resultString;

        // An empty list gives "[]", which the parsers read back as empty.
        if (inputList.isEmpty()) {
            resultString = EMPTY_JSON_ARRAY;
        } else {
            final JSONArray jsonArray = new JSONArray(inputList);
            resultString = jsonArray.toString();
        }

        return resultString;
    }

    /**
     * Convert a Set to the String representation of the associated
     * JSONArray
     *
     * @param inputSet The Set to convert to JSONArray toString representation
     * @return The converted String representation
     */
    public static String convertSetToJSON(@Nonnull final Set<String> inputSet) {
        final String resultString;

        if (inputSet.isEmpty()) {
            resultString = EMPTY_JSON_ARRAY;
        } else {
            final JSONArray jsonArray = new JSONArray(inputSet);
            resultString = jsonArray.toString();
        }

        return resultString;
    }

    /**
     * A null list yields a zero-length array. Array.newInstance gives the runtime type A[], so the
     * unchecked casts hold; e.g. listToArray(String.class, null) returns an empty String[].
     */
    public static <A> A[] listToArray(final Class<A> c, final List<A> l) {
        if (l == null) {
            return (A[]) Array.newInstance(c, 0);
        }

        final A[] result = (A[]) Array.newInstance(c, l.size());
        for (int i = 0; i < l.size(); i++) {
            result[i] = l.get(i);
        }
        return result;
    }
}
