/*
 * Holds a set of four subtitle presets and converts them between three forms: a JSON object read
 * from disk, the typed service output, and Jackson output for writing. Both fromJson and
 * convertGetPresetsOutput pass each parsed preset to Builder. Builder.build checks that there are
 * four presets and sorts them so "default" comes first and the rest follow by name. The two nested
 * serializers write the same field names that fromJson reads, so a saved file parses back into
 * presets. Colors are written as #aarrggbb hex and read back through Color.parseColor.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle;

import android.graphics.Color;

import com.amazon.atvsubtitlepresets.GetPresetsOutput;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class represents all of the subtitle presets. It is used to build the bean from JSON
 * or reverse the call to get the JSON from the bean.
 * </p>
 */
public class SubtitlePresets {

    /**
     * Field names of one preset object. fromJson reads these keys and SubtitlePresetSerializer
     * writes them, so renaming a constant changes the file format for both reading and writing.
     */
    private static final String TEXT_COLOR = "txtColor";
    private static final String TEXT_OPACITY = "txtOpacity";
    private static final String TEXT_SIZE = "txtSize";
    private static final String TEXT_FONT = "txtFont";
    private static final String TEXT_EDGE = "txtEdge";
    private static final String BACKGROUND_COLOR = "bgColor";
    private static final String BACKGROUND_OPACITY = "bgOpacity";
    private static final String TRANSITION = "transition";
    private static final String WINDOW_COLOR = "winColor";
    private static final String WINDOW_OPACITY = "winOpacity";
    private static final String CUSTOMIZED = "customized";
    private static final String ICON_URI = "uri";

    /**
     * Formats a packed ARGB int as '#' followed by alpha, red, green and blue, each as two
     * lowercase hex digits. For example, opaque white 0xFFFFFFFF becomes "#ffffffff", a form
     * Color.parseColor accepts again on read.
     */
    private static final String COLOR_FORMAT = "#%02x%02x%02x%02x";

    /**
     *  Default Subtitle Presets.
     */
    public static final SubtitlePresets DEFAULT_PRESETS = new SubtitlePresets(ImmutableList.of(
            SubtitlePreset.DEFAULT,
            SubtitlePreset.SYSTEM_PRESET_1,
            SubtitlePreset.SYSTEM_PRESET_2,
            SubtitlePreset.SYSTEM_PRESET_3));

    /**
     * Holds the presets in the order Builder.build sorted them. DEFAULT_PRESETS bypasses the
     * builder and keeps the order it lists.
     */
    private final ImmutableList<SubtitlePreset> mPresets;

    /**
     * Holds the JSON the presets were parsed from. It is set only through fromJson, so it is null
     * for DEFAULT_PRESETS and for results of convertGetPresetsOutput.
     */
    private final JSONObject mJsonObject;


    /**
     * In this class, only DEFAULT_PRESETS uses this constructor, since it has no JSON source.
     */
    private SubtitlePresets(@Nonnull ImmutableList<SubtitlePreset> presets) {
        this(presets, null);
    }

    private SubtitlePresets(@Nonnull ImmutableList<SubtitlePreset> presets, @Nullable JSONObject json) {
        mPresets = Preconditions.checkNotNull(presets);
        mJsonObject = json;
    }

