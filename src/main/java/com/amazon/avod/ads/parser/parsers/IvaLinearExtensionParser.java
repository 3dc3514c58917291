/*
 * Parses an IVA Extension string into an IvaVastExtension using only the legacy ActionableAd
 * parser, with no version dispatch. After the shared content check, the string is converted to an
 * XML document and the ActionableAd node is extracted. The node must then pass the attribute check
 * against the single expected name "version" and have at least one child. Only then is it handed
 * to IvaVastActionableAdParser.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.parser.vast.IvaVastActionableAd;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A parser for an IVA extension, which should contain an <ActionableAd> tag
 */
public class IvaLinearExtensionParser {

    private static final List<String> EXPECTED_ATTRIBUTE_NAMES = Collections.singletonList("version");
    private static final String ACTIONABLE_AD_TAG = "ActionableAd";

    public static final boolean isIvaExtension(@Nonnull final String type) {
        return "ava.amazon.com/actionable".equals(type);
    }

    /**
     * Parse the contents of the Extension element as an IvaVastExtension
     *
     * @param content the whole contents of the Extension element
     * @return a populated IvaVastExtension object
     */
    public static IvaVastExtension parse(@Nonnull final String content) throws IvaVastException {

        IvaParserUtils.checkContentEmpty(content);

        final ElementNode actionableAdElementNode;

        try {
            // Any failure in conversion or lookup becomes NO_ACTIONABLE_AD; only the exception's
            // message is carried into the error text.
            actionableAdElementNode = VastManifestDomParser.parse(IvaParserUtils.convertXmlStringToXmlDocument(content), ACTIONABLE_AD_TAG);
        } catch (Exception e) {
            throw new IvaVastException(IVAErrorCode.NO_ACTIONABLE_AD, "NO_ACTIONABLE_AD",
                    String.format("Not able to parse <%s> XML tag in Extension content String: %s", ACTIONABLE_AD_TAG, e.getMessage()), null);
        }

        // An ActionableAd element that fails the attribute check, or one with no children such as
        // an empty <ActionableAd version="1.0"/>, is rejected as INVALID_ACTIONABLE_AD with the
        // element stringified.
        if (!IvaParserUtils.isValidAttributes(actionableAdElementNode.getAttributes(), Collections.emptyMap(), EXPECTED_ATTRIBUTE_NAMES)
                || actionableAdElementNode.getChildren().isEmpty()) {
            throw new IvaVastException(IVAErrorCode.INVALID_ACTIONABLE_AD, "INVALID_ACTIONABLE_AD",
                    String.format("Invalid <%s> XML tag found: %s.", ACTIONABLE_AD_TAG, IvaParserUtils.stringifyElementNode(actionableAdElementNode)), null);
        }

        final IvaVastActionableAd ivaVastActionableAd = IvaVastActionableAdParser.parse(actionableAdElementNode);

        return new IvaVastExtension(ivaVastActionableAd);
    }
}
