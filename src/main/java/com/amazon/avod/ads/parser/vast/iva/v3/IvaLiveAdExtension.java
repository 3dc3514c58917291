/*
 * Top-level IVA v3 object carried in a VAST extension, pairing a runtime of ad identifiers and
 * client details with the action to offer. Jackson creates it from the "runtime" and "action"
 * properties, reading each with its own rules and ignoring any other property. On output Jackson
 * goes through the two getters.
 */
package com.amazon.avod.ads.parser.vast.iva.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Extension of a VAST document that can represent an IVA v3 entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IvaLiveAdExtension {

    private final IvaLiveAdRuntime mRuntime;
    private final IvaLiveAdAction mAction;

    @JsonCreator
    public IvaLiveAdExtension(
            @JsonProperty("runtime") @Nonnull final IvaLiveAdRuntime runtime,
            @JsonProperty("action") @Nonnull final IvaLiveAdAction action) {
        // Both parts are required, so a JSON object missing either one makes construction fail
        // with a NullPointerException.
        mRuntime = Preconditions.checkNotNull(runtime, "runtime can't be null");
        mAction = Preconditions.checkNotNull(action, "action can't be null");
    }

    public IvaLiveAdRuntime getRuntime() {
        return mRuntime;
    }

    public IvaLiveAdAction getAction() {
        return mAction;
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mRuntime", mRuntime)
                .add("mAction", mAction)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final IvaLiveAdExtension that = (IvaLiveAdExtension) o;
        // Value equality over both parts, consistent with the hashCode below.
        return Objects.equal(getRuntime(), that.getRuntime()) &&
                Objects.equal(getAction(), that.getAction());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getRuntime(), getAction());
    }
}
