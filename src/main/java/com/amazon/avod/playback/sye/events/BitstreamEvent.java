/*
 * Builds Bitstream media events that describe one reporting interval of a Sye stream.
 * Factory.fromMetrics turns the cumulative counters in a Metrics snapshot into per-interval deltas
 * by subtracting running totals kept in the Factory. It clamps negative deltas to zero and adds
 * the deltas back into the totals. It then packs them, with server, resolution, cap and
 * quality-score details, into an Update, and pairs that with an Asset naming audio, video and the
 * consumption id. Because the totals live in the Factory, one instance has to receive the
 * successive snapshots of one stream in order. The nested classes are value holders whose
 * constructors reject null in their required fields.
 */
package com.amazon.avod.playback.sye.events;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.playback.sye.Avqm;
import com.amazon.avod.playback.sye.domain.SyeDomainHolder;
import com.amazon.sye.Metrics;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Pairs an Asset with an Update. The constructor is package-private, so code outside this package
 * gets instances through Factory.fromMetrics.
 */
public class BitstreamEvent implements MediaEvent {
    private final Asset mAsset;
    private final Update mUpdate;

    BitstreamEvent(@Nonnull final Asset asset, @Nonnull final Update update) {
        mAsset = Preconditions.checkNotNull(asset, "asset");
        mUpdate = Preconditions.checkNotNull(update, "update");
    }

    @Nonnull public Update getUpdate() { return mUpdate; }
    @Nonnull public Asset getAsset() { return mAsset; }

    @Override
    public @Nonnull
    MediaEventType getMediaEventType() {
        return MediaEventType.Bitstream;
    }

    /**
     * Names which media types the interval covers, and the consumption id of the domain in use.
     */
    static class Asset {

        private final List<Type> mTypes;
        private final String mConsumptionId;

        Asset(@Nonnull final List<Type> types, @Nonnull final String consumptionId) {
            mTypes = Preconditions.checkNotNull(types, "types");
            mConsumptionId = Preconditions.checkNotNull(consumptionId, "consumptionId");
        }

        @Nonnull public List<Type> getTypes() { return mTypes; }
        @Nonnull public String getConsumptionId() { return mConsumptionId; }
        /**
         * fromMetrics only ever uses Audio and Video. TimedText and DRMLicense are never set
         * there.
         */
        enum Type {
            Video, Audio, TimedText, DRMLicense;
        }
    }

    static class Update {

        private final String mUrl;
        private final Server mServer;
        private final Integer mBitrate;
        private final Integer mRoundtrip;
        private final Bytes mBytes;
        private final Packets mPackets;
        private final Frames mFrames;
        private final Integer mDuration;
        @Nullable private final Resolution mResolution;
        @Nullable private final Integer mBitrateCap;
        @Nullable private final Resolution mResolutionCap;
        @Nullable private final String mPitcherGroupId;
        @Nullable private final Double mQualityScore;
        @Nullable private final String mScoreModel;
        @Nullable private final Integer mScoreVersion;
        @Nullable private final String mPointOfPresence;

       /**
        * duration is a primitive int that is boxed into mDuration, so getDuration always returns a
        * value.
        */
       Update(@Nonnull final String url, @Nonnull final Server server, @Nonnull final Integer bitrate,
               @Nonnull final Integer roundtrip, @Nonnull final Bytes bytes, @Nonnull final Packets packets, @Nonnull final Frames frames,
               final int duration, @Nullable final Resolution resolution, @Nullable final Integer bitrateCap, @Nullable final Resolution resolutionCap,
               @Nullable final String pitcherGroupId, @Nullable final Double qualityScore, @Nullable final String scoreModel,
               @Nullable final Integer scoreVersion, @Nullable final String pointOfPresence) {
            // Each required argument that is null throws a NullPointerException whose message is
            // the parameter name.
            mUrl = Preconditions.checkNotNull(url, "url");
            mServer = Preconditions.checkNotNull(server, "server");
            mBitrate = Preconditions.checkNotNull(bitrate, "bitrate");
            mRoundtrip = Preconditions.checkNotNull(roundtrip, "roundtrip");
            mBytes = Preconditions.checkNotNull(bytes, "bytes");
            mPackets = Preconditions.checkNotNull(packets, "packets");
            mFrames = Preconditions.checkNotNull(frames, "frames");
            mDuration = duration;
            mResolution = resolution;
            mBitrateCap = bitrateCap;
            mResolutionCap = resolutionCap;
            mPitcherGroupId = pitcherGroupId;
            mQualityScore = qualityScore;
            mScoreModel = scoreModel;
            mScoreVersion = scoreVersion;
            mPointOfPresence = pointOfPresence;
        }

