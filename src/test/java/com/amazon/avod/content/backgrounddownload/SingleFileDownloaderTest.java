/*
 * Checks that bytes the download service reports synchronously, from inside submitDownloadRequest,
 * still count toward the downloader's downloaded size. Every collaborator interface is a dynamic
 * proxy whose handler returns null except where a test answer is needed. The session context is
 * allocated without running any constructor. start() is called once and the size is read right
 * after it returns.
 */
package com.amazon.avod.content.backgrounddownload;

import static org.junit.Assert.assertEquals;

import amazon.android.config.ConfigRegistry;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.DownloadContentStatus;
import com.amazon.avod.content.smoothstream.storage.singlefile.MediaFile;
import com.amazon.avod.content.smoothstream.storage.singlefile.MediaFileStatus;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class SingleFileDownloaderTest {

    @Test
    public void progressReportedWhileTheChunkIsBeingSubmittedIsSaved() throws Exception {
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The service reports 60 of the chunk's 100 bytes from inside submitDownloadRequest.
        final DownloadService service = stub(DownloadService.class, (proxy, method, args) -> {
            // Only submitDownloadRequest reacts. Any other service call gets null, which works for
            // void and object returns but would throw a NullPointerException for a primitive
            // return type.
            if (method.getName().equals("submitDownloadRequest")) {
                final DownloadRequest request = (DownloadRequest) args[0];
                // The progress of 60 bytes is reported before submitDownloadRequest returns, so it
                // arrives while start() is still submitting the chunk.
                request.getListener().onDownloadProgress(request,
                        DownloadStatistics.newBuilder().onBytesProcessed(60).build(), 0L);
            }
            return null;
        });
        // The stream reports itself as video; every other call on it returns null.
        final StreamIndex stream = stub(StreamIndex.class,
                (proxy, method, args) -> method.getName().equals("getType") ? StreamType.VIDEO : null);
        // Every call on the selector, whatever the method, returns this same content URL.
        final ContentUrlSelector urlSelector = stub(ContentUrlSelector.class,
                (proxy, method, args) -> new ContentUrl("https://cdn.example/", "session"));
        // The Unsafe instance comes from its private static field through reflection.
        final Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance skips every constructor, so the context's fields keep their defaults:
        // null, 0 and false.
        final ContentSessionContext context =
                (ContentSessionContext) ((Unsafe) unsafe.get(null)).allocateInstance(ContentSessionContext.class);
        final SingleFileDownloader downloader = new SingleFileDownloader(service,
                stub(MediaFile.class, (proxy, method, args) -> null), new MediaFileStatus(1, 100),
                stub(DownloadContentStatus.class, (proxy, method, args) -> null), new ContentManagementEventBus(),
                new PlayableContent("title", false, false), new SmoothStreamingURI(stream, 0), urlSelector, 1,
                stub(SmoothStreamingContentStore.class, (proxy, method, args) -> null), context, 100, 50, 1000L);

        downloader.start();

        // The 60 bytes reported during submission must be kept once start() returns; losing them
        // would leave 0.
        assertEquals(60, downloader.getDownloadedSizeBytes());
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(final Class<T> type, final InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
