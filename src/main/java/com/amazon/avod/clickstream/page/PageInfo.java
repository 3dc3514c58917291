package com.amazon.avod.clickstream.page;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Defines a standard structure by which Android device clickstream data should be sent for a page
 * transition.
 */
public final class PageInfo {

    private final ImmutableMap<String, String> mReportableData;

    /**
     * Stores the compiled page info as an immutable data point map.
     *
     * @param reportableData the compiled page info data.
     */
    public PageInfo(@Nonnull final ImmutableMap<String, String> reportableData) {
        // The map is stored as given. Since it is immutable, equals, hashCode and toString stay
        // stable for the life of the object.
        mReportableData = reportableData;
    }

    @Nonnull
    public ImmutableMap<String, String> getReportableData() {
        return mReportableData;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mReportableData);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PageInfo)) {
            return false;
        }

        final PageInfo that = (PageInfo) obj;
        // Two infos are equal exactly when their reportable maps are equal.
        return Objects.equal(this.mReportableData, that.mReportableData);
    }

    @Override
    public String toString() {
        return mReportableData.toString();
    }
}
