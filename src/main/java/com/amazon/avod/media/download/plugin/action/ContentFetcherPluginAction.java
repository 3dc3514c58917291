package com.amazon.avod.media.download.plugin.action;

import java.util.concurrent.Callable;

import javax.annotation.Nullable;

/**
 * One step of a content fetcher plugin's workflow. The executor calls {@link #call()} and then
 * goes on with {@link #next()} until no action is left.
 */
public interface ContentFetcherPluginAction extends Callable<ContentPluginActionResult> {
    /**
     * @return true if a next action has been set
     */
    boolean hasNext();

    /**
     * @return the next action in the workflow, or null if there is none
     */
    @Nullable
    ContentFetcherPluginAction next();
}
