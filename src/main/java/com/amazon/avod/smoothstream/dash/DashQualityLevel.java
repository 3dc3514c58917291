/*
 * Adapts one DASH representation to the QualityLevel interface by forwarding every getter to a
 * DashManifestJni call with the stored handle, so nothing is cached and each read goes back to the
 * native manifest. The segment-template flag fixed at construction decides which native call
 * serves the timescale and whether fragment names exist at all. Template representations build
 * init and media names in fillTemplate by substituting identifiers into the template text.
 * Segment-list representations return empty names and expose byte ranges and the init size
 * instead. Audio getters are protected, so only subclasses surface them.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.urlvending.AudioTrackUtils;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.playback.util.CodecString;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents one DASH representation (quality level). Every value is read through the native
 * manifest with the representation handle; the handle stays valid while the manifest is held.
 */
public class DashQualityLevel implements QualityLevel {

    /**
     * Matches the $Number$ identifier of a segment template, with an optional printf width such as
     * $Number%05d$.
     */
    private static final Pattern NUMBER_IDENTIFIER = Pattern.compile("\\$Number(%0?\\d*d)?\\$");
    /**
     * These identifiers are matched as literal text, unlike $Number$, which needs the pattern
     * above to capture an optional width.
     */
    private static final String REPRESENTATION_ID_IDENTIFIER = "$RepresentationID$";
    private static final String BANDWIDTH_IDENTIFIER = "$Bandwidth$";
    /**
     * A doubled dollar in a template stands for one literal dollar; fillTemplate collapses it only
     * after every identifier has been substituted.
     */
    private static final String ESCAPED_DOLLAR = "$$";

    protected final DashManifestJni mManifestJni;
    /**
     * Native handle of the representation; it is also the identity that equals and hashCode
     * compare.
     */
    protected final long mQualityLevelHandle;
    /** True when the representation is addressed through a segment template, false for a segment list. */
    protected final boolean mUsesSegmentTemplate;

    public DashQualityLevel(@Nonnull final DashManifestJni manifestJni,
                            final long qualityLevelHandle,
                            final boolean usesSegmentTemplate) {
        // Only the manifest is null-checked; the handle and the flag are stored as given.
        mManifestJni = Preconditions.checkNotNull(manifestJni, "manifestJni");
        mQualityLevelHandle = qualityLevelHandle;
        mUsesSegmentTemplate = usesSegmentTemplate;
    }

    public long getQualityLevelHandle() {
        return mQualityLevelHandle;
    }

    @Override
    public String getCodecData() {
        return mManifestJni.getQualityLevelCodecData(mQualityLevelHandle);
    }

    @Override
    public String getFourCC() {
        return mManifestJni.getQualityLevelFourCC(mQualityLevelHandle);
    }

    @Override
    public float getFrameRate() {
        // The manifest gives no frame rate for audio and for some video representations.
        final Float frameRate = mManifestJni.getQualityLevelFrameRate(mQualityLevelHandle);
        // Unboxes the native result and maps a missing value to 0, so callers always get a
        // primitive.
        return frameRate == null ? 0 : frameRate;
    }

    @Override
    public int getBitrate() {
        return mManifestJni.getQualityLevelBitrate(mQualityLevelHandle);
    }

    @Nullable
    @Override
    public CodecString getCodecString() {
        final String codecs = mManifestJni.getRepresentationCodecString(mQualityLevelHandle);
        // A null or empty codecs string yields null rather than an empty CodecString, so callers
        // test for null only.
        return Strings.isNullOrEmpty(codecs) ? null : new CodecString(codecs);
    }

    @Override
    public int getMaxWidth() {
        return mManifestJni.getQualityLevelMaxWidth(mQualityLevelHandle);
    }

    @Override
    public int getMaxHeight() {
        return mManifestJni.getQualityLevelMaxHeight(mQualityLevelHandle);
    }

    @Override
    public int getNalUnitlengthField() {
        return mManifestJni.getQualityLevelNalUnitLengthField(mQualityLevelHandle);
    }

    @Override
    public long getTimeScale() {
        // Template representations take the timescale from the segment-template native accessor;
        // segment lists use the representation's own value.
        return mUsesSegmentTemplate
                ? mManifestJni.getQualityLevelTimeScaleFromSegmentTemplate(mQualityLevelHandle)
                : mManifestJni.getQualityLevelTimeScale(mQualityLevelHandle);
    }

    public boolean isHdr() {
        return mManifestJni.isHdr(mQualityLevelHandle);
    }

    @Nullable
    public String getRepresentationId() {
        return mManifestJni.getRepresentationIdValue(mQualityLevelHandle);
    }

    @Nullable
    public String getStorageAspectRatio() {
        return mManifestJni.getQualityStorageAspectRatio(mQualityLevelHandle);
    }

    /**
     * @return the base URL given on the representation, resolved by the stream index against the
     *         adaptation set and manifest URLs.
     */
    public String getBaseUrl() {
        return mManifestJni.getBaseUrlFromRepresentation(mQualityLevelHandle);
    }

    @Nullable
    public String getInitializationSegmentSourceUrl() {
        return mManifestJni.getInitializationSegmentSourceUrl(mQualityLevelHandle);
    }

    /**
     * @return the init fragment file of a template representation; a segment list addresses the
     *         init data by byte range in the representation file, so it has none.
     */
    public String getFragmentInitialization() {
        // Checked before any native call, so a segment-list representation never queries template
        // data.
        if (!mUsesSegmentTemplate) {
            return "";
        }
        // The null chunk index leaves any $Number$ in the init template untouched; only the
        // representation ID, the bandwidth and $$ are filled.
        return fillTemplate(mManifestJni.getInitializationFromSegmentTemplate(mQualityLevelHandle), null);
    }

