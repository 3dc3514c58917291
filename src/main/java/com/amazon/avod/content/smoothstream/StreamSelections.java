package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.dash.quality.audioselection.AudioStreamAndQualityPair;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds selected streams for a content session.
 */
public class StreamSelections {
    /**
     * Label value that turns on forced-narrative matching by language in getSubtitleStream; it is
     * compared ignoring case.
     */
    public static final String FORCED_NARRATIVE = "forced";
    @Nonnull private final StreamIndex mVideoStream;
    @Nonnull private final AudioStreamAndQualityPair mPrimaryAudioStreamAndQualityPair;
    @Nonnull private final List<AudioStreamAndQualityPair> mAudioStreamAndQualityPairs;
    @Nullable private StreamIndex mSubtitleStream;
    @Nullable private final List<StreamIndex> mSubtitleStreamList;
    @Nullable private final StreamIndex mImageStream;
    @Nonnull private final String mSelectionParams;
    
    //We store the Map of AudioStreamIndex to AudioQualityLevel for quick retrieval of AudioQualityLevel.
    @Nonnull private final Map<StreamIndex, AudioQualityLevel> mAudioStreamIndexToAudioQualityLevelMap;

    /**
     * Audio rules: the list is non-empty and holds the primary pair, and sessions that are not
     * downloads must have exactly one pair. A violation throws IllegalStateException.
     */
    public StreamSelections(@Nonnull final StreamIndex videoStream,
                            @Nonnull final AudioStreamAndQualityPair primaryAudioStreamAndQualityPair,
                            @Nonnull final List<AudioStreamAndQualityPair> audioStreamAndQualityPairs,
                            @Nullable final StreamIndex subtitleStream,
                            @Nullable final List<StreamIndex> subtitleStreamList,
                            @Nonnull final String selectionParams,
                            @Nullable final StreamIndex imageStream,
                            @Nonnull final ContentSessionType contentSessionType) {
        mVideoStream = Preconditions.checkNotNull(videoStream, "videoStream");

        mPrimaryAudioStreamAndQualityPair = Preconditions.checkNotNull(primaryAudioStreamAndQualityPair, "primaryAudioStreamAndQualityPair");
        mAudioStreamAndQualityPairs = Preconditions.checkNotNull(audioStreamAndQualityPairs, "audioStreamAndQualityPairs");
        Preconditions.checkState(mAudioStreamAndQualityPairs.size() > 0, "audioStreamAndQualityPairs cannot be empty.");
        Preconditions.checkState(mAudioStreamAndQualityPairs.contains(mPrimaryAudioStreamAndQualityPair), 
                "audioStreamAndQualityPairs must contain the primary audio stream.");
        
        Preconditions.checkNotNull(contentSessionType, "contentSessionType");
        if (!contentSessionType.isDownload()) {
            Preconditions.checkState(mAudioStreamAndQualityPairs.size() == 1, 
                    "audioStreamAndQualityPairs must contain exactly one audio stream for streaming session types.");
        }
        
        // We lazy select specific subtitle only when we need it and
        // use cached result for the later retrieval
        mSubtitleStream = subtitleStream;
        mSubtitleStreamList = subtitleStreamList;
        
        mSelectionParams = Preconditions.checkNotNull(selectionParams, "selectionParams");
        // If two pairs share a stream, the later pair's quality level is the one kept.
        mAudioStreamIndexToAudioQualityLevelMap = new HashMap<>();
        for (final AudioStreamAndQualityPair audioStreamAndQualityPair : mAudioStreamAndQualityPairs) {
                mAudioStreamIndexToAudioQualityLevelMap.put(audioStreamAndQualityPair.getAudioStream(),
                        audioStreamAndQualityPair.getAudioQualityLevel());
        }
        
        mImageStream = imageStream;
    }

    /**
     * @return Primary {@link StreamIndex} for which stream track selection was performed. 
     */
    @Nonnull
    public StreamIndex getAudioStream() {
        return mPrimaryAudioStreamAndQualityPair.getAudioStream();
    }

    /**
     * @return Starting {@link AudioQualityLevel} for which stream Q selection was performed.
     */
    @Nonnull
    public AudioQualityLevel getStartAudioQualityLevel() {
        return mPrimaryAudioStreamAndQualityPair.getAudioQualityLevel();
    }

    /**
     * @return All audio stream and quality pairs.
     */
    @Nonnull
    public List<AudioStreamAndQualityPair> getAudioStreamAndQualityPairs() {
        // This is the list given to the constructor, not a copy.
        return mAudioStreamAndQualityPairs;
    }
    
    /**
     * Method to access the selected {@link AudioQualityLevel} corresponding to the {@link StreamIndex} parameter
     * passed. This method must only be called with audio {@link StreamIndex}s.
     * 
     * @param audioStreamIndex Stream Index for which we are seeking a matching AudioQualityLevel
     * @return the {@link AudioQualityLevel} selected for the provided {@link StreamIndex} parameter
     */
    @Nonnull
    public  AudioQualityLevel getSelectedAudioQualityLevelForStreamIndex(@Nonnull final StreamIndex audioStreamIndex) {
        Preconditions.checkNotNull(audioStreamIndex, "audioStreamIndex");
        Preconditions.checkState(audioStreamIndex.isAudio(), "This method must be called only for audio streams.");
        // The lookup uses StreamIndex's equals and hashCode, and only streams from the
        // constructor's pairs have an entry.
        return mAudioStreamIndexToAudioQualityLevelMap.get(audioStreamIndex);
    }

    @Nonnull
    public StreamIndex getVideoStream() {
        return mVideoStream;
    }

