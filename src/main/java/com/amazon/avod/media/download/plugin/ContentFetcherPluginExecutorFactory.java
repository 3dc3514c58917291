/*
 * Builds an executor by calling init on each plugin in the given set with the same shared context,
 * then passing the plugins on as a list.
 */
package com.amazon.avod.media.download.plugin;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Factory for {@link com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutor}
 */
public class ContentFetcherPluginExecutorFactory {
        public ContentFetcherPluginExecutor newPluginExecutor(
                final @Nonnull ContentFetcherPluginContext pluginContext,
                final Set<? extends ContentFetcherPlugin> plugins) {
            // The executor runs plugins in this list's order, which follows the set's iteration
            // order.
            final List<ContentFetcherPlugin> initializedPlugins = Lists.newArrayListWithCapacity(plugins.size());
            for (final ContentFetcherPlugin plugin : plugins) {
                // Plugins get their context here, before the executor exists, so no action can run
                // uninitialized.
                plugin.init(pluginContext);
                initializedPlugins.add(plugin);
            }

            return new ContentFetcherPluginExecutor(initializedPlugins);
        }

}
