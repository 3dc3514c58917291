package com.amazon.avod.clickstream;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.clickstream.api.A9Analytics;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable data object that represents the data that will populate the ref marker and its
 * name value pairs. This also represents the analytics that are passed along with the ref marker.
 *
 * Use fromRefMarker(*) to create new RefData objects.
 */
public class RefData implements Parcelable, Serializable {
    /**
     * Holds every name-value pair, including "refMarker" and "action". ImmutableMap keeps
     * insertion order and rejects null keys and values.
     */
    @Nonnull
    private final ImmutableMap<String, String> mAnalytics;

    @Nullable
    private final A9Analytics mA9Analytics;

    @Nullable
    private final String mJsonString;

    /**
     * This is the only mutable field. It is left out of equals, hashCode and the parcel, and it is
     * not carried over by the static modify methods or the builder.
     */
    private String mQueryString;

    @Nonnull
    public static RefData fromRefMarker(@Nonnull final String refMarker) {
        return builder(refMarker).build();
    }

    @Nonnull
    public static RefData fromA9Analytics(@Nonnull final String refMarker, @Nullable final A9Analytics a9Analytics) {
        return builder(refMarker).withA9Analytics(a9Analytics).build();
    }

    @Nonnull
    @JsonCreator
    public static RefData fromAnalytics(@Nonnull final ImmutableMap<String, String> analytics) {
        return builder(analytics).build();
    }

    @Nonnull
    public static Builder builder(@Nonnull final String refMarker) {
        // The ref marker is stored in the map under "refMarker", the key the modify methods and
        // toString read.
        return new Builder(ImmutableMap.of("refMarker", refMarker));
    }

    @Nonnull
    public static Builder builder(@Nonnull final ImmutableMap<String, String> analytics) {
        return new Builder(analytics);
    }

    @Nonnull
    public static Builder builder(@Nonnull final RefData original) {
        return new Builder(original);
    }

    /**
     * Returns a refData that is equivalent, but with prefixed and suffixed ref markers
     *
     * @param refData is not allowed to be null
     * @param prefix  the manipulation to get the metrics to be wanted.
     * @param suffix  the manipulation to get the metrics to be wanted.
     * @return an equivalent refData, but with the given prefix and suffix added to the ref marker.
     * NOTE: it does not add the ref marker to the query string.
     */
    @Nonnull
    public static RefData modifyRefMarker(@Nonnull final RefData refData, @Nonnull final String prefix, @Nonnull final String suffix) {
        Preconditions.checkNotNull(refData, "refData");
        Preconditions.checkNotNull(prefix, "prefix");
        Preconditions.checkNotNull(suffix, "suffix");

        // A LinkedHashMap keeps the existing key order, so rewriting "refMarker" leaves it in its
        // original position.
        final Map<String, String> modified = Maps.newLinkedHashMap(refData.mAnalytics);
        final String originalRefMarker = modified.get("refMarker");
        final String prefixedRefMarker = RefMarkerUtils.join(prefix, originalRefMarker);
        final String suffixedRefMarker = RefMarkerUtils.join(prefixedRefMarker, suffix);
        modified.put("refMarker", suffixedRefMarker);
        // The A9 data and JSON string are passed through unchanged, while the query string is not.
        return new RefData(ImmutableMap.copyOf(modified), refData.mA9Analytics, refData.mJsonString);
    }

    /**
     * Returns a refData that is equivalent, but with the action added to it.
     *
     * @param refData      is not allowed to be null
     * @param pageAction   is not allowed to be null
     * @return an equivalent refData, but with the given action added to it
     */
    @Nonnull
    public static RefData addPageAction(@Nonnull final RefData refData, @Nonnull final PageAction pageAction) {
        Preconditions.checkNotNull(refData, "refData");
        Preconditions.checkNotNull(pageAction, "pageAction");

        final Map<String, String> modified = Maps.newLinkedHashMap(refData.mAnalytics);
        // Any existing "action" entry is replaced.
        modified.put("action", pageAction.getReportableString());
        return new RefData(ImmutableMap.copyOf(modified), refData.mA9Analytics, refData.mJsonString);
    }

    /**
     * @param refData          is not allowed to be null
     * @param analyticsUpdates New analytics map values
     * @return A new RefData, equivalent to params but appended with new values
     */
    @Nonnull
    public static RefData modifyAnalytics(@Nonnull final RefData refData, @Nonnull final Map<String, String> analyticsUpdates) {
        Preconditions.checkNotNull(refData, "refData");
        Preconditions.checkNotNull(analyticsUpdates, "analytics map");

        final Map<String, String> newAnalytics = Maps.newLinkedHashMap(refData.mAnalytics);
        // Update keys that already exist overwrite the old values and keep their position, and new
        // keys are added at the end. A null value in the updates makes copyOf throw.
        newAnalytics.putAll(analyticsUpdates);

        return new RefData(ImmutableMap.copyOf(newAnalytics), refData.mA9Analytics, refData.mJsonString);
    }

