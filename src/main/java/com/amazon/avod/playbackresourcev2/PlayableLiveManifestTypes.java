/*
 * Groups three optional live manifest entries, Live, Accumulating and PatternTemplate, stored
 * under JSON keys of the same names. A shared default instance has all three entries set. The copy
 * constructor gives an independent deep copy. Two bulk setters write a DAI support value or a DAI
 * trickplay value into the settings of every entry that is present, changing those settings in
 * place. The nested Parser binds JSON to this class through a static ObjectMapper driven by the
 * Jackson annotations.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.playbackresourcev2.PlayableLiveManifestTypeBase.DaiSettings;
import com.amazon.avod.playbackresourcev2.PlayableLiveManifestTypeBase.EmbeddedTrickplaySettings;
import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents the playable manifest types for live playback.
 */
public class PlayableLiveManifestTypes {

    /**
     * All three entries of DEFAULT_INSTANCE point at these same two settings objects. Because the
     * settings are mutable, changing them through the default instance changes the shared defaults
     * for every entry and every caller; copy the default first when it needs changes.
     */
    private static final DaiSettings DEFAULT_DAI_SETTINGS = new DaiSettings("supported",
            new DaiSettings.SupportedDaiFeatures("notSupported"));

    private static final EmbeddedTrickplaySettings DEFAULT_EMBEDDED_TRICKPLAY_SETTINGS =
            new EmbeddedTrickplaySettings("supported");

    /**
     * All three entries are present, so the bulk setters reach every entry of this instance.
     */
    private static final PlayableLiveManifestTypes DEFAULT_INSTANCE = new PlayableLiveManifestTypes(
            new Live(DEFAULT_DAI_SETTINGS, DEFAULT_EMBEDDED_TRICKPLAY_SETTINGS),
            new Accumulating(DEFAULT_DAI_SETTINGS, DEFAULT_EMBEDDED_TRICKPLAY_SETTINGS),
            new PatternTemplate(DEFAULT_DAI_SETTINGS, DEFAULT_EMBEDDED_TRICKPLAY_SETTINGS));

    @JsonProperty("Live")
    private Live mLive;
    @JsonProperty("Accumulating")
    private Accumulating mAccumulating;
    @JsonProperty("PatternTemplate")
    private PatternTemplate mPatternTemplate;

    /**
     * Each entry may be null, which is what a missing JSON key produces; the setters, by contrast,
     * reject null.
     */
    public PlayableLiveManifestTypes(@JsonProperty("Live") @Nullable final Live live,
                                     @JsonProperty("Accumulating") @Nullable final Accumulating accumulating,
                                     @JsonProperty("PatternTemplate") @Nullable final PatternTemplate patternTemplate) {
        mLive = live;
        mAccumulating = accumulating;
        mPatternTemplate = patternTemplate;
    }

    /**
     * Each present entry is copied through its own copy constructor, and absent entries stay null.
     */
    public PlayableLiveManifestTypes(@Nonnull final PlayableLiveManifestTypes playableLiveManifestTypes) {
        this(playableLiveManifestTypes.getLive() != null ? new Live(playableLiveManifestTypes.getLive()) : null,
             playableLiveManifestTypes.getAccumulating() != null ? new Accumulating(playableLiveManifestTypes.getAccumulating()) : null,
             playableLiveManifestTypes.getPatternTemplate() != null ? new PatternTemplate(playableLiveManifestTypes.getPatternTemplate()) : null);
    }

    /**
     * Returns the same shared instance on every call, not a copy.
     */
    public static PlayableLiveManifestTypes getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * With NON_EMPTY, a null entry is left out of the serialized JSON.
     */
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("Live")
    public Live getLive() {
        return mLive;
    }
    public void setLive(@Nonnull final Live live) {
        this.mLive = Preconditions.checkNotNull(live, "live");
    }

    @Nullable
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("Accumulating")
    public Accumulating getAccumulating() {
        return mAccumulating;
    }
    public void setAccumulating(@Nonnull final Accumulating accumulatingManifestTypes) {
        this.mAccumulating = Preconditions.checkNotNull(accumulatingManifestTypes, "accumulating");
    }

    @Nullable
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("PatternTemplate")
    public PatternTemplate getPatternTemplate() {
        return mPatternTemplate;
    }
    public void setPatternTemplate(@Nonnull final PatternTemplate patternTemplate) {
        this.mPatternTemplate = Preconditions.checkNotNull(patternTemplate, "patternTemplate");
    }

