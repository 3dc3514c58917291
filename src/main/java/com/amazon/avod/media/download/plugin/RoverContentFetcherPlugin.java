package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Interface for a single context fetcher plugin, represented as a state machine.  The plugin
 * provides an initial action to drive the state machine.  Implementations should provide
 * the mechanism for executing a single transition and identifying the next state transition.
 *
 * The executor will perform the state transitions on a single background thread and manage
 * transition lifecycle events.
 */
public interface RoverContentFetcherPlugin {

    /**
     * Called to initialize the plugin prior to any other use.  This method is called
     * each time a new {@link com.amazon.avod.media.download.plugin.RoverContentFetcherPluginExecutor}
     * is created for this plugin.
     * @param context the context in which the Plugin is running.
     */
    void init(@Nonnull RoverContentFetcherPluginContext context);

    /**
     * Looks up the initial action to execute in the state machine.
     *
     * @return the {@link ContentFetcherPluginAction} to carry out first
     */
    ContentFetcherPluginAction getFirstAction();

    /**
     * Clear's the Plugin of any cached data or state.
     * Called from a special purpose thread.
     */
    void clear();

    /**
     * Returns an optional {@link ContentFetcherPluginAction} that will perform any cleanup
     * necessary to stop this plugin.  It is run when the plugin's action chain is cancelled
     * before it has finished.
     *
     * @return the {@link ContentFetcherPluginAction} that will do Plugin cleanup
     */
    @Nonnull
    Optional<ContentFetcherPluginAction> getCleanupAction();

    /**
     * Gets the lock for this plugin, which is held while the plugin is processed or cleared.
     * This method must return the same object every time it is invoked for the same instance
     * of a plugin.  An implementation may safely return itself.
     *
     * @return an object that can be used to synchronize on.
     */
    Object getLock();

    /**
     * Query a plugin to see whether it has already completed.  A completed plugin is not run again.
     *
     * @return true if this plugin has completed its work.
     */
    boolean isComplete();
}
