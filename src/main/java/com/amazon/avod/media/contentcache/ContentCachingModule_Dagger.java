/*
 * Dagger module that binds the VideoCacheManager interface to the injected
 * PrioritizingVideoCacheManager, scoped as a singleton.
 */
package com.amazon.avod.media.contentcache;

import com.amazon.avod.media.contentcache.internal.PrioritizingVideoCacheManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ContentCachingModule_Dagger {
  @Provides
  @Singleton
  VideoCacheManager provideCacheManager(PrioritizingVideoCacheManager impl) {
    return impl;
  }
}