    /**
     * Parses each preset object in the given JSON into a subtitle preset. Each key of the
     * JSON object is a preset name; exactly 4 presets are expected.
     *
     * Preset object format:
     *   "txtColor"      : A color string parsed by {@link Color#parseColor(String)}
     *  "txtOpacity"     : A double value
     *   "txtSize"       : A double value
     *  "txtFont"        : A font lookup key
     *  "txtEdge"        : An edge lookup key
     *  "bgColor"        : A color string parsed by {@link Color#parseColor(String)}
     *  "bgOpacity"      : A double value
     *  "transition"     : A transition lookup key
     *  "winColor"       : A color string parsed by {@link Color#parseColor(String)}
     *  "winOpacity"     : A double value
     *  "customized"     : A boolean value telling whether the preset is user customized
     *  "uri"            : A URL string of the icon used to display the subtitle preset
     *
     *
     * @param json The JSON object to parse into subtitle presets.
     */
    @Nonnull
    public static SubtitlePresets fromJson(JSONObject json) throws JSONException {
        // Each top-level key becomes one preset named by that key. The key count must be four or
        // build throws IllegalStateException. The iteration order of the keys does not matter,
        // because build sorts the presets.
        Builder builder = Builder.newBuilder();
        Iterator<String> sectionIterator = json.keys();
        while (sectionIterator.hasNext()) {
            // For each section found in the JSON, build the appropriate Subtitle preset object.
            String key = sectionIterator.next();
            // getJSONObject, getString, getDouble and getBoolean throw JSONException when a field
            // is missing or has the wrong type, so one incomplete preset fails the whole parse.
            JSONObject data = json.getJSONObject(key);

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // that exception is not caught anywhere in this method.
            int textColor = parseColor(data.getString(TEXT_COLOR));
            // Opacities and text size are read as doubles and narrowed to float when they are set
            // on the preset builder below.
            double textOpacity = data.getDouble(TEXT_OPACITY);
            double textSize = data.getDouble(TEXT_SIZE);
            SubtitlePreset.Font font = SubtitlePreset.Font.lookup(data.getString(TEXT_FONT));
            SubtitlePreset.Edge edge = SubtitlePreset.Edge.lookup(data.getString(TEXT_EDGE));

            int backgroundColor = parseColor(data.getString(BACKGROUND_COLOR));
            double backgroundOpacity = data.getDouble(BACKGROUND_OPACITY);
            SubtitlePreset.Transition transition = SubtitlePreset.Transition.lookup(data.getString(TRANSITION));

            int windowColor = parseColor(data.getString(WINDOW_COLOR));
            double windowOpacity = data.getDouble(WINDOW_OPACITY);
            boolean customized = data.getBoolean(CUSTOMIZED);

            // A malformed icon URL does not fail the parse; parseURL logs it and the preset gets a
            // null icon URL instead.
            URL url = parseURL(data.getString(ICON_URI));

            SubtitlePreset.Builder presetBuilder = SubtitlePreset.Builder.newBuilder()
                    .setPresetName(key)
                    .setTextColor(textColor)
                    .setTextOpacity((float) textOpacity)
                    .setTextSize((float) textSize)
                    .setTextEdge(edge)
                    .setTextFont(font)
                    .setBackgroundColor(backgroundColor)
                    .setBackgroundOpacity((float) backgroundOpacity)
                    .setTransition(transition)
                    .setWindowColor(windowColor)
                    .setWindowOpacity((float) windowOpacity)
                    .setIsCustomized(customized)
                    .setIconUrl(url);

            builder.addPreset(presetBuilder.build());
        }
        // Kept so that getJsonObject can hand back the exact JSON object the presets were read
        // from.
        builder.setJsonObject(json);

        return builder.build();
    }

    /**
     * Converts the native typed result from the GetPresetsOutput into
     * the bean that will be serialized to disk.
     */
    public static SubtitlePresets convertGetPresetsOutput(@Nonnull GetPresetsOutput presetOutput) {
        Preconditions.checkNotNull(presetOutput, "presetOutput");

        // Returns null, not the default presets, when the output carries no presets map, so
        // callers must check for null.
        if (!presetOutput.presets.isPresent()) {
            return null;
        }

        Builder presetsBuilder = Builder.newBuilder();
        Map<String, com.amazon.atvsubtitlepresets.SubtitlePreset> presets = presetOutput.presets.get();

        for (Map.Entry<String, com.amazon.atvsubtitlepresets.SubtitlePreset> entry : presets.entrySet()) {
            String presetName = entry.getKey();
            com.amazon.atvsubtitlepresets.SubtitlePreset subtitlePreset = entry.getValue();
            // Unlike fromJson, every field is optional here. An absent field is simply not set, so
            // the preset keeps whatever value SubtitlePreset.Builder starts with.
            SubtitlePreset.Builder presetBuilder = SubtitlePreset.Builder.newBuilder();

            presetBuilder.setPresetName(presetName);

            if (subtitlePreset.txtColor.isPresent()) {
                presetBuilder.setTextColor(parseColor(subtitlePreset.txtColor.get()));
            }

            if (subtitlePreset.txtOpacity.isPresent()) {
                presetBuilder.setTextOpacity((float) subtitlePreset.txtOpacity.get().doubleValue());
            }

            if (subtitlePreset.txtSize.isPresent()) {
                presetBuilder.setTextSize((float) subtitlePreset.txtSize.get().doubleValue());
            }

            if (subtitlePreset.txtFont.isPresent()) {
                presetBuilder.setTextFont(SubtitlePreset.Font.lookup(subtitlePreset.txtFont.get()));
            }

            if (subtitlePreset.txtEdge.isPresent()) {
                presetBuilder.setTextEdge(SubtitlePreset.Edge.lookup(subtitlePreset.txtEdge.get()));
            }

            if (subtitlePreset.bgColor.isPresent()) {
                presetBuilder.setBackgroundColor(parseColor(subtitlePreset.bgColor.get()));
            }

            if (subtitlePreset.bgOpacity.isPresent()) {
                presetBuilder.setBackgroundOpacity((float) subtitlePreset.bgOpacity.get().doubleValue());
            }

            if (subtitlePreset.transition.isPresent()) {
                presetBuilder.setTransition(SubtitlePreset.Transition.lookup(subtitlePreset.transition.get()));
            }

            if (subtitlePreset.winColor.isPresent()) {
                presetBuilder.setWindowColor(parseColor(subtitlePreset.winColor.get()));
            }

            if (subtitlePreset.winOpacity.isPresent()) {
                presetBuilder.setWindowOpacity((float) subtitlePreset.winOpacity.get().doubleValue());
            }

            if (subtitlePreset.customized.isPresent()) {
                presetBuilder.setIsCustomized(subtitlePreset.customized.get());
            }

            if (subtitlePreset.uri.isPresent()) {
                // A malformed icon URL yields a null icon here too, after parseURL logs it.
                presetBuilder.setIconUrl(parseURL(subtitlePreset.uri.get()));
            }

            presetsBuilder.addPreset(presetBuilder.build());
        }


        // No JSON object is set, so getJsonObject returns null for this result. build still
        // requires the map to hold exactly four entries.
        return presetsBuilder.build();
    }


