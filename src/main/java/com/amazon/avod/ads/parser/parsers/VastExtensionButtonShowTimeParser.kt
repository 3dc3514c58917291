package com.amazon.avod.ads.parser.parsers

import com.amazon.avod.ads.api.ElementNode
import com.amazon.avod.ads.api.NodeType
import com.google.common.base.Preconditions

import kotlin.jvm.JvmStatic

/**
 * Gets the Button Show time offset in milliseconds from an [ElementNode] containing the VAST extension element,
 * read from its direct child element named ButtonShowTimeMs (name compared ignoring case).
 */
object VastExtensionButtonShowTimeParser {

    /**
     * Parses [extension] element and returns the button show time in milli second
     */
    @JvmStatic
    fun parse(extension: ElementNode) : Long? {
        // Java callers of this @JvmStatic method can still pass null despite the non-null type.
        Preconditions.checkNotNull(extension, "extension")

        // Only the first matching child with text counts. Non-numeric or overflowing text gives
        // null instead of trying later matches: "1500" gives 1500, and "1.5s" gives null.
        val buttonShowTimeMs = extension.children
                .asSequence()
                .filter { node -> node.nodeType == NodeType.Element }
                .map { node -> (node as ElementNode) }
                .filter { elementNode -> BUTTON_SHOW_TIME.equals(elementNode.name, true) }
                .filter { elementNode -> elementNode.textNode != null && elementNode.textNode?.value != null }
                .map { elementNode -> elementNode.textNode?.value?.toLongOrNull() }
                .firstOrNull()

        return buttonShowTimeMs
    }

    // Private Section

    private val BUTTON_SHOW_TIME = "ButtonShowTimeMs"
}
