/*
 * Binds AdPlanFactory to the injected AdManagerBasedAdPlanFactory. Each request gets a new
 * AdEnabledVideoPlayer made with the deprecated empty constructor.
 */
package com.amazon.avod.media.ads.internal;

import dagger.Module;
import dagger.Provides;

@Module
public class AdEnabledVideoModule_Dagger {

    @Provides
    @Deprecated
    AdEnabledVideoPlayer provideAdEnabledVideoPlayer() {
        return new AdEnabledVideoPlayer();
    }

    @Provides
    AdPlanFactory provideAdPlanFactory(AdManagerBasedAdPlanFactory adManagerBasedAdPlanFactory) {
        return adManagerBasedAdPlanFactory;
    }
}