    /**
     * @param defaultSubtitleLang - default subtitle language defined for the user
     * @param forcedNarrativeLabel - label that will be used to recognize a forced narrative among declared subtitle streams
     * @return {@link StreamIndex} that suits by <code>defaultSubtitleLang</code> rules. Null if no suitable
     * streams found.
     */
    @Nullable
    public StreamIndex getSubtitleStream(@Nullable final String defaultSubtitleLang, @Nullable final String forcedNarrativeLabel) {
        
        // nothing to select from, or nothing asked for while a stream is already selected - return current selected stream
        if (mSubtitleStreamList == null || mSubtitleStreamList.isEmpty()) {     return mSubtitleStream; }
        // Empty arguments keep an existing selection. With no selection yet they fall through, so
        // a single declared stream is picked and a longer list yields null.
        if (Strings.isNullOrEmpty(defaultSubtitleLang)
                && Strings.isNullOrEmpty(forcedNarrativeLabel)
                && mSubtitleStream != null) {
            return mSubtitleStream;
        }
        
        // A single declared stream is chosen whatever language or label was asked for.
        if (mSubtitleStreamList.size() == 1) {
            mSubtitleStream = mSubtitleStreamList.get(0);
            
        } else {
            /* A label match wins; when the 'forced' label is asked for, a forced narrative stream
                in the asked language is preferred over a plain language match. */
            mSubtitleStream = null;
            
            // The previous selection was cleared above, so a search with no match leaves null
            // selected.
            for (final StreamIndex subtitleStream: mSubtitleStreamList) {
                final String streamLabelByQualityLevel = subtitleStream.getLabel(0 /*no matter which level*/);
                final String streamLang = subtitleStream.getLanguage();
                // An exact label match, ignoring case, ends the search at once.
                if (!Strings.isNullOrEmpty(forcedNarrativeLabel) && forcedNarrativeLabel.equalsIgnoreCase(streamLabelByQualityLevel)) {
                    mSubtitleStream = subtitleStream;
                    break;
                }
                // In the forced-narrative case the asked label must equal "forced" ignoring case,
                // but contains() is case-sensitive, so asking "Forced" needs a stream label
                // containing "Forced".
                if (FORCED_NARRATIVE.equalsIgnoreCase(forcedNarrativeLabel)
                        && !Strings.isNullOrEmpty(streamLabelByQualityLevel)
                        && streamLabelByQualityLevel.contains(forcedNarrativeLabel)
                        && !Strings.isNullOrEmpty(defaultSubtitleLang)
                        && defaultSubtitleLang.equalsIgnoreCase(streamLang)) {
                    mSubtitleStream = subtitleStream;
                    break;
                } else if (Strings.isNullOrEmpty(forcedNarrativeLabel)
                        && !Strings.isNullOrEmpty(defaultSubtitleLang)
                        && defaultSubtitleLang.equalsIgnoreCase(streamLang)) {
                    // A plain language match does not break, so the last matching stream wins:
                    // with two "en" streams and language "en", the second is chosen.
                    mSubtitleStream = subtitleStream;
                }
            }
            
            if (mSubtitleStream != null) {
                PlayerDLog.devf("StreamSelections: selected subtitle stream index = %s, languageCode = %s, asked languageCode = %s displayName = %s",
                        mSubtitleStream.getIndex(), mSubtitleStream.getLanguage(), defaultSubtitleLang, forcedNarrativeLabel);
            } else {
                PlayerDLog.devf("StreamSelections: there's no matching subtitle stream. asked languageCode = %s displayName = %s",
                        defaultSubtitleLang, forcedNarrativeLabel);
            }
        }
        return mSubtitleStream;
    }

    /**
     * @return Default or selected subtitle stream index.
     */
    @Nullable
    public StreamIndex getDefaultOrCurrentSubtitleStream() {
        // With null arguments this returns the current selection, picks the only stream, or
        // returns null when several streams exist and none is selected yet.
        return getSubtitleStream(null, null);
    }

    @Nullable
    public List<StreamIndex> getSubtitleStreamList() {
        // This is the list given to the constructor, not a copy.
        return mSubtitleStreamList;
    }

    /**
     * @return Image {@link StreamIndex} for which stream selection was performed. 
     */
    @Nullable
    public StreamIndex getImageStreamStream() {
        return mImageStream;
    }

    /**
     * @return Query params used for stream selection.
     */
    @Nonnull
    public String getSelectionParams() {
        return mSelectionParams;
    }

    @Override
    public String toString() {
        // Absent subtitle or image streams are written as the string None, not JSON null.
        final Map<String, Object> jsonMap = Maps.newHashMap();
        final JSONArray audioStreamsJson = new JSONArray();
        final JSONArray audioStreamsQualityLevelJson = new JSONArray();
        
        for (final AudioStreamAndQualityPair audioStreamAndQualityPair : mAudioStreamAndQualityPairs) {
            audioStreamsJson.put(audioStreamAndQualityPair.getAudioStream().toJson());
            audioStreamsQualityLevelJson.put(audioStreamAndQualityPair.getAudioQualityLevel().toJson());
        }
        
        jsonMap.put("AudioStreams", audioStreamsJson);
        jsonMap.put("AudioQualityLevels", audioStreamsQualityLevelJson);
        jsonMap.put("VideoStream", mVideoStream.toJson());
        jsonMap.put("SubtitleStream", mSubtitleStream != null ? mSubtitleStream.toJson() : "None");
        jsonMap.put("ImageStream", mImageStream != null ? mImageStream.toJson() : "None");
        return new JSONObject(jsonMap).toString();
    }
}
