/*
 * Defines how the media layer's dependency graph obtains each of its services, evaluators,
 * licensing services and presentation factories. Each @Provides method does one of four things:
 * constructs an object, reads a static instance, pulls a value out of MediaSystemSharedContext, or
 * exposes an injected concrete class under an interface. Methods marked @Singleton are called at
 * most once per component, and their result is reused; the other methods run on every request. The
 * @IntoSet methods add members to multibound sets instead of defining a single binding for their
 * return type.
 */
package com.amazon.avod.media.guice;

import android.content.Context;

import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.playready.PlayReadyLicensingService;
import com.amazon.avod.drm.widevine.WidevineLicensingService;
import com.amazon.avod.media.ads.internal.AdEnabledVideoModule_Dagger;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.platform.AndroidPlatform;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.platform.power.AndroidLockFactory;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.FirstMatchVideoPresentationFactory;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.android.AndroidVideoPresentationFactory;
import com.amazon.avod.media.playback.image.ImageVideoPresentationFactory;
import com.amazon.avod.media.playback.support.CachingPlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.ConfigurablePlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.profiling.PerfTracerMediaProfiler;
import com.amazon.avod.media.service.AVODContentUrlFetcher;
import com.amazon.avod.media.service.PlayReadyAvodLicensingService;
import com.amazon.avod.media.service.WidevineAvodLicensingService;
import com.amazon.avod.media.service.playbackoptimizationservice.DefaultHeuristicsConfigurationSynchronizer;
import com.amazon.avod.playback.config.PlayerLifecycleConfig;
import com.amazon.avod.playback.session.AdEnabledVideoPresentationFactory;

import dagger.Provides;
import dagger.multibindings.IntoSet;

import java.util.concurrent.ExecutorService;

import javax.inject.Singleton;

/**
 * Including the ad-enabled video module makes its bindings part of any component that installs
 * this module, so they need not be repeated here.
 */
@dagger.Module(includes = AdEnabledVideoModule_Dagger.class)
public class MediaModule_Dagger {

    @Provides
    @Singleton
    MediaProfiler provideMediaProfiler() {
        return new PerfTracerMediaProfiler();
    }
    
    /**
     * RendererSchemeController must itself be obtainable from the graph; it is handed straight to
     * the evaluator's constructor.
     */
    @Provides
    @Singleton
    ConfigurablePlaybackSupportEvaluator
    provideConfigurablePlaybackSupportEvaluator(final RendererSchemeController rendererSchemeController) {
        return new ConfigurablePlaybackSupportEvaluator(rendererSchemeController);
    }
    
    /**
     * The PlaybackSupportEvaluator key is served by a static accessor and does not go through the
     * ConfigurablePlaybackSupportEvaluator binding above, so injecting the interface and injecting
     * the configurable class are resolved separately.
     */
    @Provides
    @Singleton
    PlaybackSupportEvaluator providePlaybackSupportEvaluator() {
        return CachingPlaybackSupportEvaluator.getInstance();
    }
    
    /**
     * Comes from a static accessor with no parameters, so the graph supplies none of the download
     * service's dependencies.
     */
    @Provides
    @Singleton
    DownloadService provideDownloadService() {
        return PrioritizingDownloadService.getInstance();
    }
    
    /**
     * Unscoped, so each request asks the shared context again; whether callers share one executor
     * depends on MediaSystemSharedContext.
     */
    @Provides
    ExecutorService provideExecutorService(final MediaSystemSharedContext mediaSystemSharedContext) {
        return mediaSystemSharedContext.getExecutorService();
    }

    /**
     * Unscoped like the executor; the Context is re-read from the shared context on every request.
     */
    @Provides
    Context provideAppContext(final MediaSystemSharedContext mediaSystemSharedContext) {
        return mediaSystemSharedContext.getAppContext();
    }
    
    /**
     * The scope only keeps the component from calling the static accessor more than once.
     */
    @Provides
    @Singleton
    PlayerLifecycleConfig providePlayerLifecycleConfig() {
        return PlayerLifecycleConfig.getInstance();
    }
    
    /**
     * Contributes the synchronizer to the Set<MediaComponent> multibinding rather than binding
     * MediaComponent itself, so other modules can add members to the same set.
     */
    @Provides
    @IntoSet
    MediaComponent getHeuristicsConfigurationSynchronizerAsMediaComponent(final DefaultHeuristicsConfigurationSynchronizer defaultHeuristicsConfigurationSynchronizer) {
        return defaultHeuristicsConfigurationSynchronizer;
    }
    
    /**
     * This is one of three contributions to Set<VideoPresentationFactory> in this module; the
     * Android and image factories below are the other two.
     */
    @Provides
    @IntoSet
    VideoPresentationFactory provideAdEnabledVideoPresentationFactory(final AdEnabledVideoPresentationFactory adEnabledVideoPresentationFactory) {
        return adEnabledVideoPresentationFactory;
    }
    
    @Provides
    @IntoSet
    VideoPresentationFactory provideAndroidVideoPresentationFactory(final AndroidVideoPresentationFactory androidVideoPresentationFactory) {
        return androidVideoPresentationFactory;
    }
    
    /**
     * Unscoped interface binding; whether fetchers are reused depends on how AVODContentUrlFetcher
     * itself is bound.
     */
    @Provides
    ContentUrlFetcher provideContentUrlFetcher(final AVODContentUrlFetcher contentUrlFetcher) {
        return contentUrlFetcher;
    }
    
    /**
     * Returning AndroidPlatform as FileSystem requires AndroidPlatform to implement FileSystem;
     * the binding is unscoped.
     */
    @Provides
    FileSystem provideFileSystem(final AndroidPlatform androidPlatform) {
        return androidPlatform;
    }
    
    @Provides
    @IntoSet
    VideoPresentationFactory provideImageVideoPresentationFactory(final ImageVideoPresentationFactory imageVideoPresentationFactory) {
        return imageVideoPresentationFactory;
    }
    
    /**
     * Scoping the interface binding gives every PlayReadyLicensingService request in a component
     * one cached instance, even if the concrete class is unscoped.
     */
    @Provides
    @Singleton
    PlayReadyLicensingService providePlayReadyLicensingService(final PlayReadyAvodLicensingService playReadyLicensingService) {
        return playReadyLicensingService;
    }
    
    /**
     * Unscoped, so the lock factory's reuse follows AndroidLockFactory's own binding.
     */
    @Provides
    PowerManagementLockFactory providePowerManagementLockFactory(final AndroidLockFactory androidLockFactory) {
        return androidLockFactory;
    }
    
    @Provides
    VideoPresentationFactory provideVideoPresentationFactory(final FirstMatchVideoPresentationFactory firstMatchVideoPresentationFactory) {
        return firstMatchVideoPresentationFactory;
    }
    
    /**
     * Same arrangement as PlayReady: one cached WidevineLicensingService per component.
     */
    @Provides
    @Singleton
    WidevineLicensingService provideWidevineLicensingService(final WidevineAvodLicensingService widevineAvodLicensingService) {
        return widevineAvodLicensingService;
    }
}
