/*
 * Static helpers for the IVA parsers, which read VAST Extension content as a tree of ElementNode
 * and TextNode objects. One helper rejects empty content and one opens a pull parser on the first
 * element of the XML text. Others check attributes against allowed names and values, read
 * attribute and text values with defaults, and write an element back as text for error messages.
 * None of them keeps state between calls.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.Attribute;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.Node;
import com.amazon.avod.ads.api.NodeType;
import com.amazon.avod.ads.api.TextNode;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helpers of the interactive video ad (IVA) parsers, which read the VAST Extension content as a
 * tree of {@link ElementNode}s.
 */
public final class IvaParserUtils {
    private IvaParserUtils() {
    }

    /**
     * @throws IvaVastException with {@link IVAErrorCode#NO_ACTIONABLE_AD} when the content is empty
     */
    public static void checkContentEmpty(@Nullable final String content) throws IvaVastException {
        // Null, "" and text made only of whitespace such as "  \n" all throw.
        // Strings.isNullOrEmpty runs first, so trim() is never called on null.
        if (Strings.isNullOrEmpty(content) || content.trim().isEmpty()) {
            throw new IvaVastException(IVAErrorCode.NO_ACTIONABLE_AD, "NO_ACTIONABLE_AD",
                    "The Extension content is empty.", null);
        }
    }

    /**
     * @return a pull parser over the XML text, standing on its first start tag
     */
    @Nonnull
    public static XmlPullParser convertXmlStringToXmlDocument(@Nonnull final String xml)
            throws XmlPullParserException, IOException {
        Preconditions.checkNotNull(xml, "xml");
        // A new factory and parser are made on every call, so callers do not share a parser.
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        final XmlPullParser parser = factory.newPullParser();
        // Trimming drops leading whitespace, so the text can begin directly with its XML
        // declaration or its first tag.
        parser.setInput(new StringReader(xml.trim()));
        int eventType = parser.getEventType();
        // Skips START_DOCUMENT and any text or other events before the first element. When the
        // document ends before any element, this throws instead of returning a parser that stands
        // on nothing.
        while (eventType != XmlPullParser.START_TAG) {
            if (eventType == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No element found in the XML text");
            }
            eventType = parser.next();
        }
        return parser;
    }

    /**
     * @return true when every attribute is one of the expected names and, for the names given in
     *         expectedValues, has the expected value
     */
    public static boolean isValidAttributes(@Nonnull final List<Attribute> attributes,
                                            @Nonnull final Map<String, String> expectedValues,
                                            @Nonnull final Collection<String> expectedNames) {
        Preconditions.checkNotNull(attributes, "attributes");
        Preconditions.checkNotNull(expectedValues, "expectedValues");
        Preconditions.checkNotNull(expectedNames, "expectedNames");
        // Fails on the first attribute whose name is not allowed, or whose value differs from a
        // required value. Names that are allowed but absent are not required, so an empty list is
        // always valid. Example: with names {type, id} and values {type: "x"}, [type="x", id="7"]
        // passes, [type="y"] fails, and [foo="1"] fails.
        for (final Attribute attribute : attributes) {
            if (!expectedNames.contains(attribute.getName())) {
                return false;
            }
            final String expectedValue = expectedValues.get(attribute.getName());
            // Names with no entry in expectedValues may have any value.
            if (expectedValue != null && !expectedValue.equals(attribute.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true for a text node with non-blank text
     */
    public static boolean isValidTextNode(@Nullable final TextNode textNode) {
        return textNode != null && textNode.getValue() != null && !textNode.getValue().trim().isEmpty();
    }

    /**
     * @return the value of the named attribute, or null when it is missing
     */
    @Nullable
    public static String getAttributeValue(@Nonnull final List<Attribute> attributes, @Nonnull final String name) {
        // Passes null as the default, so a missing attribute gives null.
        return getAttributeValue(attributes, name, null);
    }

    /**
     * @return the value of the named attribute, or the default when it is missing
     */
    @Nullable
    public static String getAttributeValue(@Nonnull final List<Attribute> attributes, @Nonnull final String name,
                                           @Nullable final String defaultValue) {
        Preconditions.checkNotNull(attributes, "attributes");
        Preconditions.checkNotNull(name, "name");
        // The first attribute with the name wins. Its value is returned even when it is null, so
        // the default applies only when no attribute has that name.
        for (final Attribute attribute : attributes) {
            if (name.equals(attribute.getName())) {
                return attribute.getValue();
            }
        }
        return defaultValue;
    }

    /**
     * @return the trimmed text of the element, empty when it has none
     */
    @Nonnull
    public static String getValue(@Nonnull final ElementNode elementNode) {
        Preconditions.checkNotNull(elementNode, "elementNode");
        final TextNode textNode = elementNode.getTextNode();
        // A missing text node and a null value both give "", so callers can test isEmpty() without
        // a null check.
        return textNode == null || textNode.getValue() == null ? "" : textNode.getValue().trim();
    }

    /**
     * @return the element written back as XML text, for error messages
     */
    @Nonnull
    public static String stringifyElementNode(@Nullable final ElementNode elementNode) {
        // A null element gives the four-character text "null", so the result can go straight into
        // a message.
        if (elementNode == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder();
        appendElement(sb, elementNode);
        return sb.toString();
    }

    /**
     * Writes the name, then each attribute as name="value", then the element's own text, then each
     * child in order, then the closing tag. Values and text are written as they are, without
     * escaping. Example: element A with attribute id="1", text "x" and an empty child B gives <A
     * id="1">x<B></B></A>.
     */
    private static void appendElement(@Nonnull final StringBuilder sb, @Nonnull final ElementNode elementNode) {
        sb.append('<').append(elementNode.getName());
        for (final Attribute attribute : elementNode.getAttributes()) {
            sb.append(' ').append(attribute.getName()).append("=\"").append(attribute.getValue()).append('"');
        }
        sb.append('>');
        final TextNode textNode = elementNode.getTextNode();
        if (textNode != null && textNode.getValue() != null) {
            sb.append(textNode.getValue());
        }
        for (final Node child : elementNode.getChildren()) {
            // Element children are written by recursion, so depth follows the tree; text children
            // add their value, and any other node type is left out.
            if (child.getNodeType() == NodeType.Element) {
                appendElement(sb, (ElementNode) child);
            } else if (child.getNodeType() == NodeType.Text) {
                sb.append(((TextNode) child).getValue());
            }
        }
        sb.append("</").append(elementNode.getName()).append('>');
    }
}