        @Nonnull public String getUrl() { return mUrl; }
       @Nonnull public Server getServer() { return mServer; }
       @Nonnull public Integer getBitrate() { return mBitrate; }
       @Nonnull public Integer getRoundtrip() { return mRoundtrip; }
       @Nonnull public Bytes getBytes() { return mBytes; }
       @Nonnull public Packets getPackets() { return mPackets; }
       @Nonnull public Frames getFrames() { return mFrames; }
       @Nullable public Integer getDuration() { return mDuration; }
       @Nullable public Resolution getResolution() { return mResolution; }
       @Nullable public Integer getBitrateCap() { return mBitrateCap; }
       @Nullable public Resolution getResolutionCap() { return mResolutionCap; }
       @Nullable public String getPitcherGroupId() { return mPitcherGroupId; }
       @Nullable public Double getQualityScore() { return mQualityScore; }
       @Nullable public String getScoreModel() { return mScoreModel; }
       @Nullable public Integer getScoreVersion() { return mScoreVersion; }
       @Nullable public String getPointOfPresence() { return mPointOfPresence; }

        /**
         * The endpoint the stream is read from. Hostname and address are required, and fromMetrics
         * always passes null for ipv6.
         */
        static class Server {

            private final String mHostname;
            private final String mIpv4;
            private final String mIpv6;

            Server(@Nonnull final String hostname, @Nonnull final String ipv4, @Nullable final String ipv6) {
                mHostname = Preconditions.checkNotNull(hostname, "hostname");
                mIpv4 = Preconditions.checkNotNull(ipv4, "ipv4");
                mIpv6 = ipv6;
            }

            @Nonnull public String getHostname() { return mHostname; }
            @Nonnull public String getIpv4() { return mIpv4; }
            @Nullable public String getIpv6() { return mIpv6; }

        }

        /**
         * The number of bytes received during the interval, not since the stream started.
         */
        static class Bytes {

            private final Long mReceived;

            Bytes(@Nonnull final Long received) {
                mReceived = Preconditions.checkNotNull(received, "received");
            }

            public Long getReceived() { return mReceived; }

        }

        /**
         * Packet counts for the interval. fromMetrics gives each one as a clamped, non-negative
         * delta.
         */
        static class Packets {

            private final Integer mReceived;
            private final Integer mLost;
            private final Integer mRetransmitted;

            Packets(@Nonnull final Integer received, @Nonnull final Integer lost, @Nonnull final Integer retransmitted) {
                mReceived = Preconditions.checkNotNull(received, "received");
                mLost = Preconditions.checkNotNull(lost, "lost");
                mRetransmitted = Preconditions.checkNotNull(retransmitted, "retransmitted");
            }

            @Nonnull public Integer getReceived() { return mReceived; }
            @Nonnull public Integer getLost() { return mLost; }
            @Nonnull public Integer getRetransmitted() { return mRetransmitted; }

        }

        /**
         * Frame counts and divergence times for the interval. fromMetrics always passes 0 for
         * damagedAudio and decrypted.
         */
        static class Frames {

            private final Integer mReceived;
            private final Integer mDamagedVideo;
            private final Integer mDamagedAudio;
            private final Integer mDecrypted;
            private final Integer mDivergentVideoTime;
            private final Integer mDivergentAudioTime;

