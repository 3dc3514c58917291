/*
 * Builds an IVA v1/v2 actionable ad from its ActionableAd XML element and provides the lookup
 * helpers that the v4 parser reuses. parse reads the version attribute, defaulting to V2, and
 * requires an AdParameters child with valid text. From that text it reads the identifiers and a
 * required impression id, keeps the raw AdParameters text, and parses the interactive creative
 * file with the impression and creative ids. requireImpressionId, findChild, parseErrorUrl and
 * parseBlocklist are package-visible static methods without shared state, so both parser versions
 * apply the same rules.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.Node;
import com.amazon.avod.ads.api.NodeType;
import com.amazon.avod.ads.parser.vast.IvaVastActionableAd;
import com.amazon.avod.ads.parser.vast.IvaVastAdParameters;
import com.amazon.avod.ads.parser.vast.IvaVastBlockList;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.IvaVastIdentifiers;
import com.amazon.avod.ads.parser.vast.IvaVastInteractiveCreativeFile;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Parses an IVA v1/v2 {@code <ActionableAd>} element: the {@code <AdParameters>} are kept as
 * their raw content, the identifiers (and with them the impression id) are read from the
 * AdParameters JSON, and the {@code <InteractiveCreativeFile>} gives the creative.
 */
class IvaVastActionableAdParser {
    /**
     * Tag names are compared exactly, and so case-sensitively, against element names by findChild.
     */
    static final String AD_PARAMETERS_TAG = "AdParameters";
    static final String INTERACTIVE_CREATIVE_FILE_TAG = "InteractiveCreativeFile";
    static final String ERROR_TAG = "Error";
    static final String BLOCKLIST_TAG = "Blocklist";
    /**
     * Used only when the ActionableAd element has no version attribute.
     */
    private static final String DEFAULT_VERSION = IvaExtensionUnifiedParser.V2;

    private IvaVastActionableAdParser() {
    }

    @Nonnull
    static IvaVastActionableAd parse(@Nonnull final ElementNode actionableAdElementNode) throws IvaVastException {
        Preconditions.checkNotNull(actionableAdElementNode, "actionableAdElementNode");
        // An element that carries a version attribute passes that value to the builder unchecked;
        // without the attribute the version is V2.
        final String version = IvaParserUtils.getAttributeValue(actionableAdElementNode.getAttributes(),
                IvaExtensionUnifiedParser.VERSION_ATTRIBUTE, DEFAULT_VERSION);

        final ElementNode adParametersElementNode = findChild(actionableAdElementNode, AD_PARAMETERS_TAG);
        if (adParametersElementNode == null) {
            throw new IvaVastException(IVAErrorCode.NO_AD_PARAMETERS, "NO_AD_PARAMETERS",
                    String.format("No <AdParameters> XML tag found in: %s", IvaParserUtils.stringifyElementNode(actionableAdElementNode)), null);
        }
        // Text validity is checked before the identifiers are parsed, so an AdParameters without
        // usable text fails here with INVALID_AD_PARAMETERS.
        if (!IvaParserUtils.isValidTextNode(adParametersElementNode.getTextNode())) {
            throw new IvaVastException(IVAErrorCode.INVALID_AD_PARAMETERS, "INVALID_AD_PARAMETERS",
                    String.format("Invalid <AdParameters> XML tag found: %s", IvaParserUtils.stringifyElementNode(adParametersElementNode)), null);
        }

        final IvaVastIdentifiers identifiers = IvaV4VastIdentifiersParser.parse(adParametersElementNode);
        final String impressionId = requireImpressionId(identifiers, adParametersElementNode);
        // In v1/v2 the AdParameters text is kept raw, whereas the v4 parser builds structured
        // parameters from it.
        final IvaVastAdParameters adParameters = new IvaVastAdParameters(IvaParserUtils.getValue(adParametersElementNode));
        final IvaVastInteractiveCreativeFile interactiveCreativeFile = IvaV4VastInteractiveCreativeFileParser.parse(
                findChild(actionableAdElementNode, INTERACTIVE_CREATIVE_FILE_TAG), impressionId, identifiers.getCreativeId());

        // No templated event tracker is set on this path.
        return new IvaVastActionableAd.IvaVastActionableAdBuilder(version)
                .adParameters(adParameters)
                .interactiveCreativeFile(interactiveCreativeFile)
                .impressionId(impressionId)
                .identifiers(identifiers)
                .errorUrl(parseErrorUrl(actionableAdElementNode))
                .blocklist(parseBlocklist(actionableAdElementNode))
                .build();
    }

