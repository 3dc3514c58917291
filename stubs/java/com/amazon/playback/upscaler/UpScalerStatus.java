// Stand-in for the platform "Fovea" upscaler library (com.amazon.playback.upscaler), which is not served on
// Maven Central. Only the members the player calls are present.
package com.amazon.playback.upscaler;

/**
 * Status of the upscaler on this device.
 */
public enum UpScalerStatus {
    SUPPORTED_DSP,
    SUPPORTED_GPU,
    LIBRARY_LOAD_ERROR,
    CHIPSET_UNSUPPORTED,
    MODEL_FILE_NOT_FOUND,
    MODEL_FILE_ERROR_FOUND,
    LIBRARY_FILE_NOT_FOUND,
    POOR_PERFORMANCE_DISABLED
}
