/*
 * Holds a fixed set of int counters and one low-performance flag that the renderer sets one at a
 * time through paired getters and setters, plus a copy constructor that takes a field-for-field
 * snapshot. The class does no arithmetic of its own: averages, worst values and totals are
 * whatever the caller last stored. Per-interval counts and their Total counterparts are separate
 * fields, so setting one never changes the other.
 */
package com.amazon.avod.media.playback.support;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The renderer's performance counters (frames decoded, rendered and dropped, times and CPU load),
 * updated while it renders and copied into {@link RendererPerformanceData} snapshots.
 */
public class MutableRendererPerformanceData {
    /**
     * Units aren't fixed here; each field holds exactly the int last passed to its setter.
     */
    private int mAverageDecodeTime;
    private int mAverageRenderTime;
    private int mCodecDropNum;
    private int mCodecErrorsNum;
    private int mCodecTimeNum;
    private int mCpuLoad;
    private int mDecodedNum;
    private int mFrequency;
    private int mJitterNum;
    private int mLastTime;
    private int mMaxFrequency;
    private int mRenderDropNum;
    private int mRenderNum;
    private int mRenderTimeNum;
    private int mSourceDropNum;
    private int mSourceTimeNum;
    private int mTotalCPULoad;
    private int mTotalCodecDropNum;
    private int mTotalDecodedNum;
    private int mTotalPlaybackDuration;
    private int mTotalRenderDropNum;
    private int mTotalRenderNum;
    private int mTotalSourceDropNum;
    private int mWorstDecodeTime;
    private int mWorstRenderTime;
    /**
     * Stays as set until changed; nothing here clears it.
     */
    private boolean mIsLowPerformanceDetected;

    /**
     * Every counter starts at 0 and the flag at false.
     */
    public MutableRendererPerformanceData() {
    }

    /**
     * Copies every counter of the other instance.
     */
    public MutableRendererPerformanceData(@Nonnull final MutableRendererPerformanceData other) {
        // A null source fails at once, before any field is copied.
        Preconditions.checkNotNull(other, "other");
        // Copies every field one by one; a field added to the class must also be copied here, or
        // the copy keeps 0 or false for it. Later changes to either instance don't reach the
        // other, since all fields are primitives.
        mAverageDecodeTime = other.mAverageDecodeTime;
        mAverageRenderTime = other.mAverageRenderTime;
        mCodecDropNum = other.mCodecDropNum;
        mCodecErrorsNum = other.mCodecErrorsNum;
        mCodecTimeNum = other.mCodecTimeNum;
        mCpuLoad = other.mCpuLoad;
        mDecodedNum = other.mDecodedNum;
        mFrequency = other.mFrequency;
        mJitterNum = other.mJitterNum;
        mLastTime = other.mLastTime;
        mMaxFrequency = other.mMaxFrequency;
        mRenderDropNum = other.mRenderDropNum;
        mRenderNum = other.mRenderNum;
        mRenderTimeNum = other.mRenderTimeNum;
        mSourceDropNum = other.mSourceDropNum;
        mSourceTimeNum = other.mSourceTimeNum;
        mTotalCPULoad = other.mTotalCPULoad;
        mTotalCodecDropNum = other.mTotalCodecDropNum;
        mTotalDecodedNum = other.mTotalDecodedNum;
        mTotalPlaybackDuration = other.mTotalPlaybackDuration;
        mTotalRenderDropNum = other.mTotalRenderDropNum;
        mTotalRenderNum = other.mTotalRenderNum;
        mTotalSourceDropNum = other.mTotalSourceDropNum;
        mWorstDecodeTime = other.mWorstDecodeTime;
        mWorstRenderTime = other.mWorstRenderTime;
        mIsLowPerformanceDetected = other.mIsLowPerformanceDetected;
    }

    public int getAverageDecodeTime() {
        return mAverageDecodeTime;
    }

    public void setAverageDecodeTime(final int value) {
        // Stores the value as given; no averaging happens here.
        mAverageDecodeTime = value;
    }

    public int getAverageRenderTime() {
        return mAverageRenderTime;
    }

    public void setAverageRenderTime(final int value) {
        mAverageRenderTime = value;
    }

    public int getCodecDropNum() {
        return mCodecDropNum;
    }

    public void setCodecDropNum(final int value) {
        mCodecDropNum = value;
    }

    public int getCodecErrorsNum() {
        return mCodecErrorsNum;
    }

