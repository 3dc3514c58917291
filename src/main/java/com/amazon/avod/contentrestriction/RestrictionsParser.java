package com.amazon.avod.contentrestriction;

import com.amazon.atv.title.v1.PlaybackFragment;
import com.amazon.atv.title.v1.fragment.playback.v2.AccessControls;
import com.amazon.atv.title.v1.fragment.playback.v2.PlaybackFragmentV2;
import com.amazon.atv.title.v1.fragment.playback.v2.Restriction;
import com.amazon.avod.core.constants.RestrictionType;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for converting raw restriction data into a {@link Restrictions} object
 */
public class RestrictionsParser {

    public static final String PURCHASE = "purchase";
    public static final String PLAYBACK = "playback";
    public static final String DETAILS_PAGE = "detailsPage";

    /**
     * Parses a {@link PlaybackFragment} into the restrictions model.
     */
    @Nonnull
    public Optional<Restrictions> parse(@Nonnull final Optional<PlaybackFragment> playbackFragment) {
        // Only the Optional itself must be non-null. An absent fragment yields absent.
        Preconditions.checkNotNull(playbackFragment, "playbackFragmentOpt");
        if (!playbackFragment.isPresent()) {
            return Optional.absent();
        }
        if (playbackFragment.get() instanceof PlaybackFragmentV2) { // Expected and only supported version of the Playback Fragment
            final PlaybackFragmentV2 fragment = (PlaybackFragmentV2) playbackFragment.get();

            // A V2 fragment without access controls or restrictions yields NO_RESTRICTIONS, not
            // absent.
            if (!fragment.accessControls.isPresent() || !fragment.accessControls.get().restrictions.isPresent()) {
                return Optional.of(Restrictions.NO_RESTRICTIONS);
            }

            RestrictionsBuilder restrictionBuilder = new RestrictionsBuilder();
            final AccessControls accessControls = fragment.accessControls.get();
            final ImmutableList<Restriction> restrictions = accessControls.restrictions.get();
            // One pin length from the access controls applies to every entry. Missing means 0,
            // which is NO_PIN_LENGTH_PROVIDED.
            final int pinLength = accessControls.pinLength.or(0);
            // Every entry is applied as a playback restriction whatever its action, so a later
            // entry overwrites an earlier one.
            for (Restriction restriction : restrictions) {
                processPlaybackRestriction(restrictionBuilder, restriction, pinLength);
            }
            return Optional.of(restrictionBuilder.build());

        } else {
            // Other fragment versions fall through and return absent.
            Preconditions2.failWeakly("Unexpected PlaybackFragment version");
        }

        return Optional.absent();
    }

    private void processPlaybackRestriction(final @Nonnull RestrictionsBuilder restrictionBuilder,
                                            final @Nonnull Restriction restriction,
                                            final int pinLength) {
        // Entries missing a type or a reason are skipped and leave the builder unchanged.
        if (restriction.reason.isPresent() && restriction.type.isPresent()) {
            processPlaybackRestriction(restrictionBuilder,
                    RestrictionType.forTypeString(restriction.type.get(), restriction.reason.get()), pinLength);
        }
    }

    /**
     * Parses a restrictions array into one {@link Restrictions} holding the playback, purchase and details page
     * restrictions. A later entry for the same action replaces an earlier one.
     *
     * @param restrictions JSONArray containing all of the restriction info
     * @return Restrictions object for the content in question
     */
    @Nonnull
    public Restrictions parse(final @Nullable JSONArray restrictions) {
        final RestrictionsBuilder restrictionBuilder = new RestrictionsBuilder();
        // A null array gives the builder defaults, which equal NO_RESTRICTIONS.
        if (restrictions == null) {
            return restrictionBuilder.build();
        }

        for (int i = 0; i < restrictions.length(); ++i) {
            // Elements that are not JSON objects come back null and are skipped.
            processRestriction(restrictionBuilder, restrictions.optJSONObject(i));
        }

        return restrictionBuilder.build();
    }

    /**
     * Parses restrictions given as a JSON node into one {@link Restrictions}.
     *
     * @param restrictions JsonNode containing all of the restriction info as json
     * @return Restrictions object for the content in question
     */
    @Nonnull
    public Restrictions parse(final @Nullable JsonNode restrictions) {
        final RestrictionsBuilder restrictionBuilder = new RestrictionsBuilder();
        if (restrictions == null) {
            return restrictionBuilder.build();
        }

        // Each element of an array node is one restriction. A null node gives the builder
        // defaults.
        for (final JsonNode each : restrictions) {
            processRestriction(restrictionBuilder, each);
        }

        return restrictionBuilder.build();
    }

