/*
 * Gives plugin actions a shared base: a context that the plugin sets through init and subclasses
 * read back, one optional follower action that forms a singly linked workflow, and static
 * factories for success and failure results. The workflow is walked with hasNext and next.
 * Subclasses link it only through setNextAction, which is final so its behaviour stays fixed.
 */
package com.amazon.avod.media.download.plugin.action;

import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;

/**
 * Provides basic logic to implement {@link ContentFetcherPluginAction}.
 */
public abstract class ContentFetcherPluginActionBase implements ContentFetcherPluginAction {
    /**
     * Null until a subclass calls setNextAction; hasNext treats null as the end of the workflow.
     */
    private ContentFetcherPluginAction mNextAction;
    /**
     * Stays null until init runs, so subclass code that reads the context must run after init.
     */
    private ContentFetcherPluginContext mPluginContext;

    /**
     * Creates successful download action result.
     *
     * @param feedback feedback given by action
     * @return content result with status
     */
    public static ContentPluginActionResult createSuccessfulResult(final String feedback) {
        return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, feedback);
    }

    /**
     * Creates failed download action result.
     *
     * @param feedback feedback given by action
     * @return content result with status
     */
    public static ContentPluginActionResult createFailedResult(final String feedback) {
        return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure, feedback);
    }

    /**
     * Called by the plugin to specify the context which enables plugin and its action to
     * communicate.
     *
     * @param pluginContext new plugin context
     */
    public void init(final ContentFetcherPluginContext pluginContext) {
        // Each call replaces any earlier context; passing null returns the action to its
        // uninitialised state.
        mPluginContext = pluginContext;
    }

    /**
     * @return Plugin context associated with this action
     */
    public ContentFetcherPluginContext getPluginContext() {
        return mPluginContext;
    }

    /**
     * Sets the next action available to be ran in this workflow. Using <code>hasNext</code> and
     * <code>next</code> methods will pass this set action.
     *
     * @param nextAction action to be added to workflow.
     */
    protected final void setNextAction(final ContentFetcherPluginAction nextAction) {
        // Replaces any earlier link rather than appending, so each action has at most one
        // follower.
        mNextAction = nextAction;
    }

    /**
     * @return true if a next action has been set.
     */
    @Override
    public boolean hasNext() {
        // A workflow ends at the first action whose link was never set.
        return mNextAction != null;
    }

    /**
     * @return the next action in the workflow, or null if none has been set.
     */
    @Override
    public ContentFetcherPluginAction next() {
        return mNextAction;
    }
}
