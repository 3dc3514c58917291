/*
 * Plugs subtitle fetching into the content fetcher framework, with a SubtitlePresetsAction as the
 * first action. The plugin and that action share a response holder through which results are
 * reported. init must run before clear, because clear reads the storage path from the context that
 * init stores. Clearing deletes the subtitles folder on disk only when the results came from the
 * network. PluginProvider builds a new action and holder pair for each plugin it returns.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.download;

import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.subtitle.download.LanguageDownloadListener;
import com.amazon.avod.playbackclient.subtitle.download.LanguageSupportedListener;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginLoadStatus;
import com.amazon.avod.playbackclient.subtitle.download.SubtitlePluginResponseHolder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Concrete implementation for the Subtitle content fetcher plugin.
 */
public class SubtitleContentPlugin implements ContentFetcherPlugin {

    /**
     * Folder under the plugin storage path that clear deletes.
     */
    static final String SUBTITLE_PLUGIN_FOLDER = "subtitles";
    /**
     * Static, so every instance of this plugin returns the same lock object from getLock.
     */
    private static final Object PLUGIN_CACHE_LOCK = new Object();

    private final SubtitlePresetsAction mFirstAction;
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;
    private ContentFetcherPluginContext mPluginContext;


    SubtitleContentPlugin(@Nonnull final SubtitlePresetsAction firstAction,
                          @Nonnull final SubtitlePluginResponseHolder responseHolder) {
        mFirstAction = Preconditions.checkNotNull(firstAction, "firstAction");
        mSubtitlePluginResponseHolder = Preconditions.checkNotNull(responseHolder, "subtitleResponseHolder");
    }

    @Override
    public void init(@Nonnull final ContentFetcherPluginContext pluginContext) {
        mPluginContext = Preconditions.checkNotNull(pluginContext, "pluginContext");
        // Resetting the holder here drops any result left over from an earlier run of this plugin
        // instance.
        mFirstAction.init(pluginContext);
        mSubtitlePluginResponseHolder.reset();
    }

    @Override
    public ContentFetcherPluginAction getFirstAction() {
        return mFirstAction;
    }

    @Override
    public Optional<ContentFetcherPluginAction> getCleanupAction() {
        return Optional.absent();
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public Object getLock() {
        return PLUGIN_CACHE_LOCK;
    }

    @Override
    public void clear() {
        final PluginLoadStatus.Source source = mSubtitlePluginResponseHolder.getLoadSource();

        // Only network-loaded content is deleted; for any other source, including null, the folder
        // is left in place. This step reads mPluginContext, so init must have been called first.
        if (source == PluginLoadStatus.Source.NETWORK) {
            File subtitlesDirectory = new File(mPluginContext.getStoragePath(), SUBTITLE_PLUGIN_FOLDER);
            final boolean succeeded = DiskUtils.deleteFile(subtitlesDirectory);
            if (succeeded) {
                PlayerDLog.devf("Clearing subtitle file %s", subtitlesDirectory);
            } else {
                PlayerDLog.warnf("There was an error deleting the subtitles directory!");
            }
        } else {
            PlayerDLog.devf("Not clearing subtitle file because source was %s.", source);
        }

    }

    @Nonnull
    public SubtitlePluginLoadStatus getResult() {
        // Reads the holder that the first action writes to, so it reflects that action's outcome
        // for this plugin instance.
        return mSubtitlePluginResponseHolder.getFinishedResult();
    }

    /**
     * Listeners are passed straight to the first action, and null is accepted.
     */
    public void setLanguageDownloadListener(@Nullable final LanguageDownloadListener listener) {
        mFirstAction.setLanguageDownloadListener(listener);
    }

    public void setLanguageSupportedListener(@Nullable final LanguageSupportedListener listener) {
        mFirstAction.setLanguageSupportedListener(listener);
    }

    public static class PluginProvider implements Provider<SubtitleContentPlugin> {

        private final DownloadService mDownloadService;

        public PluginProvider(@Nonnull final DownloadService downloadService) {
            Preconditions.checkNotNull(downloadService, "downloadService cannot be null");
            mDownloadService = downloadService;
        }

        @Override
        public SubtitleContentPlugin get() {
            // The same holder instance goes to both the action and the plugin. This is how
            // getResult and clear see what the action recorded.
            final SubtitlePluginResponseHolder responseHolder = new SubtitlePluginResponseHolder();
            final SubtitlePresetsAction firstAction = new SubtitlePresetsAction(mDownloadService, responseHolder);
            return new SubtitleContentPlugin(firstAction, responseHolder);
        }
    }
}
