package com.amazon.avod.acos;

import com.google.common.base.Optional;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Interface to get information about secondary storage, (like external SDCard)on an android device.
 */
public interface SecondaryStorageUtils {
    /** Id for external sdcard storage */
    String EXTERNAL_SDCARD_STORAGE = "EXTERNAL_SDCARD_STORAGE";

    /** Id for secondary storage */
    String SECONDARY_STORAGE = "SECONDARY_STORAGE";

    /**
     * Return true if the device has a dedicated SDCard slot event though we may not have permission to read it.
     *
     * @return true if SDCard slot is present (maybe empty). False if phone has only built in storage
     */
    boolean isSDCardSlotPresent();

    /**
     * Notify the helper class the SD Card may have been mounted and we should
     * check again if an SD card is available.
     */
    void onSDCardMounted();

    /**
     * Provides a local location if the device does support having an
     * SDCard.
     * Only makes sense to call this if {@link #isSDCardSlotPresent()} is set to true
     *
     * @return The File, or absent if not available.
     */
    @Nonnull
    Optional<File> getExternalStoragePath();

    /**
     * Provides a local location if the device does support having an
     * SDCard, and the SDCard is writable
     * Only makes sense to call this if {@link #isSDCardSlotPresent()} is set to true
     *
     * @return The File, or absent if not available.
     */
    @Nonnull
    Optional<File> getExternalStoragePathIfWritable();

    /**
     * @return The writable location on the external storage for user requested downloads, or absent
     * if not available.
     */
    @Nonnull
    Optional<File> getExternalPathForUserDownload();

    /**
     * @return The writable location on the external storage for playback requested downloads, or absent
     * if not available.
     */
    @Nonnull
    Optional<File> getExternalPathForPlaybackDownload();
}
