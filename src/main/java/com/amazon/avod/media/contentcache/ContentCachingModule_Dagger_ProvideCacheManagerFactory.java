/*
 * Dagger factory that supplies VideoCacheManager. get() takes a PrioritizingVideoCacheManager from
 * implProvider and passes it through the module's provideCacheManager, which returns that same
 * object. checkNotNullFromProvides throws if the module method ever yields null. The factory keeps
 * no instance itself: each get() asks implProvider again, so reuse depends on how implProvider is
 * scoped.
 */
package com.amazon.avod.media.contentcache;

import com.amazon.avod.media.contentcache.internal.PrioritizingVideoCacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentCachingModule_Dagger_ProvideCacheManagerFactory implements Factory<VideoCacheManager> {
  private final ContentCachingModule_Dagger module;

  private final Provider<PrioritizingVideoCacheManager> implProvider;

  public ContentCachingModule_Dagger_ProvideCacheManagerFactory(ContentCachingModule_Dagger module,
      Provider<PrioritizingVideoCacheManager> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public VideoCacheManager get() {
    return provideCacheManager(module, implProvider.get());
  }

  public static ContentCachingModule_Dagger_ProvideCacheManagerFactory create(ContentCachingModule_Dagger module,
      Provider<PrioritizingVideoCacheManager> implProvider) {
    return new ContentCachingModule_Dagger_ProvideCacheManagerFactory(module, implProvider);
  }

  public static VideoCacheManager provideCacheManager(ContentCachingModule_Dagger instance,
      PrioritizingVideoCacheManager impl) {
    // The static form lets callers run the module method with an explicit module instance and
    // implementation, without building a factory.
    return Preconditions.checkNotNullFromProvides(instance.provideCacheManager(impl));
  }
}
