/*
 * Turns service-supplied subtitle presets into presets that are ready to render.
 * create(SubtitlePresets) walks the presets in order and converts each one with the private
 * create(SubtitlePreset). That method resolves the font and its text transformation through
 * TypefaceFactory, maps the edge style through EDGE_TYPE_MAP, folds each color with its opacity
 * into one ARGB int, and asks PresetIconRetriever for an icon. The resulting list is tagged with
 * SubtitlePresetSource.AIV_SERVICE. PresetIconRetriever only looks for a stored icon file on local
 * storage, and it falls back to the preset's placeholder resource when there is no URL, no file or
 * no decodable image.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.views.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.method.TransformationMethod;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresetSource;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.views.util.EdgeRenderer;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPreset;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPresets;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitleDefaults;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitlePreset;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitlePresets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;

import javax.annotation.Nonnull;

public class SubtitleRenderPresetsAivFactory {

    /**
     * Lookup from preset edge style to renderer edge type, used by the private create. DROP_SHADOW
     * is the only entry whose name changes: it renders as RIGHT_DROP_SHADOW. An Edge value with no
     * entry here would make the lookup in create yield null.
     */
    public static final ImmutableMap<SubtitlePreset.Edge, EdgeRenderer.EdgeType> EDGE_TYPE_MAP = Preconditions2.checkFullKeyMapping(
            SubtitlePreset.Edge.class, ImmutableMap.<SubtitlePreset.Edge, EdgeRenderer.EdgeType>builder()
                    .put(SubtitlePreset.Edge.NONE, EdgeRenderer.EdgeType.NONE)
                    .put(SubtitlePreset.Edge.RAISED, EdgeRenderer.EdgeType.RAISED)
                    .put(SubtitlePreset.Edge.DEPRESSED, EdgeRenderer.EdgeType.DEPRESSED)
                    .put(SubtitlePreset.Edge.UNIFORM, EdgeRenderer.EdgeType.UNIFORM)
                    .put(SubtitlePreset.Edge.DROP_SHADOW, EdgeRenderer.EdgeType.RIGHT_DROP_SHADOW)
                    .build()
    );

    private final Context mContext;
    private final PresetIconRetriever mIconRetriever;
    private final TypefaceFactory mTypefaceFactory;

    /**
     * Constructs a new {@link SubtitleRenderPresetsAivFactory}.
     *
     * @param context an Android {@link Context} instance
     */
    public SubtitleRenderPresetsAivFactory(@Nonnull final Context context) {
        // Wires a fresh icon retriever and the shared TypefaceFactory singleton, so every factory
        // built this way shares one typeface cache.
        this(context, new PresetIconRetriever(), TypefaceFactory.getInstance());
    }

    /**
     * Package-private constructor that takes the icon retriever and typeface factory directly; a
     * null argument fails with NullPointerException.
     */
    SubtitleRenderPresetsAivFactory(@Nonnull final Context context,
                                    @Nonnull final PresetIconRetriever iconRetriever,
                                    @Nonnull final TypefaceFactory typefaceFactory) {
        mContext = Preconditions.checkNotNull(context, "Context");
        mIconRetriever = Preconditions.checkNotNull(iconRetriever, "PresetIconRetriever");
        mTypefaceFactory = Preconditions.checkNotNull(typefaceFactory, "TypefaceFactory");
    }

    @Nonnull
    public SubtitleRenderPresets create(@Nonnull final SubtitlePresets presets) {
        // Create a list of SubtitleRenderPreset instances which can be used for rendering.
        Preconditions.checkNotNull(presets, "SubtitlePresets");

        final ImmutableList.Builder<SubtitleRenderPreset> renderPresetsBuilder = ImmutableList.builder();
        // Keeps the order of the incoming presets; an empty input yields an empty list, and a null
        // entry fails the null check in the private create.
        for (final SubtitlePreset preset : presets.getPresets()) {
            final SubtitleRenderPreset renderPreset = create(preset);
            renderPresetsBuilder.add(renderPreset);
        }

        return new SubtitleRenderPresets(SubtitlePresetSource.AIV_SERVICE, renderPresetsBuilder.build());
    }

    @Nonnull
    private SubtitleRenderPreset create(@Nonnull final SubtitlePreset preset) {
        Preconditions.checkNotNull(preset);
        final String name = preset.getPresetName();
        // TypefaceFactory caches per font, so presets sharing a font reuse one Typeface instance.
        final Typeface font = mTypefaceFactory.getTypefaceFromFamily(mContext, preset.getTextFont());
        final TransformationMethod textTransformation = mTypefaceFactory.getTypefaceTransformation(preset.getTextFont());
        final EdgeRenderer.EdgeType edge = EDGE_TYPE_MAP.get(preset.getTextEdge());
        final float textSize = preset.getTextSize();
        // Text, background and window each pair a color with their own opacity, and each pair is
        // packed into a single ARGB int.
        final int textArgbColor = SubtitleDefaults.toArgbColor(preset.getTextColor(), preset.getTextOpacity());
        final int backgroundArgbColor = SubtitleDefaults.toArgbColor(preset.getBackgroundColor(), preset.getBackgroundOpacity());
        final int windowArgbColor = SubtitleDefaults.toArgbColor(preset.getWindowColor(), preset.getWindowOpacity());
        final Drawable icon = mIconRetriever.retrieveIcon(mContext, preset);

        return new SubtitleRenderPreset(name, icon, font, textTransformation, edge, textSize, textArgbColor,
                backgroundArgbColor, windowArgbColor);
    }



    /**
     * Never fetches the icon URL itself; it only checks that the URL is non-null before expecting
     * a stored file under the subtitle directory.
     */
    static class PresetIconRetriever {

        private final StorageHelper mStorageHelper;
        private final SubtitleConfig mSubtitleConfig;

        public PresetIconRetriever() {
            this(StorageHelper.getInstance(), SubtitleConfig.getInstance());
        }

        PresetIconRetriever(final StorageHelper storageHelper, final SubtitleConfig subtitleConfig) {
            mStorageHelper = storageHelper;
            mSubtitleConfig = subtitleConfig;
        }

        @Nonnull
        public Drawable retrieveIcon(@Nonnull final Context context, @Nonnull final SubtitlePreset preset) {
            if (preset.getIconUrl() == null) {
                return getPlaceholder(context, preset);
            }

            final String fileName = preset.getNormalizedIconFilename();
            // The icon path is general file dir, then the config's relative path, then the
            // normalized name; e.g. "/files", "subs" and "a.png" give "/files/subs/a.png".
            final File subtitleDirectory = new File(mStorageHelper.getGeneralFileDir(), mSubtitleConfig.getRelativePath());
            final File iconFile = new File(subtitleDirectory, fileName);

            if (!iconFile.exists()) {
                return getPlaceholder(context, preset);
            }

            // createFromPath returns null for a file that cannot be decoded, which the check below
            // turns into the placeholder.
            final Drawable iconDrawable = Drawable.createFromPath(iconFile.getAbsolutePath());

            if (iconDrawable != null) {
                return iconDrawable;
            } else {
                return getPlaceholder(context, preset);
            }
        }

        /**
         * Shared fallback for all three failure cases above: logs the preset name, then loads the
         * preset's placeholder drawable from the app resources.
         */
        private Drawable getPlaceholder(final Context context, final SubtitlePreset preset) {
            PlayerDLog.logf("Could not retrieve subtitle preset icon for preset %s, using placeholder", preset.getPresetName());
            return context.getResources().getDrawable(preset.getPlaceholderResId());
        }
    }
}