    private void processRestriction(final @Nonnull RestrictionsBuilder restrictionBuilder, final @Nullable JSONObject rawRestriction) {
        if (rawRestriction == null) {
            return;
        }

        // optString returns "" for a missing key, so an entry lacking action, type or reason fails
        // the check below and is ignored.
        final String action = rawRestriction.optString("action");
        final String type = rawRestriction.optString("type");
        final String reason = rawRestriction.optString("reason");
        // A missing pinLength defaults to 0, which counts as not provided.
        final int pinLength = rawRestriction.optInt("pinLength", Restrictions.NO_PIN_LENGTH_PROVIDED);

        if (!Strings.isNullOrEmpty(action)
                && !Strings.isNullOrEmpty(type)
                && !Strings.isNullOrEmpty(reason)) {

            final RestrictionType restrictionType = RestrictionType.forTypeString(
                    type, reason);

            if (action.equals(PLAYBACK)) {
                processPlaybackRestriction(restrictionBuilder, restrictionType, pinLength);
            } else if (action.equals(PURCHASE)) {
                processPurchaseRestriction(restrictionBuilder, restrictionType, pinLength);
            } else if (action.equals(DETAILS_PAGE)) {
                // Details page restrictions carry no pin length and skip the pin check.
                restrictionBuilder.setDetailsPageRestriction(restrictionType);
            }
        }
    }

    private void processRestriction(final @Nonnull RestrictionsBuilder restrictionBuilder, final @Nullable JsonNode rawRestriction) {

        if (rawRestriction == null) {
            return;
        }

        final JsonNode actionNode = rawRestriction.get("action");
        final JsonNode typeNode = rawRestriction.get("type");
        final JsonNode reasonNode = rawRestriction.get("reason");

        if (actionNode == null || typeNode == null || reasonNode == null) {
            return;
        }

        final String action = actionNode.asText();
        final String type = typeNode.asText();
        final String reason = reasonNode.asText();

        if (Strings.isNullOrEmpty(action)
                || Strings.isNullOrEmpty(type)
                || Strings.isNullOrEmpty(reason)) {
            return;
        }

        // asInt() returns 0 for non-numeric values, which is the same as not provided.
        final JsonNode pinLengthNode = rawRestriction.get("pinLength");
        final int pinLength;
        if (pinLengthNode != null) {
            pinLength = pinLengthNode.asInt();
        } else {
            pinLength = Restrictions.NO_PIN_LENGTH_PROVIDED;
        }

        final RestrictionType restrictionType = RestrictionType.forTypeString(
                type, reason);

        if (action.equals(PLAYBACK)) {
            processPlaybackRestriction(restrictionBuilder, restrictionType, pinLength);
        } else if (action.equals(PURCHASE)) {
            processPurchaseRestriction(restrictionBuilder, restrictionType, pinLength);
        } else if (action.equals(DETAILS_PAGE)) {
            restrictionBuilder.setDetailsPageRestriction(restrictionType);
        } else {
            PlayerDLog.logf("Unknown restriction passed for type: %s and reason %s", type, reason);
        }
    }

    /**
     * Sets the playback restriction, falling back to {@link RestrictionType#OTHER_RESTRICTION}
     * when a PIN is needed but no pin length was provided.
     *
     * @param restrictionBuilder The {@link RestrictionsBuilder} whose playback restriction will be set.
     * @param incomingRestrictionType The type of the incoming restriction.
     * @param pinLength The length of the pin, if provided, used to ensure the restriction is valid.
     */
    public void processPlaybackRestriction(final @Nonnull RestrictionsBuilder restrictionBuilder,
                                  final @Nonnull RestrictionType incomingRestrictionType, final int pinLength) {
        if (isPinLengthValid(incomingRestrictionType, pinLength)) {
            restrictionBuilder.setPlaybackRestriction(incomingRestrictionType);
            restrictionBuilder.setPlaybackPinLength(pinLength);
        } else {
            PlayerDLog.warnf("Received a playback "
                            + "pinEntryRequired restriction, but no pinLength was provided");
            restrictionBuilder.setPlaybackRestriction(RestrictionType.OTHER_RESTRICTION);
        }
    }

    /**
     * Sets the purchase restriction, falling back to {@link RestrictionType#OTHER_RESTRICTION}
     * when a PIN is needed but no pin length was provided.
     *
     * @param restrictionBuilder The {@link RestrictionsBuilder} whose purchase restriction will be set.
     * @param incomingRestrictionType The type of the incoming restriction.
     * @param pinLength The length of the pin, if provided, used to ensure the restriction is valid.
     */
    public void processPurchaseRestriction(final @Nonnull RestrictionsBuilder restrictionBuilder,
                                    final @Nonnull RestrictionType incomingRestrictionType, final int pinLength) {
        if (isPinLengthValid(incomingRestrictionType, pinLength)) {
            restrictionBuilder.setPurchasePinLength(pinLength);
            restrictionBuilder.setPurchaseRestriction(incomingRestrictionType);
        } else {
            PlayerDLog.warnf("Received a purchase "
                            + "pinEntryRequired restriction, but no pinLength was provided");
            restrictionBuilder.setPurchaseRestriction(RestrictionType.OTHER_RESTRICTION);
        }
    }

    /**
     * Only types that need a title PIN demand a length, and any nonzero value passes, negatives
     * included. Every other type is always accepted whatever its pin length.
     */
    private boolean isPinLengthValid(final RestrictionType restrictionType, final int pinLength) {
        if (RestrictionType.needsTitlePinEntry(restrictionType)) {
            return pinLength != Restrictions.NO_PIN_LENGTH_PROVIDED;
        }
        return true;
    }
}