    public void setCodecErrorsNum(final int value) {
        // Overwrites the count; counting errors is left to the caller.
        mCodecErrorsNum = value;
    }

    public int getCodecTimeNum() {
        return mCodecTimeNum;
    }

    public void setCodecTimeNum(final int value) {
        mCodecTimeNum = value;
    }

    public int getCpuLoad() {
        return mCpuLoad;
    }

    public void setCpuLoad(final int value) {
        // Any int is accepted, with no range check.
        mCpuLoad = value;
    }

    public int getDecodedNum() {
        return mDecodedNum;
    }

    public void setDecodedNum(final int value) {
        // Setting the per-interval count leaves the running total untouched; callers update each
        // one separately.
        mDecodedNum = value;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setFrequency(final int value) {
        mFrequency = value;
    }

    public int getJitterNum() {
        return mJitterNum;
    }

    public void setJitterNum(final int value) {
        mJitterNum = value;
    }

    public int getLastTime() {
        return mLastTime;
    }

    public void setLastTime(final int value) {
        mLastTime = value;
    }

    public int getMaxFrequency() {
        return mMaxFrequency;
    }

    public void setMaxFrequency(final int value) {
        // Stored independently of setFrequency; nothing keeps it at or above the current
        // frequency.
        mMaxFrequency = value;
    }

    public int getRenderDropNum() {
        return mRenderDropNum;
    }

    public void setRenderDropNum(final int value) {
        mRenderDropNum = value;
    }

    public int getRenderNum() {
        return mRenderNum;
    }

    public void setRenderNum(final int value) {
        mRenderNum = value;
    }

    public int getRenderTimeNum() {
        return mRenderTimeNum;
    }

    public void setRenderTimeNum(final int value) {
        mRenderTimeNum = value;
    }

    public int getSourceDropNum() {
        return mSourceDropNum;
    }

    public void setSourceDropNum(final int value) {
        mSourceDropNum = value;
    }

    public int getSourceTimeNum() {
        return mSourceTimeNum;
    }

    public void setSourceTimeNum(final int value) {
        mSourceTimeNum = value;
    }

    public int getTotalCPULoad() {
        return mTotalCPULoad;
    }

    public void setTotalCPULoad(final int value) {
        mTotalCPULoad = value;
    }

    public int getTotalCodecDropNum() {
        return mTotalCodecDropNum;
    }

    public void setTotalCodecDropNum(final int value) {
        mTotalCodecDropNum = value;
    }

    public int getTotalDecodedNum() {
        return mTotalDecodedNum;
    }

    public void setTotalDecodedNum(final int value) {
        // Replaces the total outright instead of adding to the previous value.
        mTotalDecodedNum = value;
    }

    public int getTotalPlaybackDuration() {
        return mTotalPlaybackDuration;
    }

    public void setTotalPlaybackDuration(final int value) {
        mTotalPlaybackDuration = value;
    }

    public int getTotalRenderDropNum() {
        return mTotalRenderDropNum;
    }

    public void setTotalRenderDropNum(final int value) {
        mTotalRenderDropNum = value;
    }

    public int getTotalRenderNum() {
        return mTotalRenderNum;
    }

    public void setTotalRenderNum(final int value) {
        // Set apart from setTotalRenderDropNum; the class doesn't relate rendered and dropped
        // counts.
        mTotalRenderNum = value;
    }

    public int getTotalSourceDropNum() {
        return mTotalSourceDropNum;
    }

    public void setTotalSourceDropNum(final int value) {
        mTotalSourceDropNum = value;
    }

    public int getWorstDecodeTime() {
        return mWorstDecodeTime;
    }

    public void setWorstDecodeTime(final int value) {
        // Replaces the stored value without comparing it to the previous one, so keeping the
        // maximum is up to the caller.
        mWorstDecodeTime = value;
    }

    public int getWorstRenderTime() {
        return mWorstRenderTime;
    }

    public void setWorstRenderTime(final int value) {
        // Like the decode-time setter, no comparison with the stored value is made.
        mWorstRenderTime = value;
    }

    public boolean isLowPerformanceDetected() {
        return mIsLowPerformanceDetected;
    }

    public void setLowPerformanceDetected(final boolean isLowPerformanceDetected) {
        // The flag is only stored; no event is raised when it turns true.
        mIsLowPerformanceDetected = isLowPerformanceDetected;
    }
}