    /**
     * Shared by both parsers: null, empty and whitespace-only ids are rejected, so an id of "  "
     * throws INVALID_AD_PARAMETERS with the AdParameters element printed in the message.
     */
    @Nonnull
    static String requireImpressionId(@Nonnull final IvaVastIdentifiers identifiers,
                                      @Nonnull final ElementNode adParametersElementNode) throws IvaVastException {
        final String impressionId = identifiers.getImpressionId();
        if (impressionId == null || impressionId.trim().isEmpty()) {
            throw new IvaVastException(IVAErrorCode.INVALID_AD_PARAMETERS, "INVALID_AD_PARAMETERS",
                    String.format("No impression id in <AdParameters> XML tag: %s", IvaParserUtils.stringifyElementNode(adParametersElementNode)), null);
        }
        return impressionId;
    }

    /**
     * @return the first child element with the given name, or null when there is none
     */
    @Nullable
    static ElementNode findChild(@Nonnull final ElementNode parent, @Nonnull final String name) {
        // Only direct children are searched and non-element nodes such as text are skipped; the
        // first match wins, so later elements with the same name are ignored.
        for (final Node child : parent.getChildren()) {
            if (child.getNodeType() == NodeType.Element && name.equals(((ElementNode) child).getName())) {
                return (ElementNode) child;
            }
        }
        return null;
    }

    /**
     * The optional {@code <Error>} element holds the URL errors are reported to; an unusable URL
     * is logged and left out.
     */
    @Nullable
    static URI parseErrorUrl(@Nonnull final ElementNode actionableAdElementNode) {
        final ElementNode errorElementNode = findChild(actionableAdElementNode, ERROR_TAG);
        // A missing Error element and one without valid text both give null without an error,
        // because the error URL is optional.
        if (errorElementNode == null || !IvaParserUtils.isValidTextNode(errorElementNode.getTextNode())) {
            return null;
        }
        final String errorUrl = IvaParserUtils.getValue(errorElementNode);
        try {
            // java.net.URI also accepts relative references, so only text that breaks URI syntax,
            // such as text with spaces, is rejected and logged.
            return new URI(errorUrl);
        } catch (final URISyntaxException e) {
            DLog.warnf("IVA: ignoring malformed error URL %s", errorUrl);
            return null;
        }
    }

    /**
     * The optional {@code <Blocklist>} element lists, one child element each, the device type ids
     * the creative must not be shown on.
     */
    @Nullable
    static IvaVastBlockList parseBlocklist(@Nonnull final ElementNode actionableAdElementNode) {
        final ElementNode blocklistElementNode = findChild(actionableAdElementNode, BLOCKLIST_TAG);
        // Gives null when there is no Blocklist at all, but an empty list when the element exists
        // and has no usable entries.
        if (blocklistElementNode == null) {
            return null;
        }
        final List<String> deviceIds = new ArrayList<>();
        for (final Node child : blocklistElementNode.getChildren()) {
            // Text and other non-element children are skipped; child names are not checked, so any
            // element counts as an entry.
            if (child.getNodeType() == NodeType.Element) {
                final String deviceId = IvaParserUtils.getValue((ElementNode) child);
                // Entries whose value is empty are dropped; duplicates are kept as given.
                if (!deviceId.isEmpty()) {
                    deviceIds.add(deviceId);
                }
            }
        }
        return new IvaVastBlockList(deviceIds);
    }
}
