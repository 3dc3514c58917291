package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Provides access to subtitle files as parsed {@link com.amazon.avod.playbackclient.subtitle.internal.SubtitleCollection}
 * objects.
 */
public class SubtitleDataProvider {
    /**
     * Does all parsing; this class only maps parser failures to SubtitleException and rejects
     * empty results.
     */
    private final SubtitleParser mSubtitleParser;

    public SubtitleDataProvider() {
        this(new SubtitleParser());
    }

    /**
     * The parser is not null-checked here; a null one fails on the first parse call.
     */
    SubtitleDataProvider(final SubtitleParser subtitleParser) { mSubtitleParser = subtitleParser; }

    /**
     *  Processes a subtitle {@link File} and returns the parsed data.
     *
     * @param subtitleFile {@link File} representing the subtitle data file. It contains the path to the subtitle XML which will be processed.
     * @param subtitleData {@link Subtitle} representing the subtitle information from the playback resources.
     * @return Subtitle's parsed SubtitleCollection object.
     * @throws SubtitleException if the subtitles cannot be parsed or are empty
     */
    @Nonnull
    public SubtitleCollection getSubtitleCollection(@Nonnull final File subtitleFile, @Nonnull final Subtitle subtitleData) throws SubtitleException {
        Preconditions.checkNotNull(subtitleFile, "subtitleFile");
        Preconditions.checkNotNull(subtitleData, "subtitleData");

        final SubtitleCollection subtitleCollection;

        // All four checked failures become PARSING with the cause kept. FileNotFoundException is
        // an IOException, so its catch must stay before the IOException one or the code will not
        // compile.
        try {
            subtitleCollection = mSubtitleParser.parseXmlFile(subtitleFile, subtitleData);
        } catch (FileNotFoundException e) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Subtitles file not found.", e);
        } catch (XmlPullParserException e) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Problem with the subtitle XML Parser.", e);
        } catch (NoSuchFieldException e) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Problem finding an XML field for subtitles.", e);
        } catch (IOException e) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Problem handling input file for subtitles.", e);
        }

        // A file that parses but has no text elements is reported as EmptySubtitleException, still
        // with the PARSING code, which lets callers tell it apart from broken XML.
        if (subtitleCollection.isEmpty()) {
            throw new EmptySubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "There was a problem parsing the subtitles.");
        }

        PlayerDLog.logf("Subtitles Have Been Successfully Processed");

        return subtitleCollection;
    }

    /**
     * Processes a subtitle {@link InputStream} and returns the parsed data.
     *
     * @param subtitleStream {@link InputStream} representing the subtitle data.
     * @param isForced       boolean value to set the subtitle Forced Text Flag
     * @return Subtitle's parsed SubtitleCollection object.
     * @throws SubtitleException if the subtitles cannot be parsed or are empty
     */
    @Nonnull
    public SubtitleCollection getSubtitleCollection(@Nonnull final InputStream subtitleStream,
                                                    final long timeOffset, final long timeScale,
                                                    final long defaultStart, final long defaultEnd,
                                                    final boolean isForced)
            throws SubtitleException {
        Preconditions.checkNotNull(subtitleStream, "Subtitle stream cannot be null");

        final SubtitleCollection subtitleCollection;

        try {
            // The timing arguments are passed through unchanged; this method neither checks nor
            // uses them.
            subtitleCollection = mSubtitleParser.parseXmlStream(subtitleStream,
                    timeOffset, timeScale, defaultStart, defaultEnd, isForced);
        } catch (FileNotFoundException e) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Subtitles file not found.", e);
        } catch (XmlPullParserException e) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Problem with the subtitle XML Parser.", e);
        } catch (NoSuchFieldException e) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Problem finding an XML field for subtitles.", e);
        } catch (IOException e) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Problem handling input file for subtitles.", e);
        }

        // Same rule as for files: a stream with no text elements is an EmptySubtitleException.
        if (subtitleCollection.isEmpty()) {
            throw new EmptySubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "There was a problem parsing the subtitles.");
        }

        PlayerDLog.logf("Subtitles Have Been Successfully Processed");

        return subtitleCollection;
    }
}
