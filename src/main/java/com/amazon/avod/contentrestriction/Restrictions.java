/*
 * Immutable set of four restriction types (playback, purchase, details page and content discovery)
 * plus playback and purchase PIN lengths. Instances come from the public constructor, from
 * RestrictionsBuilder (also used by Jackson through the class annotation), or from an Android
 * Parcel through CREATOR. equals and hashCode cover all six fields, so the shared constants can be
 * matched by value.
 */
package com.amazon.avod.contentrestriction;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.core.constants.RestrictionType;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nonnull;

@JsonDeserialize(builder = RestrictionsBuilder.class)
public class Restrictions implements Parcelable, Serializable {
    /**
     * RestrictionsParser accepts a restriction that needs title PIN entry only when its pin length
     * differs from this value; otherwise it records OTHER_RESTRICTION instead.
     */
    public static final int NO_PIN_LENGTH_PROVIDED = 0;

    /** Builds a Restrictions object with no restrictions in place */
    public static final Restrictions NO_RESTRICTIONS = new Restrictions(
            RestrictionType.NONE, RestrictionType.NONE, RestrictionType.NONE, RestrictionType.NONE, NO_PIN_LENGTH_PROVIDED, NO_PIN_LENGTH_PROVIDED);

    /** Restrictions object which denotes undetermined restrictions - to be used as a placeholder for missing restrictions */
    public static final Restrictions UNDETERMINED_RESTRICTIONS = new Restrictions(
            RestrictionType.UNDETERMINED, RestrictionType.UNDETERMINED, RestrictionType.UNDETERMINED, RestrictionType.UNDETERMINED, NO_PIN_LENGTH_PROVIDED, NO_PIN_LENGTH_PROVIDED);

    /**
     * {@link Restrictions} which signal to bypass any PIN code enforcement.
     */
    public static final Restrictions BYPASS_RESTRICTIONS = new Restrictions(
            RestrictionType.BYPASS_PIN_PREVIOUSLY_VALIDATED, RestrictionType.NONE,
            RestrictionType.NONE, RestrictionType.NONE, NO_PIN_LENGTH_PROVIDED, NO_PIN_LENGTH_PROVIDED);

    /**
     * The four types are never null: the public constructor checks each one, the builder rejects
     * null, and the Parcel constructor always takes a value from values().
     */
    private final RestrictionType mPlaybackRestriction;
    private final RestrictionType mPurchaseRestriction;
    private final RestrictionType mDetailsPageRestriction;
    private final RestrictionType mContentDiscoveryRestriction;
    /**
     * Any int is kept as given; 0 means no length was supplied.
     */
    private final int mPlaybackPinLength;
    private final int mPurchasePinLength;

    public Restrictions(final @Nonnull RestrictionType playbackRestriction,
            final @Nonnull RestrictionType purchaseRestriction,
            final @Nonnull RestrictionType detailsPageRestriction,
            final @Nonnull RestrictionType contentDiscoveryRestriction,
            final int playbackPinLength,
            final int purchasePinLength) {
        // checkNotNull throws NullPointerException with the parameter name as its message, so a
        // bad call fails here rather than later in a getter.
        mPlaybackRestriction = Preconditions.checkNotNull(playbackRestriction, "playbackRestriction");
        mPurchaseRestriction = Preconditions.checkNotNull(purchaseRestriction, "purchaseRestriction");
        mDetailsPageRestriction = Preconditions.checkNotNull(detailsPageRestriction, "detailsPageRestriction");
        mContentDiscoveryRestriction = Preconditions.checkNotNull(contentDiscoveryRestriction, "contentDiscoveryRestriction");
        mPlaybackPinLength = playbackPinLength;
        mPurchasePinLength = purchasePinLength;
    }

    public @Nonnull
    RestrictionType getPurchaseRestriction() {
        return mPurchaseRestriction;
    }

    public @Nonnull
    RestrictionType getPlaybackRestriction() {
        return mPlaybackRestriction;
    }

    public @Nonnull
    RestrictionType getDetailsPageRestriction() {
        return mDetailsPageRestriction;
    }

    public @Nonnull
    RestrictionType getContentDiscoveryRestriction() {
        return mContentDiscoveryRestriction;
    }

    public int getPurchasePinLength() {
        return mPurchasePinLength;
    }

    public int getPlaybackPinLength() {
        return mPlaybackPinLength;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the Parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Types are written by ordinal in a fixed order that the Parcel constructor reads back in
        // the same order. Adding a field means changing both places, and reordering
        // RestrictionType constants changes what a written ordinal decodes to: ordinal 3 becomes
        // whichever constant is fourth when it is read.
        dest.writeInt(mPlaybackRestriction.ordinal());
        dest.writeInt(mPurchaseRestriction.ordinal());
        dest.writeInt(mDetailsPageRestriction.ordinal());
        dest.writeInt(mContentDiscoveryRestriction.ordinal());
        // The two PIN lengths follow the four ordinals, giving six ints in all.
        dest.writeInt(mPlaybackPinLength);
        dest.writeInt(mPurchasePinLength);
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<Restrictions> CREATOR = new Creator<Restrictions>() {
        @Override
        public Restrictions createFromParcel(final Parcel source) {
            return new Restrictions(source);
        }

        @Override
        public Restrictions[] newArray(final int size) {
            return new Restrictions[size];
        }
    };

    private Restrictions(final Parcel source) {
        // values() is fetched once and indexed by each ordinal read below.
        final RestrictionType[] vals = RestrictionType.values();
        mPlaybackRestriction = vals[source.readInt()];
        mPurchaseRestriction = vals[source.readInt()];
        mDetailsPageRestriction = vals[source.readInt()];
        mContentDiscoveryRestriction = vals[source.readInt()];
        // These reads must come after the four ordinal reads to line up with writeToParcel.
        mPlaybackPinLength = source.readInt();
        mPurchasePinLength = source.readInt();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Restrictions)) {
            return false;
        }

        final Restrictions other = (Restrictions) obj;

        // All six fields must match. For example, NO_RESTRICTIONS equals the result of a fresh
        // RestrictionsBuilder's build(), because both hold NONE for every type and 0 for both pin
        // lengths.
        return Objects.equal(mPlaybackRestriction, other.mPlaybackRestriction)
                && Objects.equal(mPurchaseRestriction, other.mPurchaseRestriction)
                && Objects.equal(mDetailsPageRestriction, other.mDetailsPageRestriction)
                && Objects.equal(mContentDiscoveryRestriction, other.mContentDiscoveryRestriction)
                && Objects.equal(mPlaybackPinLength, other.mPlaybackPinLength)
                && Objects.equal(mPurchasePinLength, other.mPurchasePinLength);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects give equal hash codes.
        return Objects.hashCode(mPlaybackRestriction, mPurchaseRestriction, mDetailsPageRestriction, mContentDiscoveryRestriction,
                mPlaybackPinLength, mPurchasePinLength);
    }
}
