/*
 * Checks that a report dispatched while reporting is off in server config is held, not dropped,
 * and is sent once the flag turns on. The executor keeps scheduled tasks in a queue instead of
 * running them, so the test runs each scheduled step by hand. The client keeps every report it is
 * given.
 */
package com.amazon.avod.media.events;

import static org.junit.Assert.assertEquals;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.events.clientapi.BootstrapConfig;
import com.amazon.avod.media.events.clientapi.MediaReport;
import com.amazon.avod.media.events.clientapi.MediaReportClient;
import com.amazon.avod.media.events.clientapi.UpdateConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaReportDispatcherServicesTest {

    @Test
    public void recordHeldWhileDisabledIsSentOnceEnabled() {
        ConfigRegistry.resetInstance();
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
        final ConfigEditor server = ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER);
        // Reporting starts off. The connectivity check is skipped so the result does not depend on
        // the test machine's network state.
        server.setBooleanConfig("isAloysiusEnabled", false);
        server.setBooleanConfig("playback.aloysius.dispatcherservices.skipNetworkConnectivityCheck", true);
        final Queue<Runnable> scheduled = new ArrayDeque<>();
        // Only schedule(Runnable, long, TimeUnit) is overridden. It ignores the delay, runs
        // nothing and returns a null future.
        final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(final Runnable task, final long delay, final TimeUnit unit) {
                scheduled.add(task);
                return null;
            }
        };
        final List<MediaReport> sent = new ArrayList<>();
        final MediaReportClient client = new MediaReportClient() {
            @Override
            public BootstrapConfig bootstrap() {
                return null;
            }

            @Override
            public UpdateConfig submitReport(final MediaReport mediaReport) {
                sent.add(mediaReport);
                return new UpdateConfig.Builder().build();
            }
        };
        final MediaReportDispatcherServices services = new MediaReportDispatcherServices(client, executor,
                new MediaReportDispatcherServices.MediaReportDispatcherServicesConfig(),
                NetworkConnectionManager.getInstance(), AloysiusConfig.getInstance());
        // The inflator yields one "{}" record with id 1; the last two arguments are null.
        services.dispatch("appInstance", new MediaEventDispatcher.IRecordInflator() {
            @Override
            public List<String> inflate() {
                return Collections.singletonList("{}");
            }

            @Override
            public long getRecordId() {
                return 1L;
            }
        }, null, null);

        // This first run happens while reporting is off. The test expects it to schedule another
        // task; if none is scheduled, poll returns null and the next line throws.
        scheduled.poll().run();
        server.setBooleanConfig("isAloysiusEnabled", true);
        // The task scheduled by the first run now runs with reporting on.
        scheduled.poll().run();

        // Exactly one report: the held record was sent, and sent only once.
        assertEquals(1, sent.size());
    }
}
