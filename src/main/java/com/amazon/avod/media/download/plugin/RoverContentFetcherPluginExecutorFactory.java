package com.amazon.avod.media.download.plugin;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class RoverContentFetcherPluginExecutorFactory {

    /**
     * Creates a RoverContentFetcherPluginExecutor that will execute the given set of plugins.
     * Each plugin is initialized with the given context before the executor is created.
     * @param pluginContext Description of the context in which the plugins are running.
     * @param plugins plugins to initialize and execute.
     * @return the newly created executor.
     */
    public RoverContentFetcherPluginExecutor newPluginExecutor(
            @Nonnull final RoverContentFetcherPluginContext pluginContext,
            final Set<? extends RoverContentFetcherPlugin> plugins) {
        // init runs in the Set's iteration order, which is also the execution order, and runs
        // again each time a new executor is built. If one init throws, no executor is returned,
        // and the plugins before it stay initialized.
        final List<RoverContentFetcherPlugin> pluginList
            = Lists.newArrayListWithCapacity(plugins.size());
        for (final RoverContentFetcherPlugin plugin : plugins) {
            plugin.init(pluginContext);
            pluginList.add(plugin);
        }
        return new RoverContentFetcherPluginExecutor(pluginList);
    }
}