    @Nonnull
    public ImmutableList<SubtitlePreset> getPresets() {
        return mPresets;
    }

    @Nullable
    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    /**
     * Accepts the forms Color.parseColor accepts, such as #RRGGBB and #AARRGGBB, and throws
     * IllegalArgumentException for anything else.
     */
    private static int parseColor(final String colorString) {
        return Color.parseColor(colorString);
    }
    /**
     * Produces the #AARRGGBB form that parseColor reads back; see COLOR_FORMAT for a worked
     * example.
     */
    private static String getHexStringFromColor(final int colors) {
        return String.format(COLOR_FORMAT,
                Color.alpha(colors),
                Color.red(colors),
                Color.green(colors),
                Color.blue(colors));
    }
    /**
     * Logs a malformed URL and returns null instead of throwing. A null argument fails the
     * precondition with a NullPointerException.
     */
    @Nullable
    private static URL parseURL(@Nonnull final String iconUrl) {
        Preconditions.checkNotNull(iconUrl);
        try {
            return new URL(iconUrl);
        } catch (final MalformedURLException e) {
            PlayerDLog.exceptionf(e, "MalformedURLException occurred while parsing the subtitle presets icon uri");
            return null;
        }
    }

    /**
     * <p>
     * Builds a {@link SubtitlePresets} instance from individual presets.
     * </p>
     */
    public static class Builder {

        /**
         * Orders "default" before every other name and the rest by String.compareTo, which is
         * case-sensitive. For example, names "b", "default", "a", "c" sort to default, a, b, c.
         * Two presets both named "default" compare as equal.
         */
        private static final Comparator<SubtitlePreset> SORT_BY_PRESET_NAME = new Comparator<SubtitlePreset>() {
            @Override
            public int compare(@Nonnull final SubtitlePreset lhs, @Nonnull final SubtitlePreset rhs) {
                if ("default".equals(lhs.getPresetName())
                        && "default".equals(rhs.getPresetName())) {
                    return 0;
                } else if ("default".equals(lhs.getPresetName())) {
                    return -1;
                } else if ("default".equals(rhs.getPresetName())) {
                    return 1;
                }
                return lhs.getPresetName().compareTo(rhs.getPresetName());
            }
        };

        /**
         * build rejects any other count of presets.
         */
        private static final int NUMBER_OF_PRESETS = 4;

        /**
         * Presets collected in insertion order until build sorts this list in place.
         */
        private final List<SubtitlePreset> mPresets = Lists.newArrayListWithCapacity(NUMBER_OF_PRESETS);

        private JSONObject mJsonObject;

        private Builder() { }

