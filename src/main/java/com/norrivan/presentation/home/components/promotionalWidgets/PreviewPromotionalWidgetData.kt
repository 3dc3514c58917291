/*
 * Holds one PromotionalWidget with every text field empty and an UNKNOWN destination that carries
 * no extra data.
 */
package com.norrivan.presentation.home.components.promotionalWidgets

import com.norrivan.domain.model.Destination
import com.norrivan.domain.model.DestinationContentType
import com.norrivan.domain.model.PromotionalWidget

/**
 * Preview data of the tablet promotional widget: an empty widget, as the home screen's own preview
 * (TabletPromotionalWidgetComposables) builds it.
 */
internal object PreviewPromotionalWidgetData {
    /**
     * The arguments are positional, so their order must follow PromotionalWidget's constructor;
     * null fills the destination's third parameter.
     */
    val promoWidget = PromotionalWidget(
        "",
        "",
        "",
        "",
        Destination(
            "",
            DestinationContentType.UNKNOWN,
            null
        ),
        "",
        "",
        "",
        "",
        ""
    )
}
