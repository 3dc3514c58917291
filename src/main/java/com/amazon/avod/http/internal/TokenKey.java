package com.amazon.avod.http.internal;

import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A key identifying the remote id and the on-device profile id.
 */
public class TokenKey implements Serializable {

    private final String mAccountDirectedId;
    private final String mProfileDirectedId;

    /**
     * Constructs a {@link TokenKey} from a remote Id + profile Id
     * @param accountDirectedId The remote ID
     * @param profileDirectedId The on-device profile ID. Can be null.
     */
    public TokenKey(@Nonnull final String accountDirectedId, @Nullable final String profileDirectedId) {
        mAccountDirectedId = Preconditions.checkNotNull(accountDirectedId, "accountDirectedId");
        // Profile may be null; equals and hashCode treat null as a value, so ("a", null) equals
        // ("a", null) but not ("a", "p").
        mProfileDirectedId = profileDirectedId;
    }


    public @Nonnull String getAccountDirectedId() {
        return mAccountDirectedId;
    }

    public @Nullable String getProfileDirectedId() {
        return mProfileDirectedId;
    }

    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        }
        // Exact class comparison means an instance of a subclass never equals a TokenKey.
        if (that == null || getClass() != that.getClass()) {
            return false;
        }
        final TokenKey obj = (TokenKey) that;
        return Objects.equal(mAccountDirectedId, obj.mAccountDirectedId) &&
                Objects.equal(mProfileDirectedId, obj.mProfileDirectedId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mAccountDirectedId, mProfileDirectedId);
    }

    @Override
    public @Nonnull String toString() {
        // Fields whose masked value is null are left out of the string.
        return MoreObjects.toStringHelper(this)
            .omitNullValues()
            // Mask the directed IDs.
            .add("account", DLog.maskString(mAccountDirectedId))
            .add("profile", DLog.maskString(mProfileDirectedId))
            .toString();
    }

}