    /**
     * @param chunkIndex absolute chunk index (the template's start number already applied)
     * @return the media fragment file of a template representation; a segment list addresses its
     *         chunks by byte range in the representation file, so it has none.
     */
    public String getFragmentMedia(final int chunkIndex) {
        if (!mUsesSegmentTemplate) {
            return "";
        }
        // Example: the media template seg_$Number%05d$.m4s with chunkIndex 42 yields
        // seg_00042.m4s.
        return fillTemplate(mManifestJni.getQualityLevelMediaUrl(mQualityLevelHandle), chunkIndex);
    }

    /**
     * @return the init byte range ("begin-end") of a segment list representation
     */
    public String getInitRange() {
        return mManifestJni.getQualityLevelInitRange(mQualityLevelHandle);
    }

    /**
     * @return the init fragment size in bytes, -1 if the representation has no segment list
     */
    public long getInitSize() {
        return mManifestJni.getQualityLevelInitFragmentSize(mQualityLevelHandle);
    }

    /**
     * Audio attributes: the audio subclass exposes these through AudioQualityLevel.
     */
    @Nonnull
    protected AudioFormat getAudioFormat() {
        final String fourCC = getFourCC();
        // A missing FourCC is passed as an empty string, so the conversion always receives a
        // non-null code alongside the native channel configuration.
        return AudioTrackUtils.convertFourCCToAudioFormat(fourCC == null ? "" : fourCC,
                mManifestJni.getAudioChannelConfiguration(mQualityLevelHandle));
    }

    protected int getAudioTag() {
        return mManifestJni.getQualityLevelAudioTag(mQualityLevelHandle);
    }

    protected int getNumChannels() {
        return mManifestJni.getQualityLevelNumChannels(mQualityLevelHandle);
    }

    protected int getSampleRate() {
        return mManifestJni.getQualityLevelSampleRate(mQualityLevelHandle);
    }

    protected int getBitsPerSample() {
        return mManifestJni.getQualityLevelBitsPerSample(mQualityLevelHandle);
    }

    /**
     * @return the media template with the chunk's identifiers substituted, null without a template
     */
    @Nullable
    protected String buildUri(@Nullable final String template, final int chunkIndex) {
        // Unlike fillTemplate, which turns a null or empty template into an empty string, this
        // returns null, so callers can tell an absent template from a filled one.
        return Strings.isNullOrEmpty(template) ? null : fillTemplate(template, chunkIndex);
    }

    /**
     * Substitutes the segment template identifiers that the representation itself defines:
     * $RepresentationID$, $Bandwidth$, $Number$ (when a chunk index is given) and $$.
     */
    @Nonnull
    private String fillTemplate(@Nullable final String template, @Nullable final Integer chunkIndex) {
        // Guards the contains and matcher calls below against null.
        if (Strings.isNullOrEmpty(template)) {
            return "";
        }
        String result = template;
        // Each contains check skips a native lookup when the identifier is absent; a template
        // without $Bandwidth$, for instance, never calls getBitrate.
        if (result.contains(REPRESENTATION_ID_IDENTIFIER)) {
            result = result.replace(REPRESENTATION_ID_IDENTIFIER, Strings.nullToEmpty(getRepresentationId()));
        }
        if (result.contains(BANDWIDTH_IDENTIFIER)) {
            result = result.replace(BANDWIDTH_IDENTIFIER, String.valueOf(getBitrate()));
        }
        if (chunkIndex != null) {
            // Group 1 captures the printf format together with its percent sign, so it can go
            // straight to String.format; a bare $Number$ leaves the group null.
            final Matcher matcher = NUMBER_IDENTIFIER.matcher(result);
            final StringBuffer buffer = new StringBuffer();
            while (matcher.find()) {
                final String format = matcher.group(1);
                // Example: $Number%05d$ with chunk 42 captures %05d and gives 00042, while plain
                // $Number$ gives 42; Locale.US keeps the digits ASCII whatever the device locale.
                final String number = format == null
                        ? String.valueOf(chunkIndex)
                        : String.format(Locale.US, format, chunkIndex);
                // quoteReplacement makes any dollar sign or backslash in the replacement literal,
                // so appendReplacement does not read it as a group reference.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(number));
            }
            // Copies the text after the last match; without it, the tail of the template would be
            // lost.
            matcher.appendTail(buffer);
            result = buffer.toString();
        }
        // Runs after all substitutions, so a dollar it produces is never itself matched as part of
        // an identifier by the steps above.
        return result.replace(ESCAPED_DOLLAR, "$");
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a DashVideoQualityLevel never equals a plain
        // DashQualityLevel with the same handle and manifest.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DashQualityLevel that = (DashQualityLevel) o;
        // The manifest is compared by reference, so the same handle value from a different
        // manifest instance is not equal.
        return mQualityLevelHandle == that.mQualityLevelHandle
                && mUsesSegmentTemplate == that.mUsesSegmentTemplate
                && mManifestJni == that.mManifestJni;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit handle into an int and mixes in the template flag. Leaving out the
        // manifest keeps this consistent with equals, because equal objects share the handle and
        // the flag. Example: handle 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which casts
        // to 3; times 31 is 93, plus 1 for a template gives 94.
        return (int) (mQualityLevelHandle ^ (mQualityLevelHandle >>> 32)) * 31 + (mUsesSegmentTemplate ? 1 : 0);
    }

    @Override
    public String toString() {
        // For FourCC "H264" at 3000000, this is "H264@3000000", as the smooth streaming levels print.
        return String.format(Locale.US, "%s@%d", getFourCC(), getBitrate());
    }
}
