package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

/**
 * Confidence evaluator is used to track the success of chunked downloads
 */
@Deprecated
class ConfidenceEvaluator {
    // Minimum confidence that is used in heuristics processing
    private final float mMinConfidence;

    // Maximum confidence that is used in heuristics processing
    private final float mMaxConfidence;

    // Confidence step in its increase
    private final float mConfidenceStep;

    // current confidence
    private float mConfidence;


    ConfidenceEvaluator() {
        this(ShortBufferHeuristicsConfig.getInstance());
    }

    ConfidenceEvaluator(final ShortBufferHeuristicsConfig config) {
        mMinConfidence = config.getMinConfidence();
        mMaxConfidence = config.getMaxConfidence();
        mConfidenceStep = config.getConfidenceStep();

        mConfidence = config.getStartConfidence();
    }

    /**
     * Each success raises confidence by one step, capped at the maximum; with step 0.1, 0.5
     * becomes 0.6. The start value is used as given and is not clamped to the min/max range.
     */
    void downloadSuccess() {
        mConfidence = Math.min(mMaxConfidence, mConfidence + mConfidenceStep);
    }

    /**
     * A single failure drops confidence straight to the minimum instead of stepping down.
     */
    void downloadFailure() {
        mConfidence = mMinConfidence;
    }

    float getConfidence() {
        return mConfidence;
    }
}
