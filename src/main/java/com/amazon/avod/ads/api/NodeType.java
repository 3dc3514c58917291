package com.amazon.avod.ads.api;

/**
 * Nodes within the XML tree, categorized by their relevant data.
 */
public enum NodeType {
    /** A text node represents the data between an opening and closing XML tag. The data
     * is simply wrapped between tags.
     */
    Text,

    /** An attribute node represents data associated with an XML tag as an (attribute=value) pair. */
    Attribute,

    /** An element node represents the entire data structure associated with an XML tag or element. */
    Element,
}
