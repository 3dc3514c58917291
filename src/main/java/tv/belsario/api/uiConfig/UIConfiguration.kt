/*
 * Holds one card configuration per card type, kept in insertion order by the LinkedHashMap.
 */
package tv.belsario.api.uiConfig

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration
import tv.belsario.api.uiConfig.cardConfig.UICardType

class UIConfiguration {
    /**
     * Replacing an entry keeps the type's original position in the iteration order.
     */
    private val cardConfigurations: MutableMap<UICardType, CardConfiguration> = LinkedHashMap()

    fun getConfiguration(cardType: UICardType): CardConfiguration? {
        return cardConfigurations[cardType]
    }

    fun removeCardConfiguration(cardType: UICardType) {
        // Removing a type with no entry does nothing.
        if (cardConfigurations.containsKey(cardType)) cardConfigurations.remove(cardType)
    }

    fun setCardConfiguration(cardConfiguration: CardConfiguration, forCardType: UICardType) {
        cardConfigurations[forCardType] = cardConfiguration
    }
}
