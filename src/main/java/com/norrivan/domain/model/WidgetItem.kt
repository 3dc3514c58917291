/*
 * Abstract media item whose subclasses must supply a key, template name, mobile and tablet image
 * URLs, CTA text and a destination.
 */
package com.norrivan.domain.model

abstract class WidgetItem : MediaContentItem {
    abstract val key: String
    abstract override val id: String
    abstract val templateName: String
    abstract val mobileImageUrl: String
    abstract val tabletImageUrl: String
    abstract val ctaText: String
    abstract val destination: Destination
}
