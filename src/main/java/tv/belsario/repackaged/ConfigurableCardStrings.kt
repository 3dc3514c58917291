/*
 * Answers card text lookups by preferring values from card configurations in a global registry
 * over those of a wrapped LayoutSettings. Each override follows the same steps: fetch the
 * configuration registered for one UICardType, check that it is the expected configuration class
 * and that the field is non-null, then return that field, or else the property of the same name on
 * fallback. The registry is read on every call and nothing is cached, so a configuration
 * registered or replaced later takes effect on the next lookup. The same fallback is also passed
 * to the DelegatingUiConfig constructor.
 */
package tv.belsario.repackaged

import tv.belsario.api.uiConfig.cardConfig.UICardType
import tv.belsario.api.uiConfig.cardConfig.smartHelp.CastIntroductionCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.GuidedSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.MultiDeviceSmartInstallCardConfiguration
import tv.belsario.api.uiConfig.cardConfig.smartHelp.SmartInstallCardConfiguration

/**
 * Decorator for LayoutSettings that prefers the card-specific configurations
 * over the fallback settings.
 *
 * Priority: Card-specific → fallback
 */
internal class ConfigurableCardStrings(
    private val fallback: LayoutSettings
) : DelegatingUiConfig(fallback) {

    // ===== Smart Install fields =====

    override fun getSmartInstallConfirmLabel(): String {
            // With no configuration registered for SMART_INSTALL, control goes straight to the
            // fallback return below.
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.SMART_INSTALL)
            if (cardConfig != null) {
                // For example, a SmartInstallCardConfiguration with ctaText "Install" returns
                // "Install", and the fallback is never read; with a null ctaText, the fallback's
                // smartInstallConfirmLabel is used.
                val value = when {
                    // The Smart Install card's ctaText feeds smartInstallConfirmLabel. A configuration of
                    // another class registered under SMART_INSTALL, or a null ctaText, falls back.
                    cardConfig is SmartInstallCardConfiguration && cardConfig.ctaText != null -> cardConfig.ctaText
                    else -> fallback.smartInstallConfirmLabel
                }
                // If the chosen value is null, which can only come from the fallback branch, the
                // method falls through and reads the fallback a second time.
                if (value != null) return value
            }
            return fallback.smartInstallConfirmLabel
        }

    /**
     * Same lookup as the confirm label, but the result type is CharSequence, so a styled subtitle
     * can pass through unchanged.
     */
    override fun getSmartInstallSubtitle(): CharSequence {
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.SMART_INSTALL)
            if (cardConfig != null) {
                val value = when {
                    // The Smart Install card's subtitle feeds smartInstallSubtitle.
                    cardConfig is SmartInstallCardConfiguration && cardConfig.subtitle != null -> cardConfig.subtitle
                    else -> fallback.smartInstallSubtitle
                }
                if (value != null) return value
            }
            return fallback.smartInstallSubtitle
        }

    // ===== Guided Smart Install fields =====

    override fun getGuidedSmartInstallTitle(): String {
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.GUIDED_SMART_INSTALL)
            if (cardConfig != null) {
                val value = when {
                    // Guided Smart Install maps as follows: title → guidedSmartInstallTitle, subtitle →
                    // guidedSmartInstallSubtitle, ctaText → guidedSmartInstallConfirmLabel.
                    cardConfig is GuidedSmartInstallCardConfiguration && cardConfig.title != null -> cardConfig.title
                    else -> fallback.guidedSmartInstallTitle
                }
                if (value != null) return value
            }
            return fallback.guidedSmartInstallTitle
        }

    /**
     * Uses the GUIDED_SMART_INSTALL configuration, so a subtitle on the plain Smart Install card
     * never reaches this method.
     */
    override fun getGuidedSmartInstallSubtitle(): String {
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.GUIDED_SMART_INSTALL)
            if (cardConfig != null) {
                val value = when {
                    cardConfig is GuidedSmartInstallCardConfiguration && cardConfig.subtitle != null -> cardConfig.subtitle
                    else -> fallback.guidedSmartInstallSubtitle
                }
                if (value != null) return value
            }
            return fallback.guidedSmartInstallSubtitle
        }

    /**
     * A non-null ctaText on a configuration that is not GuidedSmartInstallCardConfiguration is
     * ignored, and the fallback label is returned.
     */
    override fun getGuidedSmartInstallConfirmLabel(): String {
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.GUIDED_SMART_INSTALL)
            if (cardConfig != null) {
                val value = when {
                    cardConfig is GuidedSmartInstallCardConfiguration && cardConfig.ctaText != null -> cardConfig.ctaText
                    else -> fallback.guidedSmartInstallConfirmLabel
                }
                if (value != null) return value
            }
            return fallback.guidedSmartInstallConfirmLabel
        }

    // ===== Cast Introduction fields =====

    override fun getCastIntroductionTitle(): String {
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.CAST_INTRODUCTION)
            if (cardConfig != null) {
                val value = when {
                    // Cast Introduction maps as follows: title → castIntroductionTitle, ctaText → castIntroductionConfirmLabel,
                    // subtitle → castIntroductionSubtitle.
                    cardConfig is CastIntroductionCardConfiguration && cardConfig.title != null -> cardConfig.title
                    else -> fallback.castIntroductionTitle
                }
                if (value != null) return value
            }
            return fallback.castIntroductionTitle
        }

    /**
     * Reads CAST_INTRODUCTION again on its own, so within one screen, title and label may come
     * from different registry states if the registry changes between calls.
     */
    override fun getCastIntroductionConfirmLabel(): String {
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.CAST_INTRODUCTION)
            if (cardConfig != null) {
                val value = when {
                    cardConfig is CastIntroductionCardConfiguration && cardConfig.ctaText != null -> cardConfig.ctaText
                    else -> fallback.castIntroductionConfirmLabel
                }
                if (value != null) return value
            }
            return fallback.castIntroductionConfirmLabel
        }

    /**
     * Returns the card subtitle as CharSequence without conversion; the fallback is used only when
     * the subtitle is null or the class does not match.
     */
    override fun getCastIntroductionSubtitle(): CharSequence {
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.CAST_INTRODUCTION)
            if (cardConfig != null) {
                val value = when {
                    cardConfig is CastIntroductionCardConfiguration && cardConfig.subtitle != null -> cardConfig.subtitle
                    else -> fallback.castIntroductionSubtitle
                }
                if (value != null) return value
            }
            return fallback.castIntroductionSubtitle
        }

    // ===== Multi-Device Smart Install fields =====

    override fun getMultiDeviceSmartInstallSubtitle(): CharSequence {
            // Reads the MULTI_DEVICE_SMART_INSTALL entry, which is separate from SMART_INSTALL, so
            // each card type can carry its own subtitle.
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.MULTI_DEVICE_SMART_INSTALL)
            if (cardConfig != null) {
                val value = when {
                    // Multi-Device Smart Install maps as follows: subtitle → multiDeviceSmartInstallSubtitle, title →
                    // multiDeviceSmartInstallTitle.
                    cardConfig is MultiDeviceSmartInstallCardConfiguration && cardConfig.subtitle != null -> cardConfig.subtitle
                    else -> fallback.multiDeviceSmartInstallSubtitle
                }
                if (value != null) return value
            }
            return fallback.multiDeviceSmartInstallSubtitle
        }

    /**
     * Unlike the other title getters, this one returns CharSequence, so callers needing a String
     * must convert it.
     */
    override fun getMultiDeviceSmartInstallTitle(): CharSequence {
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.MULTI_DEVICE_SMART_INSTALL)
            if (cardConfig != null) {
                val value = when {
                    cardConfig is MultiDeviceSmartInstallCardConfiguration && cardConfig.title != null -> cardConfig.title
                    else -> fallback.multiDeviceSmartInstallTitle
                }
                if (value != null) return value
            }
            return fallback.multiDeviceSmartInstallTitle
        }

    // ===== Smart Install title =====

    override fun getSmartInstallTitle(): String {
            // Like the confirm label and subtitle above, this reads SMART_INSTALL and accepts only
            // SmartInstallCardConfiguration, so all three Smart Install strings come from the same
            // registered object when one is present.
            val cardConfig = UiConfigRegistry.getUiConfiguration()
                .getConfiguration(UICardType.SMART_INSTALL)
            if (cardConfig != null) {
                val value = when {
                    // smartInstallTitle is taken from the Smart Install card's title, not from a card field
                    // of the same name.
                    cardConfig is SmartInstallCardConfiguration && cardConfig.title != null -> cardConfig.title
                    else -> fallback.smartInstallTitle
                }
                if (value != null) return value
            }
            return fallback.smartInstallTitle
        }
}
