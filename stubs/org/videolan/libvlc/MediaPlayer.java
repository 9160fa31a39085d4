/*
 * Stand-in for libVLC: a media player that decodes and draws nothing. It accepts a media and
 * options and "plays" it by reading the media's bytes (a local file, content URI or HTTP(S) URL)
 * on a worker thread, reporting the events a player reports: MediaChanged, Opening, Buffering,
 * Playing, Paused, Stopped, EndReached at the end of the data, EncounteredError when the media
 * cannot be opened (e.g. a local file that does not exist), TimeChanged while playing, and
 * ESAdded/ESSelected for the tracks the media describes. It keeps a position (the clock while
 * playing), the track lists with the selected tracks, volume, scale and aspect ratio. Events are
 * delivered on the looper of the thread that set the listener (the main looper otherwise).
 */
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaPlayer extends VLCObject {
    private static final long TIME_CHANGED_PERIOD_MS = 250;

    private enum PlayerState {IDLE, OPENING, PLAYING, PAUSED, STOPPED, ENDED, ERROR}

    private final LibVLC libVLC;
    private final Vout vout = new Vout();

    private volatile EventListener listener;
    private volatile Handler handler = new Handler(Looper.getMainLooper());

    private Media media;
    private PlayerState state = PlayerState.IDLE;
    private Reader reader;
    private long time;
    private long playingSince;
    private int volume = 100;
    private float scale;
    private String aspectRatio;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private boolean videoTrackEnabled = true;
    private RendererItem renderer;

    public MediaPlayer(ILibVLC libVLC) {
        this.libVLC = (LibVLC) libVLC;
    }

    public void setEventListener(EventListener listener) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.listener = listener;
    }

    public synchronized void setMedia(IMedia newMedia) {
        if (reader != null)
            cancelReader();
        if (state != PlayerState.IDLE)
            state = PlayerState.STOPPED;
        Media old = media;
        media = null;
        boolean retained = newMedia != null && ((Media) newMedia).retain();
        if (old != null)
            old.release();
        if (retained) {
            media = (Media) newMedia;
            audioTrack = -1;
            spuTrack = -1;
            time = 0;
            post(new Event(Event.MediaChanged));
        }
    }

    /** The media, with one more reference that the caller releases. */
    public synchronized IMedia getMedia() {
        if (media == null || !media.retain())
            return null;
        return media;
    }

    public synchronized boolean hasMedia() {
        return media != null;
    }

    public synchronized void play() {
        if (media == null || isReleased())
            return;
        switch (state) {
            case OPENING:
            case PLAYING:
                return;
            case PAUSED:
                state = PlayerState.PLAYING;
                playingSince = SystemClock.elapsedRealtime();
                notifyAll();
                post(new Event(Event.Playing));
                scheduleTimeChanged(reader);
                return;
            default:
                if (state == PlayerState.ENDED || state == PlayerState.ERROR)
                    time = 0;
                state = PlayerState.OPENING;
                reader = new Reader(media);
                post(new Event(Event.Opening));
                reader.start();
        }
    }

    public synchronized void pause() {
        if (state != PlayerState.PLAYING)
            return;
        time = currentTime();
        state = PlayerState.PAUSED;
        post(new Event(Event.Paused));
    }

    public synchronized void stop() {
        if (state == PlayerState.IDLE || state == PlayerState.STOPPED)
            return;
        cancelReader();
        time = 0;
        state = PlayerState.STOPPED;
        post(new Event(Event.Stopped));
    }

    public synchronized boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public synchronized long getTime() {
        return currentTime();
    }

    public synchronized void setTime(long time) {
        this.time = time;
        playingSince = SystemClock.elapsedRealtime();
        post(new Event(Event.TimeChanged, time));
    }

    public synchronized int getVolume() {
        return volume;
    }

    /** Sets the volume in percent (0..200); 0 when set. */
    public synchronized int setVolume(int volume) {
        this.volume = Math.max(0, Math.min(volume, 200));
        return 0;
    }

    private float rate = 1f;

    /** Playback speed; 1 is normal. */
    public synchronized void setRate(float rate) {
        this.rate = rate;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    public synchronized void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public synchronized void setVideoTrackEnabled(boolean enabled) {
        videoTrackEnabled = enabled;
    }

    public synchronized boolean setRenderer(RendererItem renderer) {
        this.renderer = renderer;
        return true;
    }

    /** The audio tracks: "Disable" (id -1) then the media's audio tracks; null when it has none. */
    public synchronized TrackDescription[] getAudioTracks() {
        return describe(IMedia.Track.Type.Audio);
    }

    public synchronized int getAudioTrack() {
        return audioTrack;
    }

    public synchronized boolean setAudioTrack(int id) {
        if (!hasTrack(IMedia.Track.Type.Audio, id))
            return false;
        audioTrack = id;
        post(new Event(Event.ESSelected, IMedia.Track.Type.Audio));
        return true;
    }

    /** The subtitle tracks: "Disable" (id -1) then the media's subtitle tracks; null when none. */
    public synchronized TrackDescription[] getSpuTracks() {
        return describe(IMedia.Track.Type.Text);
    }

    public synchronized int getSpuTrack() {
        return spuTrack;
    }

    public synchronized boolean setSpuTrack(int id) {
        if (!hasTrack(IMedia.Track.Type.Text, id))
            return false;
        spuTrack = id;
        post(new Event(Event.ESSelected, IMedia.Track.Type.Text));
        return true;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    @Override
    protected void onReleased() {
        Media old;
        synchronized (this) {
            cancelReader();
            state = PlayerState.STOPPED;
            old = media;
            media = null;
        }
        listener = null;
        if (old != null)
            old.release();
    }

    private long currentTime() {
        return state == PlayerState.PLAYING ? time + SystemClock.elapsedRealtime() - playingSince : time;
    }

    private TrackDescription[] describe(int type) {
        if (media == null)
            return null;
        List<TrackDescription> list = new ArrayList<>();
        for (IMedia.Track track : media.getTracks())
            if (track.type == type)
                list.add(new TrackDescription(track.id, track.description != null ? track.description
                        : track.language != null ? track.language : "Track " + track.id));
        if (list.isEmpty())
            return null;
        list.add(0, new TrackDescription(-1, "Disable"));
        return list.toArray(new TrackDescription[0]);
    }

    private boolean hasTrack(int type, int id) {
        if (id == -1)
            return true;
        if (media != null)
            for (IMedia.Track track : media.getTracks())
                if (track.type == type && track.id == id)
                    return true;
        return false;
    }

    private void cancelReader() {
        if (reader != null) {
            reader.cancelled = true;
            reader.interrupt();
            reader = null;
        }
        notifyAll();
    }

    private void post(Event event) {
        final EventListener target = listener;
        if (target == null)
            return;
        handler.post(() -> {
            if (listener == target && !isReleased())
                target.onEvent(event);
        });
    }

    private void scheduleTimeChanged(Reader owner) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now;
                synchronized (MediaPlayer.this) {
                    if (reader != owner || state != PlayerState.PLAYING)
                        return;
                    now = currentTime();
                }
                EventListener target = listener;
                if (target != null && !isReleased())
                    target.onEvent(new Event(Event.TimeChanged, now));
                handler.postDelayed(this, TIME_CHANGED_PERIOD_MS);
            }
        }, TIME_CHANGED_PERIOD_MS);
    }

    /** Opens the media and reads it to its end. */
    private final class Reader extends Thread {
        private final Media source;
        volatile boolean cancelled;

        Reader(Media source) {
            super("MediaPlayer-reader");
            setDaemon(true);
            this.source = source;
        }

        @Override
        public void run() {
            InputStream in;
            try {
                in = open(source.getUri());
            } catch (IOException | RuntimeException e) {
                synchronized (MediaPlayer.this) {
                    if (cancelled)
                        return;
                    state = PlayerState.ERROR;
                    reader = null;
                    post(new Event(Event.EncounteredError));
                }
                Dialog.Callbacks dialogs = libVLC.dialogCallbacks;
                if (dialogs != null) {
                    Dialog.ErrorMessage message = new Dialog.ErrorMessage("Playback error",
                            "Cannot open " + source.getUri() + ": " + e.getMessage());
                    handler.post(() -> dialogs.onDisplay(message));
                }
                return;
            }
            synchronized (MediaPlayer.this) {
                if (cancelled) {
                    closeQuietly(in);
                    return;
                }
                state = PlayerState.PLAYING;
                playingSince = SystemClock.elapsedRealtime();
                post(new Event(Event.Buffering, 100f));
                for (IMedia.Track track : source.getTracks())
                    post(new Event(Event.ESAdded, track.type));
                post(new Event(Event.Playing));
                selectFirstTracks();
                post(new Event(Event.TimeChanged, currentTime()));
                scheduleTimeChanged(this);
                reportVideoLayout();
            }
            boolean ended = copy(in);
            closeQuietly(in);
            synchronized (MediaPlayer.this) {
                if (cancelled || !ended)
                    return;
                time = currentTime();
                state = PlayerState.ENDED;
                reader = null;
                post(new Event(Event.EndReached));
            }
        }

        private void selectFirstTracks() {
            boolean video = false;
            for (IMedia.Track track : source.getTracks()) {
                if (track.type == IMedia.Track.Type.Video && !video) {
                    video = true;
                    post(new Event(Event.ESSelected, IMedia.Track.Type.Video));
                } else if (track.type == IMedia.Track.Type.Audio && audioTrack == -1) {
                    audioTrack = track.id;
                    post(new Event(Event.ESSelected, IMedia.Track.Type.Audio));
                }
            }
        }

        private boolean copy(InputStream in) {
            String recordingPath = source.getRecordingPath();
            OutputStream out = null;
            try {
                if (recordingPath != null)
                    out = new FileOutputStream(recordingPath);
                byte[] buffer = new byte[64 * 1024];
                while (true) {
                    synchronized (MediaPlayer.this) {
                        while (!cancelled && state == PlayerState.PAUSED)
                            MediaPlayer.this.wait();
                    }
                    if (cancelled)
                        return false;
                    int n = in.read(buffer);
                    if (n < 0)
                        return true;
                    if (out != null)
                        out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                synchronized (MediaPlayer.this) {
                    if (!cancelled) {
                        state = PlayerState.ERROR;
                        reader = null;
                        post(new Event(Event.EncounteredError));
                    }
                }
                return false;
            } catch (InterruptedException e) {
                return false;
            } finally {
                closeQuietly(out);
            }
        }

        private InputStream open(Uri uri) throws IOException {
            String scheme = uri.getScheme();
            if (scheme == null || scheme.equals("file")) {
                File file = new File(uri.getPath());
                if (!file.isFile())
                    throw new FileNotFoundException(file.getPath());
                return new FileInputStream(file);
            }
            if (scheme.equals("content") || scheme.equals("android.resource")) {
                Context context = libVLC.context;
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null)
                    throw new FileNotFoundException(uri.toString());
                return in;
            }
            if (scheme.equals("http") || scheme.equals("https")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                String userAgent = libVLC.getHttpUserAgent();
                if (userAgent != null && !userAgent.isEmpty())
                    connection.setRequestProperty("User-Agent", userAgent);
                String referer = libVLC.getHttpReferer();
                if (referer != null && !referer.isEmpty())
                    connection.setRequestProperty("Referer", referer);
                int code = connection.getResponseCode();
                if (code >= 400) {
                    connection.disconnect();
                    throw new IOException("HTTP " + code);
                }
                return connection.getInputStream();
            }
            throw new IOException("no access module for " + scheme);
        }

        private void reportVideoLayout() {
            if (!vout.attached)
                return;
            for (IMedia.Track track : source.getTracks()) {
                if (track instanceof IMedia.VideoTrack) {
                    IMedia.VideoTrack v = (IMedia.VideoTrack) track;
                    IVLCVout.OnNewVideoLayoutListener layoutListener = vout.layoutListener;
                    if (layoutListener != null)
                        handler.post(() -> layoutListener.onNewVideoLayout(vout, v.width, v.height,
                                v.width, v.height, v.sarNum, v.sarDen));
                    return;
                }
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** The video output: keeps views and callbacks, draws nothing. */
    private final class Vout implements IVLCVout {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        volatile boolean attached;
        volatile OnNewVideoLayoutListener layoutListener;
        private SurfaceView videoView;
        private SurfaceView subtitlesView;
        private int windowWidth;
        private int windowHeight;

        @Override
        public void setVideoView(SurfaceView videoView) {
            this.videoView = videoView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesView) {
            this.subtitlesView = subtitlesView;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            if (attached)
                throw new IllegalStateException("views already attached");
            if (videoView == null)
                throw new IllegalStateException("no video view set");
            layoutListener = listener;
            attached = true;
            for (Callback callback : callbacks)
                callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (!attached)
                return;
            attached = false;
            layoutListener = null;
            videoView = null;
            subtitlesView = null;
            for (Callback callback : callbacks)
                callback.onSurfacesDestroyed(this);
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback))
                callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void setWindowSize(int width, int height) {
            windowWidth = width;
            windowHeight = height;
        }
    }

    public interface EventListener {
        void onEvent(AbstractVLCEvent event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class Event extends AbstractVLCEvent {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;
        public static final int ESSelected = 0x116;
        public static final int RecordChanged = 0x11e;

        private final long arg1;
        private final float argf1;
        private final String args1;

        protected Event(int type) {
            this(type, 0, 0f, null);
        }

        Event(int type, long arg1) {
            this(type, arg1, 0f, null);
        }

        Event(int type, float argf1) {
            this(type, 0, argf1, null);
        }

        private Event(int type, long arg1, float argf1, String args1) {
            super(type);
            this.arg1 = arg1;
            this.argf1 = argf1;
            this.args1 = args1;
        }

        public long getTimeChanged() {
            return arg1;
        }

        public long getLengthChanged() {
            return arg1;
        }

        public float getBuffering() {
            return argf1;
        }

        public int getVoutCount() {
            return (int) arg1;
        }

        public int getEsChangedType() {
            return (int) arg1;
        }

        public boolean getRecording() {
            return arg1 != 0;
        }

        public String getRecordPath() {
            return args1;
        }
    }
}
