/*
 * Abstracts app storage: directories for general, globally shared and license files, free-space
 * queries with an optional target, and requests to reserve bytes at a location.
 */
package com.amazon.avod.media.framework.platform;

import java.io.File;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

public interface FileSystem {

  File getFilesDir();

  File getGlobalSharedFileDir();

  File getLicenseStoreRootDir();

  long getRemainingDiskSpaceInBytes();

  long getRemainingDiskSpaceInBytes(File targetPath);

  boolean requestStorage(@Nonnegative long bytes, @Nonnull File location);
}