            Frames(@Nonnull final Integer received, @Nonnull final Integer damagedVideo, @Nonnull final Integer damagedAudio,
                   @Nonnull final Integer decrypted, @Nonnull final Integer divergentVideoTime, @Nonnull final Integer divergentAudioTime) {
                mReceived = Preconditions.checkNotNull(received, "received");
                mDamagedVideo = Preconditions.checkNotNull(damagedVideo, "damagedVideo");
                mDamagedAudio = Preconditions.checkNotNull(damagedAudio, "damagedAudio");
                mDecrypted = Preconditions.checkNotNull(decrypted, "decrypted");
                mDivergentVideoTime = Preconditions.checkNotNull(divergentVideoTime, "divergentVideoTime");
                mDivergentAudioTime = Preconditions.checkNotNull(divergentAudioTime, "divergentAudioTime");
            }

            @Nonnull public Integer getReceived() { return mReceived; }
            @Nonnull public Integer getDamagedVideo() { return mDamagedVideo; }
            @Nonnull public Integer getDamagedAudio() { return mDamagedAudio; }
            @Nonnull public Integer getDecrypted() { return mDecrypted; }
            @Nonnull public Integer getDivergentVideoTime() { return mDivergentVideoTime; }
            @Nonnull public Integer getDivergentAudioTime() { return mDivergentAudioTime; }

        }
        /**
         * Width and height are stored as ints and boxed on read, so the getters never return null.
         */
        static class Resolution {
           private final int mWidth;
           private final int mHeight;

           Resolution(final int width, final int height) {
              mWidth = width;
              mHeight = height;
           }

           public Integer getWidth() {
              return mWidth;
           }
           public Integer getHeight() {
              return mHeight;
           }
        }
    }

    /**
     * Keeps running totals of what earlier events reported, so each event carries only the change
     * since the previous call. A fresh Factory starts from zero, so its first event reports the
     * snapshot's full cumulative values.
     */
    public static class Factory {

        /**
         * Each total is the sum of the clamped deltas reported so far for one counter. For
         * example, snapshots of 1000 then 1500 bytes leave mBytesReceived at 1500.
         */
        private long mBytesReceived;
        private int mPktReceived;
        private int mPktLost;
        private int mPktRetransmitted;
        private int mFramesReceived;
        private int mDamagedVideo;
        private int mDivergentVideoTime;
        private int mDivergentAudioTime;

        public Factory() {
            mBytesReceived = 0;
            mPktReceived = 0;
            mPktLost = 0;
            mPktRetransmitted = 0;
            mFramesReceived = 0;
            mDamagedVideo = 0;
            mDivergentVideoTime = 0;
            mDivergentAudioTime = 0;
        }

