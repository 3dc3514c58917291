/*
 * Holds the three classifier settings as server keys on one shared INSTANCE. Each getter reads its
 * ConfigurationValue on every call.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.dash.quality.heuristic.ClassifierType;
import com.amazon.avod.media.framework.config.MediaConfigBase;

import javax.annotation.Nonnull;

/**
 * Server settings of the network classifier that continuous optimization uses: the classifier
 * type, the number of samples in its window and the smoothing factor (alpha) of its input.
 */
public class ClassifierConfig extends MediaConfigBase {

    /**
     * The singleton instance of this class.
     */
    public static final ClassifierConfig INSTANCE = new ClassifierConfig();

    /**
     * The enum class lets the configured string be turned into a ClassifierType, and
     * NEAREST_NEIGHBOUR is the default.
     */
    private final ConfigurationValue<ClassifierType> mClassifierType =
            newEnumConfigValue("classifier_type", ClassifierType.NEAREST_NEIGHBOUR, ClassifierType.class);
    /**
     * Defaults to a window of 10 samples, alongside an alpha of 0.5 below.
     */
    private final ConfigurationValue<Integer> mWindowSize = newIntConfigValue("classifier_windowSize", 10);
    private final ConfigurationValue<Float> mClassifierAlpha = newFloatConfigValue("classifier_alpha", 0.5f);

    /**
     * Private so INSTANCE stays the only object and each key is created once.
     */
    private ClassifierConfig() {
    }

    @Nonnull
    public ClassifierType getClassifierType() {
        return mClassifierType.getValue();
    }

    public int getWindowSize() {
        return mWindowSize.getValue();
    }

    public float getClassifierAlpha() {
        return mClassifierAlpha.getValue();
    }
}
