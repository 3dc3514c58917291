/*
 * Implements secondary storage for a device treated as having no SD card slot. The slot check
 * returns false, mount notifications are ignored, and every path lookup returns absent, so callers
 * fall back to internal storage paths.
 */
package com.amazon.avod.acos;

import com.google.common.base.Optional;

import java.io.File;

import javax.annotation.Nonnull;

public class NoOpSDCardStorageUtils implements SecondaryStorageUtils {

    /** {@inheritDoc} */
    @Override
    public boolean isSDCardSlotPresent() { return false; }

    /** {@inheritDoc} */
    @Override
    public void onSDCardMounted() {
    }

    /** {@inheritDoc} */
    @Nonnull
    @Override
    public Optional<File> getExternalStoragePath() { return Optional.absent(); }

    /** {@inheritDoc} */
    @Nonnull
    @Override
    public Optional<File> getExternalStoragePathIfWritable() { return Optional.absent(); }

    /** {@inheritDoc} */
    @Nonnull
    @Override
    public Optional<File> getExternalPathForUserDownload() { return Optional.absent(); }

    /** {@inheritDoc} */
    @Nonnull
    @Override
    public Optional<File> getExternalPathForPlaybackDownload() { return Optional.absent(); }
}
