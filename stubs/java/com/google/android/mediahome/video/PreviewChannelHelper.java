// Stand-in for com.google.android.mediahome:video (TV home-screen channels), not served by Maven Central.
// Channels and programs are kept in this process; available only when a provider for the media home
// authority is installed on the device.
package com.google.android.mediahome.video;

import android.content.Context;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PreviewChannelHelper {
    static final String AUTHORITY = "com.google.android.mediahome.video";
    /**
     * These lists are static and held in memory, so every helper in the process shares them, and
     * they start empty in each new process. The real helper instead stores channels and programs
     * in the media home provider, where they outlive the app process.
     */
    private static final List<PreviewChannel> CHANNELS = new ArrayList<>();
    private static final List<PreviewProgram> PREVIEW_PROGRAMS = new ArrayList<>();
    private static final List<WatchNextProgram> WATCH_NEXT_PROGRAMS = new ArrayList<>();
    private static long nextId = 1;

    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }

    public List<PreviewChannel> getAllChannels() {
        synchronized (CHANNELS) {
            return new ArrayList<>(CHANNELS);
        }
    }

    public long publishChannel(PreviewChannel channel) {
        synchronized (CHANNELS) {
            long id = nextId++;
            CHANNELS.add(channel.withId(id));
            return id;
        }
    }

    public void updatePreviewChannel(long channelId, PreviewChannel channel) {
        synchronized (CHANNELS) {
            for (int i = 0; i < CHANNELS.size(); i++) {
                if (CHANNELS.get(i).getId() == channelId) {
                    CHANNELS.set(i, channel.withId(channelId));
                }
            }
        }
    }

    public void deleteAllPreviewProgramsByChannelId(long channelId) {
        synchronized (CHANNELS) {
            Iterator<PreviewProgram> it = PREVIEW_PROGRAMS.iterator();
            while (it.hasNext()) {
                if (it.next().channelId == channelId) it.remove();
            }
        }
    }

    public long publishPreviewProgram(PreviewProgram program) {
        synchronized (CHANNELS) {
            program.id = nextId++;
            PREVIEW_PROGRAMS.add(program);
            return program.id;
        }
    }

    public void deleteWatchNextPrograms() {
        synchronized (CHANNELS) {
            WATCH_NEXT_PROGRAMS.clear();
        }
    }

    public long publishWatchNextProgram(WatchNextProgram program) {
        synchronized (CHANNELS) {
            program.id = nextId++;
            WATCH_NEXT_PROGRAMS.add(program);
            return program.id;
        }
    }
}
