/*
 * Turns a finished SubtitlePluginLog into a JSON string for logging. The output is one root object
 * holding a single "Subtitles" object, which has four sub-objects in a fixed order: preset action,
 * subtitle URL action, language totals, and per-language file logs. All values are read from the
 * log's getters first, and then written with one streaming Jackson generator into an in-memory
 * StringWriter. Optional fields are left out rather than written as null, so readers of this JSON
 * must treat missing keys as "not set".
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.StringWriter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class serializes a {@link SubtitlePluginLog} into json notation, produced
 * by logging fields of the {@link SubtitlePluginLog}.
 */
class SubtitlePluginLogSerializer {
    /**
     * Sole key of the root object, so the result always has the shape {"Subtitles": {...}}.
     */
    private static final String PLUGIN_NAME = "Subtitles";
    private static final String SUBTITLE_PRESETS = "Presets";
    private static final String SUBTITLE_AVAILABLE_LANGUAGES = "Available Languages";
    private static final String SUBTITLE_LANGUAGE_FILES = "Subtitle Files";
    private static final String SUBTITLE_URL = "Subtitle Url";
    private static final String DISABLED_LANGUAGES = "Disabled Languages";

    // Short names for the language totals

    private static final String TOTAL_AVAILABLE_LANGUAGES = "Available";
    /**
     * "Valid" is filled from getNumAccepted, and "Disabled" below is filled from getNumRejected,
     * which SubtitlePluginLog.Builder sets to the size of the rejected-language set.
     */
    private static final String TOTAL_VALID_LANGUAGES = "Valid";
    private static final String TOTAL_MALFORMED_LANGUAGES = "Malformed";
    private static final String TOTAL_DISABLED_LANGUAGES = "Disabled";

