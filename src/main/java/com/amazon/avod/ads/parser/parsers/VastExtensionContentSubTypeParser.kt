/*
 * Reads the content sub type from a VAST extension by looking two levels down: first a
 * ContentMetadata child element, then its ContentSubType child. At both levels non-element nodes
 * are skipped and the first match wins.
 */
package com.amazon.avod.ads.parser.parsers

import com.amazon.avod.ads.api.ElementNode
import com.amazon.avod.ads.api.NodeType

import kotlin.jvm.JvmStatic

/**
 * Utility class to parse the content sub type
 */
object VastExtensionContentSubTypeParser {

    /**
     * Parses [extension] element and returns the content sub type
     */
    @JvmStatic
    fun parse(extension: ElementNode?) : String? {
        // A null extension throws IllegalStateException with this message; otherwise extension is
        // smart-cast to non-null below.
        checkNotNull(extension, { "extension parameter cannot be null" })

        // Names match case-sensitively; a missing ContentMetadata, missing ContentSubType or
        // absent text node yields null.
        return extension.children
                .asSequence()
                .filter { node -> node.nodeType == NodeType.Element }
                .map { node -> (node as ElementNode) }
                .firstOrNull { elementNode -> elementNode.name == CONTENTMETADATA }
                ?.children
                ?.filter { node -> node.nodeType == NodeType.Element }
                ?.map { node -> (node as ElementNode) }
                ?.firstOrNull { elementNode -> elementNode.name == "ContentSubType" }
                ?.textNode?.value
    }

    // Private Section

    private const val CONTENTMETADATA = "ContentMetadata"
}
