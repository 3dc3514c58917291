/*
 * Turns the raw text of an IVA VAST Extension into an IvaVastExtension, choosing the parser by the
 * ActionableAd element's version attribute. parse runs the shared content check and converts the
 * string into an XML document. It then locates the ActionableAd node through VastManifestDomParser
 * and hands it to parseElementNode, which dispatches on the version. Versions 1.0 and 2.0 go to
 * IvaVastActionableAdParser, and 4.0 goes to IvaV4VastActionableAdParser together with the
 * templated event tracker. getVersion and getTemplatizedTracker read the same attribute from an
 * already-extracted node, so a caller can fetch a v4 tracker without building the whole extension.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastTemplatizedTracker;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A parser for an IVA extension, which should contain an <ActionableAd> tag
 */
public class IvaExtensionUnifiedParser {

    public static final String VERSION_ATTRIBUTE = "version";
    private static final String ACTIONABLE_AD_TAG = "ActionableAd";

    public static final String V1 = "1.0";
    public static final String V2 = "2.0";
    public static final String V4 = "4.0";

    /**
     * Exact, case-sensitive match on the Extension type; a null type yields false because equals
     * is called on the literal.
     */
    public static final boolean isIvaExtension(@Nonnull final String type) {
        return "ava.amazon.com/actionable".equals(type);
    }

    /**
     * Parse the contents of the Extension element as an IvaVastExtension
     *
     * @param content the whole contents of the Extension element
     * @return a populated IvaVastExtension object
     */
    public static IvaVastExtension parse(@Nonnull final String content,  @Nonnull final TemplatedEventTracker templatedEventTracker)
            throws IvaVastException {

        // Empty content is handled by the shared helper before any XML conversion is attempted.
        IvaParserUtils.checkContentEmpty(content);

        final ElementNode actionableAdElementNode;

        // Any exception from converting the string or locating the ActionableAd element is
        // rethrown as NO_ACTIONABLE_AD, with the original exception attached as the cause.
        try {
            DLog.devf("IvaExtensionUnifiedParser: received  %s", content);
            actionableAdElementNode = VastManifestDomParser.parse(IvaParserUtils.convertXmlStringToXmlDocument(content), ACTIONABLE_AD_TAG);
        } catch (Exception e) {
            throw new IvaVastException(IVAErrorCode.NO_ACTIONABLE_AD, "NO_ACTIONABLE_AD",
                    String.format("Not able to parse <%s> XML tag in Extension content String: %s", ACTIONABLE_AD_TAG, e.getMessage()), null, e);
        }

        return parseElementNode(actionableAdElementNode, templatedEventTracker);

    }

    /**
     * Versions are compared as exact strings, for example "2.0" goes to the legacy parser, "4.0"
     * to the v4 parser, while "4" or "3.0" falls to the last branch and yields
     * INVALID_ACTIONABLE_AD naming that version. A missing attribute yields the same error code,
     * with the whole element stringified in the message instead.
     */
    public static IvaVastExtension parseElementNode(@Nonnull final ElementNode elementNode, final TemplatedEventTracker templatedEventTracker) throws IvaVastException {
        final String version = IvaParserUtils.getAttributeValue(elementNode.getAttributes(), VERSION_ATTRIBUTE);
        if (V2.equals(version) || V1.equals(version)) {
            // The templated event tracker is passed on only in the v4 branch; versions 1.0 and 2.0
            // ignore it.
            return new IvaVastExtension(IvaVastActionableAdParser.parse(elementNode));
        } else if (V4.equals(version)) {
            return new IvaVastExtension(IvaV4VastActionableAdParser.parse(elementNode, templatedEventTracker));
        } else if (version == null) {
            throw new IvaVastException(IVAErrorCode.INVALID_ACTIONABLE_AD, "INVALID_ACTIONABLE_AD",
                    String.format("Invalid <%s> XML tag found: %s.", ACTIONABLE_AD_TAG, IvaParserUtils.stringifyElementNode(elementNode)), null);
        } else {
            throw new IvaVastException(IVAErrorCode.INVALID_ACTIONABLE_AD, "INVALID_ACTIONABLE_AD",
                    String.format("Invalid <%s> version : %s.", ACTIONABLE_AD_TAG, version), null);
        }
    }

    /**
     * Gets templatized tracker in ActionableAd element.
     *
     * @param actionableAdElementNode  elementNode of the ActionableAd element
     * @return templatizedTracker
     */
    @Nullable
    public static IvaVastTemplatizedTracker getTemplatizedTracker(@Nonnull final ElementNode actionableAdElementNode) {
        // Any version other than "4.0", including a missing attribute, yields null rather than an
        // error.
        final String version = getVersion(actionableAdElementNode);
        if (V4.equals(version)) {
            return IvaV4VastActionableAdParser.getTemplatizedTracker(actionableAdElementNode);
        }
        return null;
    }

    /**
     * Gets the version of the ElementNode.
     *
     * @param actionableAdElementNode  elementNode of the ActionableAd element
     * @return version in String type
     */
    @Nullable
    public static String getVersion(@Nonnull final ElementNode actionableAdElementNode) {
        return IvaParserUtils.getAttributeValue(actionableAdElementNode.getAttributes(), VERSION_ATTRIBUTE);
    }
}