    /**
     * Returns null only when the generator throws an IOException; otherwise it returns the
     * complete JSON text.
     */
    @Nullable
    public static String serialize(@Nonnull final SubtitlePluginLog subtitlePluginLog) {
        Preconditions.checkNotNull(subtitlePluginLog, "Subtitle plugin log cannot be null");

        final String asin = subtitlePluginLog.getAsin();

        final PluginLoadStatus.Source presetSource = subtitlePluginLog.getPresetSource();
        final String presetError = subtitlePluginLog.getPresetError();
        final String presetErrorReason = subtitlePluginLog.getPresetErrorReason();
        final long presetActionDuration = subtitlePluginLog.getPresetActionDuration();

        final PluginLoadStatus.Source urlSource = subtitlePluginLog.getUrlSource();
        final String urlError = subtitlePluginLog.getUrlError();
        final String urlErrorReason = subtitlePluginLog.getUrlErrorReason();
        final long urlActionDuration = subtitlePluginLog.getUrlActionDuration();

        final int numAvailable = subtitlePluginLog.getNumAvailable();
        final int numAccepted = subtitlePluginLog.getNumAccepted();
        final int numMalformed = subtitlePluginLog.getNumMalformed();
        final int numRejected = subtitlePluginLog.getNumRejected();
        final ImmutableSet<SubtitleLanguage> rejectedSubtitleLanguages = subtitlePluginLog.getRejectedLanguageCodes();
        final ImmutableSet<SubtitleLanguage> duplicateSubtitleLanguages = subtitlePluginLog.getDuplicateLanguageCodes();

        final ImmutableSet<SubtitleLanguageLog> downloadedSubtitleLanguageLogs =
                subtitlePluginLog.getDownloadedLanguageLogs();

        try {
            final StringWriter stringWriter = new StringWriter();
            // The generator buffers its output, so the StringWriter holds the full text only after
            // close() is called further down.
            final JsonGenerator jsonGenerator = (new JsonFactory()).createJsonGenerator(stringWriter);

            jsonGenerator.writeStartObject();

            jsonGenerator.writeFieldName(PLUGIN_NAME);

            {
                jsonGenerator.writeStartObject();

                jsonGenerator.writeStringField("Asin", asin);

                // write subtitle preset log
                {
                    jsonGenerator.writeFieldName(SUBTITLE_PRESETS);
                    jsonGenerator.writeStartObject();

                    // The Source enum is written as the string that PluginLogConstants.SOURCE_MAP
                    // pairs with it, not as the enum's own name.
                    jsonGenerator.writeStringField("Source", PluginLogConstants.SOURCE_MAP.get(
                            presetSource));

                    // A null error or reason means that field is skipped, so a successful preset
                    // action produces only "Source" and "Time (ms)".
                    if (presetError != null) {
                        jsonGenerator.writeStringField("Error", presetError);
                    }

                    if (presetErrorReason != null) {
                        jsonGenerator.writeStringField("Error Reason", presetErrorReason);
                    }

                    // The SubtitlePluginLog constructor rejects negative durations, so this value
                    // is zero or more.
                    jsonGenerator.writeNumberField("Time (ms)", presetActionDuration);

                    jsonGenerator.writeEndObject();
                }

                // write subtitle url log
                {
                    jsonGenerator.writeFieldName(SUBTITLE_URL);
                    jsonGenerator.writeStartObject();

                    // The URL section follows the same rules as the preset section: the source is
                    // mapped through SOURCE_MAP, and null error fields are omitted.
                    jsonGenerator.writeStringField("Source", PluginLogConstants.SOURCE_MAP.get(
                            urlSource));

                    if (urlError != null) {
                        jsonGenerator.writeStringField("Error", urlError);
                    }

                    if (urlErrorReason != null) {
                        jsonGenerator.writeStringField("Error Reason", urlErrorReason);
                    }

                    jsonGenerator.writeNumberField("Time (ms)", urlActionDuration);

                    jsonGenerator.writeEndObject();
                }

                // write General languages log
                {
                    jsonGenerator.writeFieldName(SUBTITLE_AVAILABLE_LANGUAGES);
                    jsonGenerator.writeStartObject();

                    // Counts are written as JSON numbers, in the order Available, Valid,
                    // Malformed, Disabled.
                    jsonGenerator.writeObjectField(TOTAL_AVAILABLE_LANGUAGES, numAvailable);
                    jsonGenerator.writeObjectField(TOTAL_VALID_LANGUAGES, numAccepted);
                    jsonGenerator.writeObjectField(TOTAL_MALFORMED_LANGUAGES, numMalformed);
                    jsonGenerator.writeObjectField(TOTAL_DISABLED_LANGUAGES, numRejected);

                    // write Disabled and duplicate languages if they exist.

                    if (rejectedSubtitleLanguages != null && rejectedSubtitleLanguages.size() > 0) {
                        // Each code is added with a leading space and the result is trimmed, so
                        // {fr, de} becomes " fr de" and is written as "fr de". ImmutableSet keeps
                        // insertion order, so the codes appear in the order they were added.
                        final StringBuilder disabledLanguageBuilder = new StringBuilder();

                        for (final SubtitleLanguage rejectedSubtitleLanguage : rejectedSubtitleLanguages) {
                            disabledLanguageBuilder.append(" ").append(rejectedSubtitleLanguage.getLanguageCode());
                        }

                        jsonGenerator.writeStringField(
                                DISABLED_LANGUAGES, disabledLanguageBuilder.toString().trim());
                    }

                    // write rejected duplicated languages.
                    if (duplicateSubtitleLanguages != null && duplicateSubtitleLanguages.size() > 0) {
                        // Duplicate codes are joined into one space-separated string in the same
                        // way as the disabled list.
                        final StringBuilder duplicatedLanguageBuilder = new StringBuilder();

                        for (final SubtitleLanguage duplicateSubtitleLanguage : duplicateSubtitleLanguages) {
                            duplicatedLanguageBuilder.append(" ").append(duplicateSubtitleLanguage.getLanguageCode());
                        }

                        jsonGenerator.writeStringField(
                                DISABLED_LANGUAGES, duplicatedLanguageBuilder.toString().trim());
                    }

                    jsonGenerator.writeEndObject();
                }

                // Write the log for each individual subtitle downloaded.
                {
                    jsonGenerator.writeFieldName(SUBTITLE_LANGUAGE_FILES);
                    jsonGenerator.writeStartObject();

                    // Each downloaded language becomes a nested object whose key is its language
                    // code, in the set's insertion order; an empty set writes an empty "Subtitle
                    // Files" object.
                    for (final SubtitleLanguageLog subtitleLanguageLog : downloadedSubtitleLanguageLogs) {
                        final String languageCode = subtitleLanguageLog.getLanguageCode();
                        final String downloadSource = PluginLogConstants.SOURCE_MAP.get(subtitleLanguageLog.getSource());
                        final long downloadDuration = subtitleLanguageLog.getDownloadTime();
                        // The byte count is converted to kilobytes and then cast to long, which
                        // drops the fraction. A file smaller than one kilobyte therefore becomes
                        // 0, and the size field is omitted below.
                        final long fileSize = (long) DataUnit.BYTES.toKiloBytes(subtitleLanguageLog.getFileSize());
                        final String errorReason = subtitleLanguageLog.getErrorReason();

                        jsonGenerator.writeFieldName(languageCode);
                        jsonGenerator.writeStartObject();
                        jsonGenerator.writeStringField("Source", downloadSource);

                        // Zero durations and sizes are left out, so a language that failed before
                        // downloading shows only its source and, if set, its error.
                        if (downloadDuration > 0) {
                            jsonGenerator.writeNumberField("Time (ms)",
                                    downloadDuration);
                        }
                        if (fileSize > 0) {
                            jsonGenerator.writeNumberField(
                                    "Size (kb)", fileSize);
                        }
                        if (errorReason != null) {
                            jsonGenerator.writeStringField("Error", errorReason);
                        }
                        jsonGenerator.writeEndObject();
                    }

                    jsonGenerator.writeEndObject();
                }

                // Closes the "Subtitles" object; the next writeEndObject closes the root.
                jsonGenerator.writeEndObject();
            }

            jsonGenerator.writeEndObject();
            // Closing flushes the buffered JSON into the StringWriter; calling toString before
            // this could return partial output.
            jsonGenerator.close();

            return stringWriter.toString();
        } catch (final IOException ioEx) {
            // The failure is logged, and control falls through to the null return.
            PlayerDLog.exceptionf(ioEx, "Exception generating subtitle json");
        }

        return null;
    }
}
