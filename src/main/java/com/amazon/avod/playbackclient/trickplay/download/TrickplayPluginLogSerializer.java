/*
 * Turns a TrickplayPluginLog into a JSON string with Jackson's streaming generator, nesting
 * everything under one "Trickplay" object. It reads every getter first, then writes sections in a
 * fixed order: availability, manifest check, BIF file, manifest creation. Null fields are left
 * out, and so are numbers not above zero, which covers the -1 unset marker. Whole sections are
 * dropped when the values that trigger them are missing. On a Jackson or I/O failure it logs the
 * exception and returns null.
 */
package com.amazon.avod.playbackclient.trickplay.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.annotation.Nonnull;

/**
 * This is used in order to serialize the TrickplayPluginLog class into a JSON String.
 */
class TrickplayPluginLogSerializer {
    /**
     * Key of the single field in the root object; all of the plugin's data sits under it.
     */
    private static final String PLUGIN_NAME = "Trickplay";

    private static final String CHECK_AVAILABILITY = "Check Availability";
    private static final String IS_TRAILER = "Is Trailer";
    private static final String SERVER_ENABLED = "Server Enabled";

    private static final String VALID_MANIFEST_CHECK = "Manifest Check";

    private static final String BIF_FILE_ACTION = "BIF File";

    private static final String MANIFEST_CREATION = "Create Manifest";
    private static final String PERSISTED_MANIFEST = "Persisted Manifest";

    private static final String NUM_IMAGES = "Number of images";
    private static final String IMAGE_PARSE_TIME = "Image Parse Time (ms)";

    public static String serialize(@Nonnull final TrickplayPluginLog pluginLog) {
        Preconditions.checkNotNull(pluginLog, "Trickplay plugin log cannot be null");

        final String asin = pluginLog.getAsin();
        final boolean isTrailer = pluginLog.isTrailer();
        final Boolean isServerEnabled = pluginLog.isServerEnabled();

        final PluginLoadStatus.Source manifestSource = pluginLog.getManifestSource();
        final File manifestDiskPath = pluginLog.getManifestDiskPath();
        // Converted to an absolute path only when present, so a missing path produces no "Url"
        // field at all.
        final String manifestDiskPathString = manifestDiskPath != null ? manifestDiskPath.getAbsolutePath() : null;
        final long validManifestCheckTime = pluginLog.getValidManifestTime();

        final PluginLoadStatus.Source bifSource = pluginLog.getBifSource();
        final String bifUrl = pluginLog.getBifUrlPath();
        final String bifError = pluginLog.getBifError();
        final long bifFileSize = pluginLog.getBifFileSize();
        final long bifFileTime = pluginLog.getBifFileTime();

        final Boolean createManifestPersisted = pluginLog.createManifestPersisted();
        final String createManifestError = pluginLog.getCreateManifestError();
        final long createManifestTime = pluginLog.getCreateManifestTime();

        final int numParsedImages = pluginLog.getNumParsedImages();
        final long imageParseTime = pluginLog.getParseImageTime();

        try {
            final StringWriter pluginResultJsonString = new StringWriter();
            // Writes into an in-memory StringWriter, so the text is complete only after the
            // generator is closed.
            final JsonGenerator generator = new JsonFactory().createGenerator(pluginResultJsonString);
            generator.writeStartObject();

            generator.writeFieldName(PLUGIN_NAME);
            generator.writeStartObject();
            generator.writeStringField("Asin", asin);

            generator.writeFieldName(CHECK_AVAILABILITY);
            generator.writeStartObject();
            // Written as a JSON true or false literal.
            generator.writeObjectField(IS_TRAILER, isTrailer);
            if (isServerEnabled != null) {
                generator.writeObjectField(SERVER_ENABLED, isServerEnabled);
            }
            generator.writeEndObject();

            generator.writeFieldName(VALID_MANIFEST_CHECK);
            generator.writeStartObject();
            // The Source enum is mapped to its display string through SOURCE_MAP.
            if (manifestSource != null) {
                generator.writeStringField("Source", PluginLogConstants.SOURCE_MAP.get(manifestSource));
            }
            if (manifestDiskPathString != null) {
                generator.writeStringField("Url", manifestDiskPathString);
            }
            // Zero counts as unset, so a check time of 0 or -1 writes no field.
            if (validManifestCheckTime > 0) {
                generator.writeNumberField("Time (ms)", validManifestCheckTime);
            }
            // The manifest-check object is always written, even as {} when nothing was recorded.
            generator.writeEndObject();

            // The BIF section appears only when a source or an error exists; a URL, size or time
            // alone does not create it.
            if (bifSource != null || bifError != null) {
                generator.writeFieldName(BIF_FILE_ACTION);
                generator.writeStartObject();
                if (bifSource != null) {
                    generator.writeStringField("Source", PluginLogConstants.SOURCE_MAP.get(bifSource));
                }
                if (bifUrl != null) {
                    generator.writeStringField("Url", bifUrl);
                }
                if (bifError != null) {
                    generator.writeStringField("Error", bifError);
                }
                if (bifFileSize > 0) {
                    generator.writeNumberField("Size (kb)", bifFileSize);
                }
                if (bifFileTime > 0) {
                    generator.writeNumberField("Time (ms)", bifFileTime);
                }
                generator.writeEndObject();
            }

            // The whole creation section, including image count and parse time, depends on a
            // positive creation time. For example, 12 parsed images with a creation time of -1
            // produce no "Create Manifest" object.
            if (createManifestTime > 0) {
                generator.writeFieldName(MANIFEST_CREATION);
                generator.writeStartObject();
                if (createManifestPersisted != null) {
                    generator.writeObjectField(PERSISTED_MANIFEST, createManifestPersisted);
                }
                if (createManifestError != null) {
                    generator.writeStringField("Error", createManifestError);
                }
                if (createManifestTime > 0) {
                    generator.writeNumberField("Time (ms)", createManifestTime);
                }
                if (numParsedImages > 0) {
                    generator.writeNumberField(NUM_IMAGES, numParsedImages);
                }
                if (imageParseTime > 0) {
                    generator.writeNumberField(IMAGE_PARSE_TIME, imageParseTime);
                }
                generator.writeEndObject();
            }

            // Closes the "Trickplay" object first, then the root object.
            generator.writeEndObject();
            generator.writeEndObject();

            // Flushes the generator's buffered output into the writer; reading the writer before
            // this could yield truncated JSON.
            generator.close();

            // A log with only asin "A1" and trailer false gives {"Trickplay":{"Asin":"A1","Check
            // Availability":{"Is Trailer":false},"Manifest Check":{}}}.
            return pluginResultJsonString.toString();
        } catch (final JsonGenerationException e) {
            PlayerDLog.exceptionf(e, "JsonGenerationException encountered when trying to serialize the trickplay log");
        } catch (final IOException e) {
            PlayerDLog.exceptionf(e, "IOException encountered when trying to serialize the trickplay log");
        }
        // Reached only after a caught exception, so callers must handle a null result.
        return null;
    }
}