        @Nonnull
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Adds a preset to the list of presets stored in this object.
         * @param preset SubtitlePreset to add to the presets list.
         * @return This Builder instance.
         */
        public Builder addPreset(@Nonnull SubtitlePreset preset) {
            Preconditions.checkNotNull(preset);
            mPresets.add(preset);
            return this;
        }

        public Builder setJsonObject(@Nonnull JSONObject json) {
            Preconditions.checkNotNull(json);
            mJsonObject = json;
            return this;
        }

        /**
         * Builds a {@link SubtitlePresets} instance from data provided to this builder.
         *
         * @return A new {@link SubtitlePresets} instance.
         */
        @Nonnull
        public SubtitlePresets build() {
            // Throws IllegalStateException unless exactly four presets were added. The sort
            // reorders the builder's own list, and copyOf then freezes that order into the result.
            Preconditions.checkState(mPresets.size() == NUMBER_OF_PRESETS);
            Collections.sort(mPresets, SORT_BY_PRESET_NAME);
            return new SubtitlePresets(ImmutableList.copyOf(mPresets), mJsonObject);
        }

        /**
         * Resets this builder for re-use.
         */
        public void reset() {
            // Clears only the preset list. A JSON object set earlier stays and is passed to the
            // next build.
            mPresets.clear();
        }
    }

    /**
     * Writes each preset as a field keyed by its preset name.
     */
    public static class SubtitlePresetsSerializer extends StdSerializer<SubtitlePresets> {

        public SubtitlePresetsSerializer(Class<SubtitlePresets> presetClass) {
            super(presetClass);
        }

        @Override
        public void serialize(SubtitlePresets presets, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException {
            jsonGenerator.writeStartObject();
            // Each preset becomes a field named after its preset name. The nested value is written
            // by the generator's mapper, which uses SubtitlePresetSerializer when it is registered
            // alongside this one, as PresetSerializer does.
            for (SubtitlePreset preset : presets.getPresets()) {
                jsonGenerator.writeObjectField(preset.getPresetName(), preset);
            }
            jsonGenerator.writeEndObject();
        }
    }

    /**
     * Writes one preset as a flat object using the keys fromJson reads. Colors are written as
     * #aarrggbb strings, and font, edge and transition are written as the strings their lookupKey
     * methods return.
     */
    public static class SubtitlePresetSerializer extends StdSerializer<SubtitlePreset> {

        public SubtitlePresetSerializer(Class<SubtitlePreset> presetClass) {
            super(presetClass);
        }

        @Override
        public void serialize(SubtitlePreset preset, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeStringField(SubtitlePresets.TEXT_COLOR, getHexStringFromColor(preset.getTextColor()));
            jsonGenerator.writeNumberField(SubtitlePresets.TEXT_OPACITY, preset.getTextOpacity());
            jsonGenerator.writeNumberField(SubtitlePresets.TEXT_SIZE, preset.getTextSize());
            jsonGenerator.writeStringField(SubtitlePresets.TEXT_FONT, SubtitlePreset.Font.lookupKey(preset.getTextFont()));
            jsonGenerator.writeStringField(SubtitlePresets.TEXT_EDGE, SubtitlePreset.Edge.lookupKey(preset.getTextEdge()));
            jsonGenerator.writeStringField(SubtitlePresets.BACKGROUND_COLOR, getHexStringFromColor(preset.getBackgroundColor()));
            jsonGenerator.writeNumberField(SubtitlePresets.BACKGROUND_OPACITY, preset.getBackgroundOpacity());
            jsonGenerator.writeStringField(SubtitlePresets.TRANSITION, SubtitlePreset.Transition.lookupKey(preset.getTransition()));
            jsonGenerator.writeStringField(SubtitlePresets.WINDOW_COLOR, getHexStringFromColor(preset.getWindowColor()));
            jsonGenerator.writeNumberField(SubtitlePresets.WINDOW_OPACITY, preset.getWindowOpacity());
            jsonGenerator.writeBooleanField(SubtitlePresets.CUSTOMIZED, preset.getIsCustomized());
            URL url = preset.getIconUrl();
            // A null icon URL is written as an empty string so the key is still present, which
            // fromJson requires. On read, parseURL rejects that string and the icon becomes null
            // again.
            jsonGenerator.writeStringField(SubtitlePresets.ICON_URI, url == null ? "" : url.toString());
            jsonGenerator.writeEndObject();
        }
    }
}
