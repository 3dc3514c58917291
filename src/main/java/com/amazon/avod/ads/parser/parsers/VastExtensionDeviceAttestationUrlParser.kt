/*
 * Collects the text of Origin elements nested under Origins elements of a VAST Extension node, in
 * two passes: first it gathers the children of every Origins child, then it keeps the text of each
 * Origin among them. On an exception it logs and returns null, otherwise a list that may be empty.
 */
package com.amazon.avod.ads.parser.parsers

import com.amazon.avod.ads.api.ElementNode
import com.amazon.avod.ads.api.Node
import com.amazon.avod.ads.api.NodeType
import com.amazon.avod.util.DLog
import javax.xml.parsers.ParserConfigurationException

/** Parser to extract device attestation origin URLs from a VAST extension */
class VastExtensionDeviceAttestationUrlParser {

    companion object {

        private const val Origins = "Origins"
        private const val Origin = "Origin"

        /**
         * Parses URLs of type <Origin>...</Origin> located as sub-nodes of <Origins>...</Origins> under root
         * node : the Extension node passed in
         * Example structure<Extension>
         *   <Value></Value>
         *   ...
         *   <Origins>
         *     <Origin>...</Origin>
         *   </Origins>
         * </Extension>
         */
        @JvmStatic
        fun parse(extension: ElementNode): List<String>? {
            return try {
                val urls = mutableListOf<String>()
                val originNodes = mutableListOf<Node>()

                // Children of several Origins elements are merged in document order; the nodeType
                // check runs before each cast.
                extension.children.forEach { child ->
                    if (child.nodeType == NodeType.Element && (child as ElementNode).name == Origins) {
                        originNodes.addAll(child.children)
                    }
                }
                originNodes.forEach { child ->
                    if (child.nodeType == NodeType.Element && (child as ElementNode).name == Origin) {
                        // An Origin element without a text node adds nothing rather than an empty
                        // string.
                        child.textNode?.value?.let { value -> urls.add(value) }
                    }
                }
                urls
            } catch (exception: ParserConfigurationException) {
                DLog.errorf("ParserConfigurationException Exception while parsing device attestation origin URLS : $exception")
                // Null tells callers that parsing failed, unlike an empty list.
                null
            } catch (exception: Exception) {
                DLog.errorf("Exception while parsing device attestation origin URLS : $exception")
                null
            }
        }
    }
}
