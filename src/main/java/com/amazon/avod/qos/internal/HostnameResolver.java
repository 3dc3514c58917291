/*
 * Turns URL strings into hostnames, resolves each hostname's IP addresses on the supplied
 * executor, and caches them as one comma-separated string. resolveAsync queues a ResolveTask only
 * for hostnames not yet cached, and that task writes into a concurrent map which lookup reads.
 * lookup never waits on DNS, so it returns null until a task for that host has finished and stored
 * a non-empty result.
 */
package com.amazon.avod.qos.internal;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;

/**
 * Resolves hostnames to CSV of resolved IP addresses.
 *
 * Resolves("resolve") hostname asynchronously and caches, then returns the cached IPs on "lookup"
 *
 */
public class HostnameResolver
{
    private final ExecutorService mExecutor;
    /**
     * Maps each hostname to its joined IP string; it is concurrent because ResolveTask writes from
     * executor threads while lookup reads from the caller's thread.
     */
    private final Map<String, String> mResolvedHostnames;
    private final Joiner mJoiner = Joiner.on(", ");

    /**
     * Create a HostnameResolver that will cache the registered hostnames
     * with the given executorService.
     *
     * @param executor
     */
    public HostnameResolver (final ExecutorService executor)
    {
        mResolvedHostnames = Maps.newConcurrentMap();
        this.mExecutor = Preconditions.checkNotNull(executor);
    }

    public void resolveAsync(@Nullable final String urlString)
    {
        final String hostname = getHostnameFromUrl(urlString);
        // A resolution still running is not in the map yet, so repeated calls before it finishes
        // can queue more tasks for the same host; failed resolutions are never stored, so a later
        // call tries again.
        if (hostname != null && !mResolvedHostnames.containsKey(hostname))
        {
            mExecutor.execute(new ResolveTask(hostname));
        }
    }

    @Nullable
    public String lookup(@Nullable final String urlString)
    {
        final String hostname = getHostnameFromUrl(urlString);
        if (hostname == null)
        {
            return null;
        }
        // Null when the host was never resolved, its resolution failed, or its task is still
        // pending.
        return mResolvedHostnames.get(hostname);
    }

    @Nullable
    private String getHostnameFromUrl(@Nullable final String urlString)
    {
        if (urlString == null)
        {
            return null;
        }
        String hostname = null;

        // A URL that cannot be parsed, such as one with no or an unknown protocol, falls through
        // the catch and yields null, which callers treat as nothing to resolve or look up.
        try
        {
            final URL url = new URL(urlString);
            hostname = url.getHost();
        }
        catch (final MalformedURLException e)
        {
            // proceed and return null;
        }

        return hostname;
    }

    private class ResolveTask implements Runnable
    {
        private final String mHostnameToResolve;

        public ResolveTask(final String hostnameToResolve)
        {
            mHostnameToResolve = hostnameToResolve;
        }

        @Override
        public void run()
        {
            try
            {
                final List<String> resolvedIps = getIpsForHost(mHostnameToResolve);
                final String resolvedIpString = mJoiner.join(resolvedIps);
                // An empty address list joins to an empty string and is not cached.
                if (!Strings.isNullOrEmpty(resolvedIpString))
                {
                    mResolvedHostnames.put(mHostnameToResolve, resolvedIpString);
                }
            }
            catch (final UnknownHostException e)
            {
                PlayerDLog.warnf("Could not resolve IPs from the hostname: %s (%s)", mHostnameToResolve, e.getMessage());
            }
        }
    }

    /**
     * Protected so it can be overridden; it runs on an executor thread and returns the textual
     * form of each address from InetAddress.getAllByName, in the same order.
     */
    protected List<String> getIpsForHost(final String hostname) throws UnknownHostException
    {
        final InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);
        final List<String> ips = Lists.newArrayListWithCapacity(inetAddresses.length);

        for (final InetAddress addr : inetAddresses)
        {
            ips.add(addr.getHostAddress());
        }

        return ips;
    }
}
