/*
 * Turns each heuristic treatment update event into a PlayerHeuristic media event and adds it to
 * the media event queue. initialize registers this object as a bus handler and terminate
 * unregisters it. Both do nothing when no bus was given, so events then arrive only through direct
 * calls to handleHeuristicTreatmentUpdate. The handler copies the event's fields into a
 * TreatmentInfo, then reportAloysiusPlayerHeuristicEvent pairs it with the settings id and a
 * platform through the private Builder before queuing.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.playback.event.playback.HeuristicTreatmentUpdateEvent;
import com.amazon.avod.qos.reporter.HeuristicPlatform;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reports player heuristic treatment data from heuristic treatment update events
 * to the media event queue.
 */
public class AloysiusPlayerHeuristicReporter implements MediaEventReporter,
    AloysiusPlayerHeuristicReporterInterface {

  @Nonnull
  private final MediaEventQueue mMediaEventQueue;

  /**
   * Optional; when null no bus subscription is made, and the reporter only sees events passed to
   * it directly.
   */
  @Nullable
  private final ContentManagementEventBus mEventBus;

  public AloysiusPlayerHeuristicReporter(@Nonnull final MediaEventQueue mediaEventQueue,
      @Nullable ContentManagementEventBus eventBus) {
    mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
    mEventBus = eventBus;
  }

  /**
   * Must run before events can arrive over the bus; pair it with terminate so the bus stops
   * calling this reporter.
   */
  @Override
  public void initialize() {
    if (mEventBus != null) {
      mEventBus.registerEventBusHandler(this);
    }
  }

  @Override
  public void terminate() {
    if (mEventBus != null) {
      mEventBus.unregisterEventBusHandler(this);
    }
  }

  /**
   * The Subscribe annotation lets the bus dispatch this event type here, but only after initialize
   * has registered the object.
   */
  @Override
  @Subscribe
  public void handleHeuristicTreatmentUpdate(@Nonnull final HeuristicTreatmentUpdateEvent heuristicTreatmentUpdateEvent) {
    // Type is fixed to PrimeVideoHeuristics. The event's raw cluster level fills the
    // rawClusterLabel slot, and delay behind live goes eighth, so the arguments follow the
    // constructor's parameter order, not the field order.
    final TreatmentInfo treatmentInfo = new TreatmentInfo(TreatmentInfo.Type.PrimeVideoHeuristics,
        heuristicTreatmentUpdateEvent.getTreatmentName(),
        heuristicTreatmentUpdateEvent.getHeuristicAlgorithm(),
        heuristicTreatmentUpdateEvent.getRawClusterLevel(),
        heuristicTreatmentUpdateEvent.getApiCallType(),
        heuristicTreatmentUpdateEvent.getClassifierName(),
        heuristicTreatmentUpdateEvent.getHeuristicPolicyId(),
        heuristicTreatmentUpdateEvent.getDelayBehindLive(),
        heuristicTreatmentUpdateEvent.getClusterModelVersion(),
        heuristicTreatmentUpdateEvent.getMegaClusterLabel(),
        heuristicTreatmentUpdateEvent.getHeuristicProfileId(),
        heuristicTreatmentUpdateEvent.getOrchestratorTreatmentName());
    // The event's heuristics settings id, not its treatment name, becomes the media event's
    // treatment; the platform is always Miyagi on this path.
    reportAloysiusPlayerHeuristicEvent(
        heuristicTreatmentUpdateEvent.getHeuristicsSettingsId(),
        HeuristicPlatform.Miyagi,
        treatmentInfo);
  }

  /**
   * treatment may be null, but the builder null-checks platform and treatmentInfo, so a null there
   * throws NullPointerException before anything is queued.
   */
  private void reportAloysiusPlayerHeuristicEvent(@Nullable final String treatment,
      @Nonnull final HeuristicPlatform heuristicPlatform,
      @Nonnull TreatmentInfo treatmentInfo) {
    final AloysiusPlayerHeuristicEvent.Builder builder = new AloysiusPlayerHeuristicEvent.Builder();
    builder.treatment(treatment);
    builder.platform(heuristicPlatform);
    builder.treatmentInfo(treatmentInfo);

    mMediaEventQueue.add(builder.build());
  }

  /**
   * Immutable value carried on the media event queue, with its three fields exposed through
   * getters.
   */
  static class AloysiusPlayerHeuristicEvent implements MediaEvent {

    @Nullable
    private final String mTreatment;

    @Nonnull
    private final HeuristicPlatform mPlatform;

    @Nonnull
    private final TreatmentInfo mTreatmentInfo;

    @Nullable
    public String getTreatment() {
      return mTreatment;
    }

    @Nonnull
    public HeuristicPlatform getPlatform() {
      return mPlatform;
    }

    @Nonnull
    public TreatmentInfo getTreatmentInfo() {
      return mTreatmentInfo;
    }

    /**
     * Builder fields are copied as they stand; the only null checks run in the builder's setters,
     * so this relies on platform and treatmentInfo having been set first.
     */
    private AloysiusPlayerHeuristicEvent(@Nonnull final AloysiusPlayerHeuristicEvent.Builder builder) {
      Preconditions.checkNotNull(builder, "builder");

      mTreatment = builder.mTreatment;
      mPlatform = builder.mPlatform;
      mTreatmentInfo = builder.mTreatmentInfo;
    }

    @Override
    public MediaEventType getMediaEventType() {
      return MediaEventType.PlayerHeuristic;
    }

    /**
     * Private and used only by reportAloysiusPlayerHeuristicEvent, which sets all three fields
     * before calling build.
     */
    private static class Builder {

      private String mTreatment;
      private HeuristicPlatform mPlatform;
      private TreatmentInfo mTreatmentInfo;

      private Builder treatment(@Nullable final String treatment) {
        mTreatment = treatment;
        return this;
      }

      private Builder platform(@Nonnull final HeuristicPlatform platform) {
        Preconditions.checkNotNull(platform, " PlayerHeuristic Platform");
        mPlatform = platform;
        return this;
      }

      private Builder treatmentInfo(@Nonnull final TreatmentInfo treatmentInfo) {
        mTreatmentInfo = Preconditions.checkNotNull(treatmentInfo, "treatmentInfo");
        return this;
      }

      MediaEvent build() {
        return new AloysiusPlayerHeuristicEvent(this);
      }
    }
  }

  /**
   * Holds the treatment details of one update; every field except type may be null.
   */
  static class TreatmentInfo {

    @Nonnull
    private final Type mType;

    private final String mTreatmentName;

    private final String mHeuristicAlgorithm;

    private final String mRawClusterLabel;

    private final String mApiCallType;

    private final String mClassifierName;

    private final String mHeuristicPolicyId;

    private final String mClusterModelVersion;

    private final String mMegaClusterLabel;

    /**
     * Kept as Integer so an absent value stays null instead of becoming zero.
     */
    private final Integer mDelayBehindLive;

    private final String mHeuristicProfileId;

    private final String mOrchestratorTreatmentName;

    /**
     * Twelve positional arguments, ten of them Strings, so swapping two neighbouring ones still
     * compiles; callers must keep this exact order.
     */
    private TreatmentInfo(@Nonnull Type type,
        @Nullable String treatmentName,
        @Nullable String heuristicAlgorithm,
        @Nullable String rawClusterLabel,
        @Nullable String apiCallType,
        @Nullable String classifierName,
        @Nullable String heuristicPolicyId,
        @Nullable Integer delayBehindLive,
        @Nullable String clusterModelVersion,
        @Nullable String megaClusterLabel,
        @Nullable String heuristicProfileId,
        @Nullable String orchestratorTreatmentName) {
      mType = Preconditions.checkNotNull(type, "type");
      mTreatmentName = treatmentName;
      mHeuristicAlgorithm = heuristicAlgorithm;
      mRawClusterLabel = rawClusterLabel;
      mApiCallType = apiCallType;
      mClassifierName = classifierName;
      mHeuristicPolicyId = heuristicPolicyId;
      mDelayBehindLive = delayBehindLive;
      mClusterModelVersion = clusterModelVersion;
      mMegaClusterLabel = megaClusterLabel;
      mHeuristicProfileId = heuristicProfileId;
      mOrchestratorTreatmentName = orchestratorTreatmentName;
    }

    @Nonnull
    public Type get_type() {
      return mType;
    }

    @Nullable
    public String getTreatmentName() {
      return mTreatmentName;
    }

    @Nullable
    public String getHeuristicAlgorithm() {
      return mHeuristicAlgorithm;
    }

    @Nullable
    public String getRawClusterLabel() {
      return mRawClusterLabel;
    }

    @Nullable
    public String getApiCallType() {
      return mApiCallType;
    }

    @Nullable
    public String getClassifierName() {
      return mClassifierName;
    }

    @Nullable
    public String getHeuristicPolicyId() {
      return mHeuristicPolicyId;
    }

    @Nullable
    public String getOrchestratorTreatmentName() {
      return mOrchestratorTreatmentName;
    }

    @Nullable
    public Integer getDelayBehindLive() {return mDelayBehindLive; }

    @Nullable
    public String getClusterModelVersion() { return mClusterModelVersion; }

    @Nullable
    public String getMegaClusterLabel() { return mMegaClusterLabel; }

    @Nullable
    public String getHeuristicProfileId() {
      return mHeuristicProfileId;
    }

    /**
     * Its only value, so every TreatmentInfo has this type.
     */
    enum Type {
      PrimeVideoHeuristics
    }
  }
}
