/*
 * Checks that FileBasedOfflineStorage hands out stored critical events in batches no larger than
 * the size asked for.
 */
package com.amazon.pvtelemetryclientsdkjava.storage;

import static org.junit.Assert.assertEquals;

import com.amazon.pvtelemetryclientsdkjava.core.ApplicationLoadState;
import com.amazon.pvtelemetryclientsdkjava.core.ApplicationLoadStateEvent;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBasedOfflineStorageTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void criticalEventsBeyondBatchSizeAreReturnedByTheNextBatch() throws Exception {
        // The storage lives under a TemporaryFolder, so each run starts empty and the files are
        // removed afterwards.
        final FileBasedOfflineStorage storage =
                new FileBasedOfflineStorage(new File(mFolder.getRoot(), "telemetry").getPath());
        storage.storeCriticalEvents(Arrays.<PVEvent>asList(
                new ApplicationLoadStateEvent(ApplicationLoadState.Loading, 1000L, 1L),
                new ApplicationLoadStateEvent(ApplicationLoadState.Loaded, 2000L, 2L),
                new ApplicationLoadStateEvent(ApplicationLoadState.Unloading, 3000L, 3L)));

        // Three events in batches of two: the first call gives 2 and the second the remaining 1,
        // so events already handed out are not returned again.
        assertEquals(2, storage.getNextBatch(2).size());
        assertEquals(1, storage.getNextBatch(2).size());
    }
}
