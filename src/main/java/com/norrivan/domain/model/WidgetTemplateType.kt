/*
 * Maps each widget template kind to its string identifier, with UNKNOWN as the fallback when a
 * string matches no entry.
 */
package com.norrivan.domain.model

enum class WidgetTemplateType(val value: String) {
    PROMOTIONAL_WIDGET("promotional_widget"),
    PROMOTIONAL_TEMPLATE_V2("promotional_template_v2"),
    BANNER_WIDGET("promotional_banner"),
    COLLECTION_CAROUSEL_V3("collection_carousel_v3"),
    UNKNOWN("unknown");
}
