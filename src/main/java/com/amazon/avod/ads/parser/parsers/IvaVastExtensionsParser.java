/*
 * Picks the IVA extensions out of an ad's VAST Extension list by their type attribute and turns
 * the ActionableAd of the single one into an IvaVastExtension. parse allows at most one IVA
 * extension, requires an ActionableAd child in it and hands that child to
 * IvaExtensionUnifiedParser without a templated tracker. getFirstActionableAdNode is the lenient
 * lookup: it tolerates several IVA extensions and returns the first ActionableAd found.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.Extension;
import com.amazon.avod.ads.api.Node;
import com.amazon.avod.ads.api.NodeType;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Finds and parses the interactive (IVA) extension among the VAST Extensions of an ad.
 */
public final class IvaVastExtensionsParser {
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String ACTIONABLE_AD_TAG = "ActionableAd";

    private IvaVastExtensionsParser() {
    }

    /**
     * @return the parsed IVA extension, or null when the ad has none
     * @throws IvaVastException when there is more than one IVA extension, when the IVA extension
     *         has no ActionableAd, or when the ActionableAd is invalid
     */
    @Nullable
    public static IvaVastExtension parse(@Nonnull final List<Extension> extensions) throws IvaVastException {
        // Filtering is by type only, so three extensions of which two have an IVA type give a size
        // of 2 and throw below.
        final List<Extension> ivaExtensions = getIvaExtensions(extensions);
        if (ivaExtensions.isEmpty()) {
            return null;
        }
        if (ivaExtensions.size() > 1) {
            throw new IvaVastException(IVAErrorCode.TOO_MANY_IVA_V2_EXTENSIONS, "TOO_MANY_IVA_V2_EXTENSIONS",
                    String.format("Found %d IVA <Extension>s for one ad.", ivaExtensions.size()), null);
        }
        // Only direct children are searched; if one extension holds several ActionableAd elements,
        // the first is used.
        final ElementNode actionableAd = getActionableAdNode(ivaExtensions.get(0));
        if (actionableAd == null) {
            throw new IvaVastException(IVAErrorCode.NO_ACTIONABLE_AD, "NO_ACTIONABLE_AD",
                    String.format("No <%s> XML tag found in the IVA <Extension>.", ACTIONABLE_AD_TAG), null);
        }
        // No templated tracker is available on this path, so null is passed.
        return IvaExtensionUnifiedParser.parseElementNode(actionableAd, null);
    }

    /**
     * @return the ActionableAd element of the first IVA extension that has one, or null
     */
    @Nullable
    public static ElementNode getFirstActionableAdNode(@Nonnull final List<Extension> extensions) {
        // Unlike parse, several IVA extensions cause no error, and extensions without an
        // ActionableAd are skipped.
        for (final Extension extension : getIvaExtensions(extensions)) {
            final ElementNode actionableAd = getActionableAdNode(extension);
            if (actionableAd != null) {
                return actionableAd;
            }
        }
        return null;
    }

    @Nonnull
    private static List<Extension> getIvaExtensions(@Nonnull final List<Extension> extensions) {
        // Checked here so that both public entry points reject a null list with a
        // NullPointerException.
        Preconditions.checkNotNull(extensions, "extensions");
        final ImmutableList.Builder<Extension> ivaExtensions = ImmutableList.builder();
        for (final Extension extension : extensions) {
            // An extension without a type attribute gives null and is skipped.
            final String type = IvaParserUtils.getAttributeValue(extension.getAttributes(), TYPE_ATTRIBUTE);
            if (type != null && IvaExtensionUnifiedParser.isIvaExtension(type)) {
                ivaExtensions.add(extension);
            }
        }
        // The result is immutable and keeps the input order, so "first" in
        // getFirstActionableAdNode means first in the given list.
        return ivaExtensions.build();
    }

    @Nullable
    private static ElementNode getActionableAdNode(@Nonnull final ElementNode extension) {
        for (final Node child : extension.getChildren()) {
            if (child.getNodeType() == NodeType.Element && ACTIONABLE_AD_TAG.equals(((ElementNode) child).getName())) {
                return (ElementNode) child;
            }
        }
        return null;
    }
}
