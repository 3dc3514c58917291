package com.amazon.avod.clickstream.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps data that's needed by A9 Analytics and outlines what's mandatory and what's optional.
 * Use builder() to create this object.
 */
public class A9Analytics implements Parcelable {
    /**
     * Search query ID, taken from the clock at builder() time. Two searches built in the same
     * millisecond share a qid.
     */
    private final long mQid;
    private final String mKeyword;
    private final Integer mTotalFound;
    private final Integer mSearchPositionIndex;

    /**
     * Use this method when a search has only happened. Otherwise, see {@link
     * #builderWithQidFrom(A9Analytics)}
     *
     * @return A new {@link A9Analytics} builder.
     */
    @Nonnull
    public static Builder builder() {
        return new Builder(generateQid());
    }

    /**
     * Use this method when you are clicking an item that resulted from a search. Otherwise, see
     * {@link #builder()}.
     *
     * @param a9Analytics The a9Analytics object that is associated with the search query ID.
     * @return A builder with the same QID as the one on original A9Analytics.
     */
    @Nonnull
    public static Builder builderWithQidFrom(@Nonnull final A9Analytics a9Analytics) {
        // Reuses the search's qid so that a click on a result can be tied to the search that
        // produced it.
        return new Builder(a9Analytics.mQid);
    }

    public static final Parcelable.Creator<A9Analytics> CREATOR = new Parcelable.Creator<A9Analytics>() {
        @Override
        public A9Analytics createFromParcel(Parcel source) {
            final long qid = source.readLong();
            final String keyword = source.readString();
            // readValue keeps the null-versus-value distinction that writeValue recorded. These
            // reads must follow the order in writeToParcel.
            final Integer totalFound = CastUtils.castTo(source.readValue(getClass().getClassLoader()), Integer.class);
            final Integer searchPositionIndex = CastUtils.castTo(source.readValue(getClass().getClassLoader()), Integer.class);
            return new A9Analytics(qid, keyword, totalFound, searchPositionIndex);
        }

        @Override
        public A9Analytics[] newArray(int size) {
            return new A9Analytics[size];
        }
    };

    @Nonnull
    private static long generateQid() {
        return System.currentTimeMillis();
    }

    private A9Analytics(long qid, @Nullable String keyword, @Nullable Integer totalFound, @Nullable Integer searchPositionIndex) {
        mQid = qid;
        mKeyword = keyword;
        mTotalFound = totalFound;
        mSearchPositionIndex = searchPositionIndex;
    }

    /*package*/ long getQid() {
        return mQid;
    }

    @Deprecated
    @Nonnull
    public JSONObject getData() {
        final JSONObject output = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset optional fields are left
            // out of the output rather than written as null.
            output.put("qid", mQid);
            output.put("keyword", mKeyword);
            output.put("totalFound", mTotalFound);
            output.put("searchPositionIndex", mSearchPositionIndex);
            return output;
        } catch (final JSONException ex) {
            // A long, a String and Integers are valid JSON values, so the checked exception is
            // only rethrown unchecked.
            throw new IllegalArgumentException("This should not have been possible with the given data", ex);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof A9Analytics)) {
            return false;
        }
        final A9Analytics rhs = (A9Analytics) obj;
        // Objects.equal boxes the long qid, so results that differ only by qid are not equal.
        return Objects.equal(mQid, rhs.mQid) && Objects.equal(mKeyword, rhs.mKeyword) && Objects.equal(mTotalFound, rhs.mTotalFound) && Objects
                .equal(mSearchPositionIndex, rhs.mSearchPositionIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mQid, mKeyword, mTotalFound, mSearchPositionIndex);
    }

    @Override
    public String toString() {
        // Leaves out qid and masks the keyword so that search text is not logged in plain form.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("keyword", DLog.maskString(mKeyword))
                .add("total", mTotalFound)
                .add("index", mSearchPositionIndex)
                .toString();
    }

    /**
     * A9Analytics Object Builder
     */
    public static class Builder {
        private final long mQid;
        /**
         * Optional fields stay null unless set, and build() does not require any of them.
         */
        private String mKeyword = null;
        private Integer mTotalFound = null;
        private Integer mSearchPositionIndex = null;

        private Builder(long qid) {
            mQid = qid;
        }

        /**
         * Sets the keyword if specified that was used to generate the search query
         *
         * @param keyword string
         */
        public Builder withKeyword(@Nullable final String keyword) {
            mKeyword = keyword;
            return this;
        }

        /**
         * Sets the total found if specified - the rows returned by an A9 search
         *
         * @param totalFound non-negative row count
         */
        public Builder withTotalFound(@Nonnegative final int totalFound) {
            Preconditions.checkArgument(totalFound >= 0, "Was %s", totalFound);
            mTotalFound = totalFound;
            return this;
        }

        /**
         * Sets the index if specified - which row in the search was clicked
         *
         * @param searchPositionIndex zero-indexed
         */
        public Builder withSearchPositionIndex(@Nonnegative final int searchPositionIndex) {
            // Negative indexes are rejected before the shift. For example, input 0 (the first row)
            // is stored as 1. Input Integer.MAX_VALUE overflows to a negative value.
            Preconditions.checkArgument(searchPositionIndex >= 0, "Was %s", searchPositionIndex);
            // Stored as a 1-indexed row
            mSearchPositionIndex = searchPositionIndex + 1;
            return this;
        }

        @Nonnull
        public A9Analytics build() {
            return new A9Analytics(mQid, mKeyword, mTotalFound, mSearchPositionIndex);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mQid);
        dest.writeString(mKeyword);
        dest.writeValue(mTotalFound);
        dest.writeValue(mSearchPositionIndex);
    }
}
