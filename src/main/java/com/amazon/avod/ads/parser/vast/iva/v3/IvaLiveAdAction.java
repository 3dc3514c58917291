/*
 * Immutable Jackson-mapped value for one IVA v3 action: its type, the UI texts to show and a
 * string-to-string payload. Jackson builds it through the annotated constructor from the "type",
 * "ui" and "payload" properties and skips any other property. It writes the object back under the
 * same three names through the annotated getters. Each of the three is required, so JSON missing
 * one fails at construction with a NullPointerException.
 */
package com.amazon.avod.ads.parser.vast.iva.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Class that represents an action specified in the IVA protocol v3.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IvaLiveAdAction {

    private final IvaLiveAdActionType mActionType;
    private final IvaLiveAdUi mUi;
    private final Map<String, String> mPayload;

    @JsonCreator
    public IvaLiveAdAction(
            @JsonProperty("type") @Nonnull final IvaLiveAdActionType type,
            @JsonProperty("ui") @Nonnull final IvaLiveAdUi ui,
            @JsonProperty("payload") @Nonnull final Map<String, String> payload) {
        mActionType = Preconditions.checkNotNull(type, "actionType can't be null");
        mUi = Preconditions.checkNotNull(ui, "ui can't be null");
        // The copy detaches the payload from the caller's map, so later changes there don't show
        // up here, and it makes getPayload read-only. Guava's copyOf also rejects null keys or
        // values with a NullPointerException.
        mPayload = ImmutableMap.copyOf(
                Preconditions.checkNotNull(payload, "payload can't be null")
        );
    }

    @JsonProperty("type")
    public IvaLiveAdActionType getActionType() {
        return mActionType;
    }

    @JsonProperty("ui")
    public IvaLiveAdUi getUi() {
        return mUi;
    }

    @JsonProperty("payload")
    public Map<String, String> getPayload() {
        return mPayload;
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mActionType", mActionType)
                .add("mUi", mUi)
                .add("mPayload", mPayload)
                .toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final IvaLiveAdAction that = (IvaLiveAdAction) o;
        // Enum constants are singletons, so an identity check is enough for the type. The UI and
        // payload use value equality, which matches the fields hashed below.
        return getActionType() == that.getActionType() &&
                Objects.equal(getUi(), that.getUi()) &&
                Objects.equal(getPayload(), that.getPayload());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getActionType(), getUi(), getPayload());
    }

}
