package tv.belsario.api.uiConfig.cardConfig.smartHelp

import tv.belsario.api.uiConfig.cardConfig.CardConfiguration

/**
 * A class that provide custom configuration options for
 * the Smart Install card
 */
class GuidedSmartInstallCardConfiguration : CardConfiguration()