    /**
     * Returns a refData that is equivalent, but with a new ref marker
     *
     * @param refData is not allowed to be null
     * @param reftag  to set.
     */
    @Nonnull
    public static RefData setNewRefMarker(@Nonnull final RefData refData, @Nonnull final String reftag) {
        Preconditions.checkNotNull(refData, "refData");
        Preconditions.checkNotNull(reftag, "refMarker");

        final Map<String, String> modified = Maps.newLinkedHashMap(refData.mAnalytics);
        modified.put("refMarker", reftag);
        return new RefData(ImmutableMap.copyOf(modified), refData.mA9Analytics, refData.mJsonString);
    }

    private RefData(@Nonnull final ImmutableMap<String, String> analytics, @Nullable final A9Analytics a9Analytics, @Nullable final String jsonValues) {
        mAnalytics = Preconditions.checkNotNull(analytics, "analytics");
        mA9Analytics = a9Analytics;
        mJsonString = jsonValues;
    }

    public void setQueryString(@Nonnull final String queryString) {
        mQueryString = queryString;
    }

    @Nullable
    public String getQueryString() {
        return mQueryString;
    }

    /**
     * @return Entire analytics map, including refMarker in map
     */
    @Nonnull
    @Deprecated
    public ImmutableMap<String, String> getAnalytics() {
        return mAnalytics;
    }

    @Nullable
    @Deprecated
    public A9Analytics getA9Analytics() {
        return mA9Analytics;
    }

    /**
     * @return JSON data present in RefData (or an empty JSONObject if there is none)
     */
    @Nonnull
    @Deprecated
    public JSONObject getJsonValues() {
        if (Strings.isNullOrEmpty(mJsonString)) {
            return new JSONObject();
        } else {
            // Parses on every call, so each caller gets a fresh object, and changing it does not
            // alter this RefData.
            try {
                return new JSONObject(mJsonString);
            } catch (final JSONException ex) {
                DLog.warnf("Couldn't create a JSONObject from the jsonString provided. Values: %s", mJsonString);
                return new JSONObject();
            }
        }
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        // This uses instanceof rather than a class match, so a subclass instance can equal a
        // RefData.
        if (!(obj instanceof RefData)) {
            return false;
        }
        final RefData rhs = (RefData)obj;
        return Objects.equal(mAnalytics, rhs.mAnalytics) && Objects.equal(mA9Analytics, rhs.mA9Analytics) && Objects.equal(mJsonString, rhs.mJsonString);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mAnalytics, mA9Analytics, mJsonString);
    }

    @Override
    public String toString() {
        final String ref = mAnalytics.get("refMarker");
        final String action = mAnalytics.get("action");
        // Logs only the size of the analytics map, not its contents.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("ref", ref)
                .add("analyticsSize", mAnalytics.size())
                .add("a9Analytics", mA9Analytics)
                .add("jsonValues", mJsonString)
                .add("action", action)
                .toString();
    }

    public static class Builder {

        private final ImmutableMap<String, String> mAnalytics;
        @Nullable private A9Analytics mA9Analytics;
        @Nullable private String mJsonString;

        private Builder(@Nonnull final ImmutableMap<String, String> analytics) {
            mAnalytics = Preconditions.checkNotNull(analytics, "analytics");
        }

        private Builder(@Nonnull final RefData original) {
            // The map is immutable, so the builder can share it without copying.
            mAnalytics = original.mAnalytics;
            mA9Analytics = original.mA9Analytics;
            mJsonString = original.mJsonString;
        }

        @Nonnull
        public Builder withA9Analytics(@Nullable final A9Analytics a9Analytics) {
            mA9Analytics = a9Analytics;
            return this;
        }

        @Nonnull
        public Builder withJsonValues(@Nonnull final JSONObject jsonValues) {
            // Stores a string snapshot, so later changes to the passed JSONObject do not reach the
            // built RefData.
            mJsonString = Preconditions.checkNotNull(jsonValues.toString(), "jsonValues");
            return this;
        }

        @Nonnull
        public RefData build() {
            return new RefData(mAnalytics, mA9Analytics, mJsonString);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order (map, A9 data, JSON) must match the read order in CREATOR.
        dest.writeMap(mAnalytics);
        dest.writeParcelable(mA9Analytics, flags);
        dest.writeString(mJsonString);
    }

    public static final Creator<RefData> CREATOR = new Creator<RefData>() {
        @Override
        public RefData createFromParcel(Parcel source) {
            // All three fields are read before the null check, so the whole record is consumed
            // even when null is returned.
            final ImmutableMap<String, String> analytics = ParcelUtils.readImmutableMap(source, String.class, String.class);
            final A9Analytics a9Analytics = source.readParcelable(A9Analytics.class.getClassLoader());
            final String jsonString = source.readString();
            if (analytics == null) {
                return null;
            }
            return new RefData(analytics, a9Analytics, jsonString);
        }

        @Override
        public RefData[] newArray(int size) {
            return new RefData[size];
        }
    };
}