        @Nonnull
        public BitstreamEvent fromMetrics(@Nonnull final Metrics metrics,
                                          @Nonnull final SyeDomainHolder mSyeDomainHolder,
                                          final int bitrate,
                                          final int duration,
                                          @Nullable final VideoResolution resolution,
                                          @Nullable final Integer bitrateCap,
                                          @Nullable final VideoResolution resolutionCap,
                                          @Nullable final Avqm avqm,
                                          @Nullable final String pointOfPresence) throws IOException {
            // All counters are read from the snapshot before any total changes, so every delta in
            // one event comes from the same snapshot.
            final long metricsBytesReceived = metrics.getBytesReceived();
            final long metricsPktReceived = metrics.getPacketsReceived();
            final long metricsPktLost = metrics.getPacketsLost();
            final long metricsPktRetransmitted = metrics.getPacketsRetransmitReceived();
            final long metricsFramesReceived = metrics.getVideoFramesReceived();
            final int metricsDamagedVideo = metrics.getVideoFramesDamaged();
            final int metricsDivergentVideoTime = metrics.getVideoDivergenceMillis();
            final int metricsDivergentAudioTime = metrics.getAudioDropoutMillis();

            // Values are reported as deltas since the last call; negative values are clamped to zero.
            final int roundtrip = Math.max(metrics.getRoundtripMillis(), 0);
            // Example: a total of 1000 and a snapshot of 1500 give a delta of 500. If the snapshot
            // falls to 200, the delta clamps to 0 and the total stays 1000. Deltas then stay 0
            // until the counter climbs past 1000 again.
            final long bytesReceived = Math.max(metricsBytesReceived - mBytesReceived, 0L);
            // The long difference is cast to int before clamping, so a difference beyond int range
            // wraps before Math.max sees it.
            final int pktReceived = Math.max((int)(metricsPktReceived - mPktReceived), 0);
            final int pktLost = Math.max((int)(metricsPktLost - mPktLost), 0);
            final int pktRetransmitted = Math.max((int)(metricsPktRetransmitted - mPktRetransmitted), 0);
            final int framesReceived = Math.max((int)(metricsFramesReceived - mFramesReceived), 0);
            final int damagedVideo = Math.max(metricsDamagedVideo - mDamagedVideo, 0);
            final int divergentVideoTime = Math.max(metricsDivergentVideoTime - mDivergentVideoTime, 0);
            final int divergentAudioTime = Math.max(metricsDivergentAudioTime - mDivergentAudioTime, 0);

            // Totals advance by the clamped delta rather than being set to the snapshot. They
            // match the snapshot only when no delta was negative.
            mBytesReceived += bytesReceived;
            mPktReceived += pktReceived;
            mPktLost += pktLost;
            mPktRetransmitted += pktRetransmitted;
            mFramesReceived += framesReceived;
            mDamagedVideo += damagedVideo;
            mDivergentVideoTime += divergentVideoTime;
            mDivergentAudioTime += divergentAudioTime;
            // Every event names Audio and Video. Arrays.asList returns a fixed-size list backed by
            // the array.
            final List<Asset.Type> types = Arrays.asList(Asset.Type.Audio, Asset.Type.Video);
            final BitstreamEvent.Asset asset = new BitstreamEvent.Asset(types, mSyeDomainHolder.getConsumptionId());

            // new URL throws MalformedURLException, and InetAddress.getByName may do a blocking
            // DNS lookup that throws UnknownHostException; both are IOExceptions. The totals have
            // already been advanced at this point, so a throw here loses that interval's deltas.
            final URL manifestUrl = new URL(mSyeDomainHolder.getDomainUrl());
            final InetAddress address = InetAddress.getByName(manifestUrl.getHost());
            // The hostname comes from the domain URL. The address stored as ipv4 is the text form
            // of whatever address getByName resolved.
            final BitstreamEvent.Update.Server server = new BitstreamEvent.Update.Server(manifestUrl.getHost(), address.getHostAddress(), null);
            final BitstreamEvent.Update.Bytes bytes = new BitstreamEvent.Update.Bytes(bytesReceived);
            final BitstreamEvent.Update.Packets packets = new BitstreamEvent.Update.Packets(pktReceived, pktLost, pktRetransmitted);
            // The argument order is received, damagedVideo, damagedAudio, decrypted,
            // divergentVideoTime, divergentAudioTime. The two zeros are the audio-damage and
            // decrypted counts.
            final BitstreamEvent.Update.Frames frames = new BitstreamEvent.Update.Frames(framesReceived, damagedVideo, 0, 0, divergentVideoTime, divergentAudioTime);
            // A null player resolution or resolution cap becomes null in the event. Otherwise only
            // width and height are copied.
            final BitstreamEvent.Update.Resolution resolutionBitstream = (resolution == null) ? null
               : new BitstreamEvent.Update.Resolution(resolution.getWidth(), resolution.getHeight());
           final BitstreamEvent.Update.Resolution resolutionCapBitstream = (resolutionCap == null) ? null
              : new BitstreamEvent.Update.Resolution(resolutionCap.getWidth(), resolutionCap.getHeight());
            final String pitcherGroupId = metrics.getPitcherGroup();
            final Double qualityScore = (avqm != null) ? avqm.getQualityScore() : null;
            final String scoreModel = (avqm != null) ? avqm.getScoreModel() : null;
            // Without an Avqm, score and model are null but scoreVersion is 0, so the event never
            // carries a null scoreVersion.
            final Integer scoreVersion = (avqm != null) ? avqm.getScoreVersion() : Integer.valueOf(0);

            // The update's url is the full domain URL, while the Server holds only its host.
            final BitstreamEvent.Update update = new BitstreamEvent.Update(mSyeDomainHolder.getDomainUrl(), server,
                    bitrate, roundtrip, bytes, packets, frames, duration, resolutionBitstream, bitrateCap,
                    resolutionCapBitstream, pitcherGroupId, qualityScore, scoreModel, scoreVersion, pointOfPresence);

            return new BitstreamEvent(asset, update);
        }
    }
}
