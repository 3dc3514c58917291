package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * A ContentFetcherPlugin is responsible for fetching content
 * through a chain of actions.
 */
public interface ContentFetcherPlugin {

    /**
     * Initializes the plugin with its context
     * @param context the context that the plugin holds
     */
    void init(final ContentFetcherPluginContext context);

    /**
     * Retrieves the first action that will start a chain of actions
     * for fetching a specific type of data.
     */
    ContentFetcherPluginAction getFirstAction();

    /**
     * Gets a lock to synchronize on at actions level
     */
    Object getLock();

    /**
     * Checks if all the data is fetched.
     */
    boolean isComplete();

    /**
     * Clears the plugin
     */
    void clear();

    /**
     * Gets the final action to execute for cleaning up the plugin if necessary.
     */
    @Nonnull
    Optional<ContentFetcherPluginAction> getCleanupAction();
}
