package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.Node;
import com.amazon.avod.ads.api.NodeType;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class used to parse the Extension of type ContentMetadata specifically and set the
 * extension attribute to the content Type e.g. <ContentType>Sports</ContentType>.
 */
public class VastExtensionContentTypeParser {
    private static final String CONTENTMETADATA = "ContentMetadata";
    private static final String CONTENTTYPE = "ContentType";

    /**
     * Parses and returns string object of the ContentType of extension.
     * 
     * Precondition: NONE.
     * 
     */
    @Nullable
    public static String parse(@Nonnull final ElementNode extension) {
        Preconditions.checkNotNull(extension, "extension");
        final List<Node> contentTypeBlock = new ArrayList<Node>();

        // ContentMetadata node traversed to corresponding children
        for (final Node node : extension.getChildren()) {
            // Text and other non-element children are skipped.
            if (!NodeType.Element.equals(node.getNodeType())) {
                continue;
            }
            final ElementNode elementNode = (ElementNode) node;
            if (CONTENTMETADATA.equals(elementNode.getName())) {
                contentTypeBlock.addAll(elementNode.getChildren());
                // Only the first ContentMetadata element is used. Any later ones are ignored.
                break;
            }
        }

        // Checks if the Element is ContentType and extracts value
        for (final Node node : contentTypeBlock) {
            if (!NodeType.Element.equals(node.getNodeType())) {
                continue;
            }
            final ElementNode elementIsContentType = (ElementNode) node;
            // The first ContentType decides the result. If it has no text, null is returned
            // without checking later ContentType elements.
            if (CONTENTTYPE.equals(elementIsContentType.getName())) {
                if (null != elementIsContentType.getTextNode()) {
                    return elementIsContentType.getTextNode().getValue();
                }
                break;
            }
        }
        // Reached when there is no ContentMetadata, no ContentType, or no text.
        return null;
    }
}
