/*
 * Immutable bundle of every sub-config a heuristics run needs, plus three identifying strings for
 * settings, profile and treatment. The constructor checks each argument for null, except the
 * playback config. So every getter returns non-null except getHeuristicsPlaybackConfig, whose
 * result callers must check. References are stored exactly as passed in, so the sub-configs are
 * shared with whoever built this object.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.amazon.avod.content.dash.quality.heuristic.bola.BolaConfigInterface;
import com.amazon.avod.content.dash.quality.heuristic.mpc.MPCHeuristicsConfigInterface;
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestratorConfigInterface;
import com.amazon.avod.content.dash.quality.heuristic.shortbuffer.NativeShortBufferHeuristicsConfig;
import com.amazon.avod.content.urlvending.QoeConfigInterface;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configs for Heuristics
 */
public class HeuristicsConfig {

    private final GraphConfig mGraphConfig;
    private final DownloadConfig mDownloadConfig;
    private final CVBRSupportConfig mCVBRSupportConfig;
    private final ThroughputBitrateSelectorConfig mThroughputBitrateSelectorConfig;
    /**
     * The only field that may hold null, because the constructor stores heuristicsPlaybackConfig
     * without a check.
     */
    @Nullable
    private final HeuristicsPlaybackConfig mHeuristicsPlaybackConfig;
    private final NativeShortBufferHeuristicsConfig mShortBufferHeuristicsConfig;
    private final QoeConfigInterface mQoeConfig;
    private final BolaConfigInterface mBolaConfig;
    private final MPCHeuristicsConfigInterface mMpcConfig;
    private final HeuristicsOrchestratorConfigInterface mHeuristicsOrchestratorConfig;
    /**
     * The three identifier strings are required, non-null values that travel with the config
     * alongside the sub-configs.
     */
    private final String mHeuristicsSettingsId;
    private final String mHeuristicsProfileId;
    private final String mHeuristicTreatmentName;

    /**
     * Each Preconditions.checkNotNull throws NullPointerException carrying the quoted name as its
     * message. The checks run in field order, so when several arguments are null, only the first
     * one is reported. No object is built if any check fails.
     */
    public HeuristicsConfig(@Nonnull final GraphConfig graphConfig,
                            @Nonnull final DownloadConfig downloadConfig,
                            @Nonnull final CVBRSupportConfig cvbrSupportConfig,
                            @Nonnull final ThroughputBitrateSelectorConfig throughputBitrateSelectorConfig,
                            @Nullable final HeuristicsPlaybackConfig heuristicsPlaybackConfig,
                            @Nonnull final NativeShortBufferHeuristicsConfig shortBufferHeuristicsConfig,
                            @Nonnull final QoeConfigInterface qoeConfig,
                            @Nonnull final BolaConfigInterface bolaConfig,
                            @Nonnull final MPCHeuristicsConfigInterface mpcConfig,
                            @Nonnull final HeuristicsOrchestratorConfigInterface heuristicsOrchestratorConfig,
                            @Nonnull final String heuristicsSettingsId,
                            @Nonnull final String heuristicsProfileId,
                            @Nonnull final String heuristicTreatmentName) {
        mGraphConfig = Preconditions.checkNotNull(graphConfig, "graphConfig");
        mDownloadConfig = Preconditions.checkNotNull(downloadConfig, "downloadConfig");
        mCVBRSupportConfig = Preconditions.checkNotNull(cvbrSupportConfig, "CVBRSupportConfig");
        mThroughputBitrateSelectorConfig = Preconditions.checkNotNull(throughputBitrateSelectorConfig, "throughputBitrateSelectorConfig");
        // No null check here, so a null playback config is accepted and later returned as null
        // from its getter.
        mHeuristicsPlaybackConfig = heuristicsPlaybackConfig;
        mShortBufferHeuristicsConfig = Preconditions.checkNotNull(shortBufferHeuristicsConfig, "nativeShortBufferHeuristicsConfig");
        mQoeConfig = Preconditions.checkNotNull(qoeConfig, "qoeConfig");
        mBolaConfig = Preconditions.checkNotNull(bolaConfig, "bolaConfig");
        mMpcConfig = Preconditions.checkNotNull(mpcConfig, "mpcConfig");
        mHeuristicsOrchestratorConfig = Preconditions.checkNotNull(heuristicsOrchestratorConfig, "heuristicsOrchestratorConfig");
        mHeuristicsSettingsId = Preconditions.checkNotNull(heuristicsSettingsId, "heuristicsSettingsId");
        mHeuristicsProfileId = Preconditions.checkNotNull(heuristicsProfileId, "heuristicsProfileId");
        mHeuristicTreatmentName = Preconditions.checkNotNull(heuristicTreatmentName, "heuristicTreatmentName");
    }

    public @Nonnull GraphConfig getGraphConfig() {
        return mGraphConfig;
    }

    public @Nonnull DownloadConfig getDownloadConfig() {
        return mDownloadConfig;
    }

    public @Nonnull CVBRSupportConfig getCVBRSupportConfig() {
        return mCVBRSupportConfig;
    }

    public @Nonnull ThroughputBitrateSelectorConfig getThroughputBitrateSelectorConfig() {
        return mThroughputBitrateSelectorConfig;
    }

    /**
     * May return null, unlike every other getter in this class; check before dereferencing.
     */
    @Nullable
    public HeuristicsPlaybackConfig getHeuristicsPlaybackConfig() {
        return mHeuristicsPlaybackConfig;
    }

    public @Nonnull NativeShortBufferHeuristicsConfig getShortBufferHeuristicsConfig() {
        return mShortBufferHeuristicsConfig;
    }

    public @Nonnull QoeConfigInterface getQoeConfig() {
        return mQoeConfig;
    }

    public @Nonnull BolaConfigInterface getBolaConfig() {
        return mBolaConfig;
    }

    public @Nonnull MPCHeuristicsConfigInterface getMpcConfig() {
        return mMpcConfig;
    }

    public @Nonnull HeuristicsOrchestratorConfigInterface getHeuristicsOrchestratorConfig() {
        return mHeuristicsOrchestratorConfig;
    }

    public @Nonnull String getHeuristicsSettingsId() {
        return mHeuristicsSettingsId;
    }

    public @Nonnull String getHeuristicsProfileId() {
        return mHeuristicsProfileId;
    }

    /**
     * The getter name says Heuristics but reads mHeuristicTreatmentName, the value validated as
     * heuristicTreatmentName in the constructor.
     */
    public @Nonnull String getHeuristicsTreatmentName() {
        return mHeuristicTreatmentName;
    }
}
