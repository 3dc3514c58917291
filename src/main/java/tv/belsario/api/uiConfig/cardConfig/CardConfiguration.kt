package tv.belsario.api.uiConfig.cardConfig

/**
 * A class representing the card configuration
 */
open class CardConfiguration {

    /**
     * The public title parameter
     */
    var title: String? = null
    /**
     * The public subtitle parameter
     */
    var subtitle: String? = null

    /**
     * The public ctaText parameter
     */
    var ctaText: String? = null
}
