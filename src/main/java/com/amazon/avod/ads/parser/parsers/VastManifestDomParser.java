/*
 * Builds a generic element tree of names, attributes, trimmed text and children from the XML under
 * the current start tag, without recursion. parse keeps an explicit stack of open nodes, and
 * parseNode fills one node until it either meets a child start tag or reaches that node's closing
 * tag. A child it meets is attached and pushed above its parent, so the child is processed next.
 * parse then steps past each finished child's end tag to look for a following sibling, and stops
 * advancing at the end tag named initialParseName.
 */
package com.amazon.avod.ads.parser.parsers;

import com.amazon.avod.ads.api.AttributeData;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.ElementNodeData;
import com.amazon.avod.ads.api.TextNodeData;
import com.google.common.base.Preconditions;
import com.google.common.collect.Queues;

import java.io.IOException;
import java.util.Deque;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastManifestDomParser {

    // Non-recursive traversal, keeping the open nodes on an explicit stack.
    @Nonnull
    public static ElementNode parse(@Nonnull final XmlPullParser parser, @Nonnull final String initialParseName) throws IOException, XmlPullParserException {
        Preconditions.checkNotNull(parser, "parser");
        final Deque<ElementNodeData> stack = Queues.newArrayDeque();
        // The root takes its name from the current event, so the parser must be on the root's
        // start tag when parse is called.
        final ElementNodeData root = new ElementNodeData(parser.getName());
        stack.push(root);

        // Each pass resumes the node on top of the stack. Because parseNode pushes a parent back
        // beneath its child, the parent is popped again after the child's subtree is done, and
        // parsing continues past that child.
        while (!stack.isEmpty()) {
            final ElementNodeData node = stack.pop();
            parseNode(parser, node, stack);

            // Inside <A><B/><C/></A>, after </B> the nextTag call lands on <C>, which is attached
            // to A (on top of the stack) and pushed. After </C> it lands on </A>, so nothing is
            // pushed and A is popped next.
            if (parser.getEventType() == XmlPullParser.END_TAG && !initialParseName.equals(parser.getName())) {
                parser.nextTag();

                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    final ElementNodeData elementNode = new ElementNodeData(parser.getName());

                    if (!stack.isEmpty()) {
                        // The node on top of the stack is the nearest still-open ancestor, since
                        // each parent is pushed back beneath its child.
                        stack.peek().getChildren().add(elementNode);
                    }

                    stack.push(elementNode);
                }
            }
        }

        return root;
    }
    
    /**
     * Returns either with a child pushed on the stack (parser on that child's start tag) or with
     * the loop ended by ParserUtils.closingTagReached for parentNode's name.
     */
    private static void parseNode(@Nonnull final XmlPullParser parser, @Nonnull final ElementNodeData parentNode, @Nonnull final Deque<ElementNodeData> stack) throws IOException, XmlPullParserException {
        Preconditions.checkNotNull(parser, "parser");
        Preconditions.checkNotNull(parentNode, "parentNode");
        Preconditions.checkNotNull(stack, "stack");

        while (!ParserUtils.closingTagReached(parser, parentNode.getName())) {
            // attributes
            final int attributeCount = parser.getAttributeCount();
            for (int j = 0; j < attributeCount; j++) {
                final AttributeData attribute = new AttributeData(parser.getAttributeName(j), parser.getAttributeValue(j));
                parentNode.getAttributes().add(attribute);
            }

            // text
            parser.next();
            if (parser.getEventType() == XmlPullParser.TEXT) {
                // Text is kept only when the next tag closes this node, so text before a child
                // element is dropped. For example, <Duration> 00:00:15 </Duration> stores
                // "00:00:15".
                final String textValue = parser.getText().trim();
                parser.nextTag();
                if (parser.getEventType() == XmlPullParser.END_TAG) {
                    parentNode.setTextNode(new TextNodeData(textValue));
                }
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                final ElementNodeData elementNode = new ElementNodeData(parser.getName());
                parentNode.getChildren().add(elementNode);
                // The parent goes under the child so the child is popped first; break then hands
                // control back to parse.
                stack.push(parentNode);
                stack.push(elementNode);
                break;
            }
        }
    }
}