    /**
     * A value of "supported" changes nothing, so existing settings are kept. Any other value, for
     * example "notSupported", is written into the DaiSettings of each non-null entry.
     */
    public void setSupportsDai(@Nonnull final String supportsDai) {
        if(!supportsDai.equals("supported")) {
            Preconditions.checkNotNull(supportsDai, "supportsDai");
            if (mLive != null) {
                mLive.getDaiSettings().setSupportsDai(supportsDai);
            }
            if (mAccumulating != null) {
                mAccumulating.getDaiSettings().setSupportsDai(supportsDai);
            }
            if (mPatternTemplate != null) {
                mPatternTemplate.getDaiSettings().setSupportsDai(supportsDai);
            }
        }
    }

    /**
     * Writes the value into the supported DAI features of each non-null entry. An entry with no
     * features object is skipped and no features object is created for it. The separate
     * EmbeddedTrickplaySettings are not touched.
     */
    public void setSupportsDAITrickplay(@Nonnull final String supportsDAITrickplay) {
        Preconditions.checkNotNull(supportsDAITrickplay, "supportsDAITrickplay");
        if (mLive != null) {
            DaiSettings.SupportedDaiFeatures supportedDaiFeatures = mLive.getDaiSettings().getSupportedDaiFeatures();
            if(supportedDaiFeatures != null) {
                supportedDaiFeatures.setSupportsEmbeddedTrickplay(supportsDAITrickplay);
            }
        }
        if (mAccumulating != null) {
            DaiSettings.SupportedDaiFeatures supportedDaiFeatures = mAccumulating.getDaiSettings().getSupportedDaiFeatures();
            if(supportedDaiFeatures != null) {
                supportedDaiFeatures.setSupportsEmbeddedTrickplay(supportsDAITrickplay);
            }
        }
        if (mPatternTemplate != null) {
            DaiSettings.SupportedDaiFeatures supportedDaiFeatures = mPatternTemplate.getDaiSettings().getSupportedDaiFeatures();
            if(supportedDaiFeatures != null) {
                supportedDaiFeatures.setSupportsEmbeddedTrickplay(supportsDAITrickplay);
            }
        }
    }

    /**
     * Parser for {@link PlayableLiveManifestTypes}
     */
    public static class Parser implements JacksonJsonParser<PlayableLiveManifestTypes> {

        /**
         * One mapper is shared by every Parser instance. The static block registers the three
         * entry classes once, under their JSON key names.
         */
        private static final ObjectMapper mObjectMapper = new ObjectMapper();
        static {
            mObjectMapper.registerSubtypes(new NamedType(Live.class, "Live"));
            mObjectMapper.registerSubtypes(new NamedType(Accumulating.class, "Accumulating"));
            mObjectMapper.registerSubtypes(new NamedType(PatternTemplate.class, "PatternTemplate"));
        }

        @Override
        @Nonnull
        public PlayableLiveManifestTypes parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            Preconditions.checkNotNull(jsonNode, "jsonNode");
            return mObjectMapper.convertValue(jsonNode, PlayableLiveManifestTypes.class);
        }

        @Override
        @Nonnull
        public PlayableLiveManifestTypes parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonContractException {
            Preconditions.checkNotNull(jsonParser, "jsonParser");
            return mObjectMapper.readValue(jsonParser, PlayableLiveManifestTypes.class);
        }

    }

    /**
     * Adds no state to the base class. It exists as a distinct type so each JSON key binds to its
     * own class. Accumulating and PatternTemplate follow the same pattern.
     */
    public static class Live extends PlayableLiveManifestTypeBase {
        Live(@JsonProperty("daiSettings") @Nonnull final DaiSettings daiSettings,
             @JsonProperty("embeddedTrickplaySettings") @Nonnull final EmbeddedTrickplaySettings embeddedTrickplaySettings) {
            super(daiSettings, embeddedTrickplaySettings);
        }

        Live(@Nonnull final Live live) {
            super(live);
        }
    }

    public static class Accumulating extends PlayableLiveManifestTypeBase {
        Accumulating(@JsonProperty("daiSettings") @Nonnull final DaiSettings daiSettings,
                     @JsonProperty("embeddedTrickplaySettings") @Nonnull final EmbeddedTrickplaySettings embeddedTrickplaySettings) {
            super(daiSettings, embeddedTrickplaySettings);
        }

        Accumulating(@Nonnull final Accumulating accumulating) {
            super(accumulating);
        }
    }

    public static class PatternTemplate extends PlayableLiveManifestTypeBase {
        PatternTemplate(@JsonProperty("daiSettings") @Nonnull final DaiSettings daiSettings,
                        @JsonProperty("embeddedTrickplaySettings") @Nonnull final EmbeddedTrickplaySettings embeddedTrickplaySettings) {
            super(daiSettings, embeddedTrickplaySettings);
        }

        PatternTemplate(@Nonnull final PatternTemplate patternTemplate) {
            super(patternTemplate);
        }
    }

}
