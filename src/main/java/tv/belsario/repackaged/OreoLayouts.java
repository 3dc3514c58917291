/*
 * Wraps default layout settings, passed to the parent. When the device runs API level 26, five
 * card kinds get the INTERSTITIAL layout. On any other level, each of those getters defers to the
 * parent.
 */
package tv.belsario.repackaged;

import android.os.Build;

import tv.belsario.api.LayoutsConfig;

/**
 * UI configuration that uses INTERSTITIAL card layout for android oreo
 *
 */
public class  OreoLayouts extends DelegatingUiConfig {

    public OreoLayouts(final LayoutSettings defaults) {
        super(defaults);
    }

    private boolean isAndroidOreo() {
        // This is an exact match, so only API 26 qualifies. API 27 and higher fall through to the
        // parent's layouts.
        return Build.VERSION.SDK_INT == 26;
    }

    @Override
    public LayoutsConfig.CardLayout getCastIntroductionCardLayout() {
        if (isAndroidOreo()) {
            return LayoutsConfig.CardLayout.INTERSTITIAL;
        }
        return super.getCastIntroductionCardLayout();
    }

    @Override
    public LayoutsConfig.CardLayout getFindingCardLayout() {
        if (isAndroidOreo()) {
            return LayoutsConfig.CardLayout.INTERSTITIAL;
        }
        return super.getFindingCardLayout();
    }

    @Override
    public LayoutsConfig.CardLayout getCastIconCardLayout() {
        if (isAndroidOreo()) {
            return LayoutsConfig.CardLayout.INTERSTITIAL;
        }
        return super.getCastIconCardLayout();
    }

    @Override
    public LayoutsConfig.CardLayout getSmartPlayCardLayout() {
        if (isAndroidOreo()) {
            return LayoutsConfig.CardLayout.INTERSTITIAL;
        }
        return super.getSmartPlayCardLayout();
    }

    @Override
    public LayoutsConfig.CardLayout getSmartInstallCardLayout() {
        if (isAndroidOreo()) {
            return LayoutsConfig.CardLayout.INTERSTITIAL;
        }
        return super.getSmartInstallCardLayout();
    }
}
