/*
 * Builds an IVA v4 actionable ad from its ActionableAd XML element. parse first requires an
 * AdParameters child and reads the identifiers from it. It then demands a non-blank impression id
 * and passes that id and the creative id to the AdParameters and InteractiveCreativeFile parsers.
 * The error URL and blocklist come from helpers shared with the v1/v2 parser, and the version is
 * always V4 whatever the element says. getTemplatizedTracker reads only the tracker from the
 * AdParameters, without building or validating the whole ad.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker;
import com.amazon.avod.ads.parser.vast.IvaVastActionableAd;
import com.amazon.avod.ads.parser.vast.IvaVastAdParameters;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.IvaVastIdentifiers;
import com.amazon.avod.ads.parser.vast.IvaVastInteractiveCreativeFile;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastTemplatizedTracker;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Parses an IVA v4 {@code <ActionableAd>} element: the {@code <AdParameters>} JSON carries the
 * identifiers, display metadata, actions and trackers, and the {@code <InteractiveCreativeFile>}
 * gives the creative (SIMID, JS, JSON or SFX template).
 */
class IvaV4VastActionableAdParser {
    /**
     * Holds only static methods, so no instance is ever made.
     */
    private IvaV4VastActionableAdParser() {
    }

    @Nonnull
    static IvaVastActionableAd parse(@Nonnull final ElementNode actionableAdElementNode,
                                     @Nullable final TemplatedEventTracker templatedEventTracker) throws IvaVastException {
        Preconditions.checkNotNull(actionableAdElementNode, "actionableAdElementNode");
        // Only the presence of AdParameters is checked here; unlike the v1/v2 parser, its text is
        // not validated before the v4 sub-parsers get the node.
        final ElementNode adParametersElementNode =
                IvaVastActionableAdParser.findChild(actionableAdElementNode, IvaVastActionableAdParser.AD_PARAMETERS_TAG);
        if (adParametersElementNode == null) {
            throw new IvaVastException(IVAErrorCode.NO_AD_PARAMETERS, "NO_AD_PARAMETERS",
                    String.format("No <AdParameters> XML tag found in: %s", IvaParserUtils.stringifyElementNode(actionableAdElementNode)), null);
        }

        final IvaVastIdentifiers identifiers = IvaV4VastIdentifiersParser.parse(adParametersElementNode);
        // Throws INVALID_AD_PARAMETERS when the id is null or blank, so every later step can rely
        // on a usable impression id.
        final String impressionId = IvaVastActionableAdParser.requireImpressionId(identifiers, adParametersElementNode);
        final IvaVastAdParameters adParameters =
                IvaV4VastAdParametersParser.parse(adParametersElementNode, impressionId, identifiers.getCreativeId());
        // When there is no InteractiveCreativeFile child, findChild gives null, and that null is
        // handed on to the creative file parser as it is.
        final IvaVastInteractiveCreativeFile interactiveCreativeFile = IvaV4VastInteractiveCreativeFileParser.parse(
                IvaVastActionableAdParser.findChild(actionableAdElementNode, IvaVastActionableAdParser.INTERACTIVE_CREATIVE_FILE_TAG),
                impressionId, identifiers.getCreativeId());

        // The version is fixed to V4 rather than read from a version attribute, and a null
        // templatedEventTracker is stored as given.
        return new IvaVastActionableAd.IvaVastActionableAdBuilder(IvaExtensionUnifiedParser.V4)
                .adParameters(adParameters)
                .interactiveCreativeFile(interactiveCreativeFile)
                .impressionId(impressionId)
                .identifiers(identifiers)
                .errorUrl(IvaVastActionableAdParser.parseErrorUrl(actionableAdElementNode))
                .blocklist(IvaVastActionableAdParser.parseBlocklist(actionableAdElementNode))
                .templatedEventTracker(templatedEventTracker)
                .build();
    }

    /**
     * @return the templatized tracker of the AdParameters JSON, or null when it has none
     */
    @Nullable
    static IvaVastTemplatizedTracker getTemplatizedTracker(@Nonnull final ElementNode actionableAdElementNode) {
        // Unlike parse, a missing AdParameters child does not throw here; the null from findChild
        // is passed on as it is.
        return IvaV4VastAdParametersParser.getTemplatizedTracker(
                IvaVastActionableAdParser.findChild(actionableAdElementNode, IvaVastActionableAdParser.AD_PARAMETERS_TAG));
    }
}
