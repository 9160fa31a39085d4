/*
 * Finds the libVLC renderer that matches the current Cast device and hands it out through a
 * resettable future. When a Cast session starts, connect is called and submits a lookup on a
 * single-thread executor; when the session ends, the stored renderer is cleared. Discovery is
 * posted once to a handler on the playback background looper. startDiscoverers starts each
 * available discoverer on its own pool thread, and discovery events keep the shared renderer list
 * current. selectRenderer waits briefly for discovery, then matches a renderer by name and stores
 * it, and awaitRendererItem blocks on the stored result.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.MainThread;
import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.util.future.ResettableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.RendererDiscoverer;
import org.videolan.libvlc.RendererItem;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.chromecast.CastSessionAdapter;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.InetReceiver;

public class ChromecastConnector {
    private static final String TAG = "p0";
    private static ChromecastConnector instance;
    public static final int STATE_IDLE = 0;
    private final Context context;
    /**
     * Counts discoverers whose startDiscoverer call has not returned yet; awaitRendererItem waits
     * for a result only while this count is above zero.
     */
    private final AtomicInteger activeDiscoverers = new AtomicInteger();
    private final List<RendererDiscoverer> discoverers = new ArrayList<>();
    private volatile ExecutorService discoveryExecutor;
    private volatile boolean discoveryStarted;
    private final RendererDiscoverer.EventListener discoveryListener;
    /**
     * Copy-on-write, so selectRenderer can iterate a snapshot while discovery events add or remove
     * items from other threads.
     */
    private final List<RendererItem> renderers = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds the matched RendererItem; null means no renderer is selected.
     */
    private final ResettableFuture connection = new ResettableFuture(null);
    private final Handler handler;

    @MainThread
    private ChromecastConnector(Context context) {
        final ChromecastConnector that = this;

        this.discoveryListener = new RendererEventListener(this);
        this.handler = new Handler(PlaybackService.getBackgroundLooper(), EmptyMessageHandler.INSTANCE);
        this.context = context.getApplicationContext();
		InetReceiver.addListener(context, new RendererBooleanConsumer(that));
        ChromecastService.getInstance(context).addCallback(new CastSessionAdapter() {
            @Override
            protected void onSessionStarted(com.google.android.gms.cast.framework.Session session) {
                ChromecastConnector.this.connect(CastErrorConsumer.INSTANCE);
            }

            @Override
            protected void onSessionEnded() {
                // Ending the session drops the stored renderer, so the next connect looks it up
                // again.
                ChromecastConnector.resetConnection(ChromecastConnector.this);
            }
        }, true);
    }

    static void resetConnection(ChromecastConnector connector) {
        connector.connection.set(null);
    }

    public static synchronized ChromecastConnector getInstance() {
        ChromecastConnector connector;
        synchronized (ChromecastConnector.class) {
            connector = instance;
            if (connector == null) {
                throw new NullPointerException("ChromecastConnector should be initialized");
            }
        }
        return connector;
    }

    @MainThread
    public static void init(Context context) {
        synchronized (ChromecastConnector.class) {
            instance = new ChromecastConnector(context);
        }
    }

    private void startDiscovery() {
        // The flag is checked and set under the instance lock, so concurrent callers post at most
        // one RendererRunnable until discovery is disabled again.
        synchronized (this) {
            if (!this.discoveryStarted) {
                this.discoveryStarted = true;
                this.handler.post(new RendererRunnable(this));
            }
        }
    }

    public void connect(final Consumer<Boolean> behaviour) {
        if (connection.getNow() != null) {
            behaviour.accept(true);
            return;
        }

        // With cast transcoding off in preferences, no lookup runs and false is reported.
        if (!AppPreferences.getInstance(context).isCastTranscodingEnabled()) {
            behaviour.accept(false);
            return;
        }

        String deviceName = ChromecastService.getInstance(context).getCastDeviceName();
        if (deviceName != null) {
            this.connection.reset();
            // Lookups queue on a single-thread executor, so two connect calls run one after
            // another.
            this.executor.submit(new RendererConnectRunnable(this, behaviour, deviceName));
        } else {
            behaviour.accept(false);
        }
    }

    /**
     * Returns null when no Cast session is connected. The wait is one minute while any discoverer
     * is still starting and zero minutes otherwise; any exception from the wait is logged and
     * yields null.
     */
    public RendererItem awaitRendererItem() {
        if (!ChromecastService.getInstance(context).isConnected()) {
            return null;
        }
        try {
            return (RendererItem) this.connection.get((long)((activeDiscoverers.get() > 0 ? 1 : 0)), TimeUnit.MINUTES);
        } catch (Exception s) {
            Analytics.getInstance().logError(TAG, "Error getting RendererItem", s);
            return null;
        }
    }

    public void selectRenderer(Consumer<Boolean> behaviour, String deviceName) {
        // If the discovery pool exists and is still running, this blocks up to 15 s for every
        // discoverer to finish; an interrupt is only logged. With no pool yet, the scan runs at
        // once on the current list.
        startDiscovery();
        ExecutorService discoveryExecutor = this.discoveryExecutor;
        if (discoveryExecutor != null && !discoveryExecutor.isTerminated()) {
            try {
                discoveryExecutor.awaitTermination(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Analytics.getInstance().logError(TAG, "waitDiscover", e);
            }
        }
        boolean result = false;

        // The first renderer whose display name or name equals the device name, ignoring case, is
        // stored and reported.
        for (RendererItem renderer : renderers) {
            if (!renderer.displayName.equalsIgnoreCase(deviceName) && !renderer.name.equalsIgnoreCase(deviceName)) {
                continue;
            }

            connection.set(renderer);
            result = true;
            break;
        }

        // With no match, analytics receives the device name and a flat array of name pairs: two
        // renderers give four entries, display0, name0, display1, name1.
        if (!result) {
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceName);
            RendererItem[] items = renderers.toArray(new RendererItem[0]);
            String[] values = new String[items.length * 2];
            for (int i = 0; i < items.length; i++) {
                RendererItem renderer = items[i];
                values[i * 2] = renderer.displayName;
                values[(i * 2) + 1] = renderer.name;
            }
            bundle.putStringArray("vlc_device_names", values);
            Analytics.getInstance().logEvent("error_vlc_cc_find", bundle);
        }

        behaviour.accept(result);
    }

    public void onRendererEvent(RendererDiscoverer.Event event) {
        RendererItem rendererItem = event.getItem();
        switch (event.type) {
            case RendererDiscoverer.Event.ItemAdded:
                this.renderers.add(rendererItem);
                return;
            // A deleted item is removed and released; event types other than add and delete are
            // ignored.
            case RendererDiscoverer.Event.ItemDeleted:
                this.renderers.remove(rendererItem);
                rendererItem.release();
                return;
            default:
        }
    }

    /**
     * true starts discovery. false stops and releases every discoverer and releases all renderers on the
     * handler thread, then allows discovery to start again.
     */
    public void setDiscoveryEnabled(Boolean acquire) {
        if (acquire) {
            startDiscovery();
            return;
        }
        synchronized (this) {
            if (this.discoveryStarted) {
                this.discoveryStarted = false;
                // Teardown runs on the handler thread, after any start task already posted there.
                this.handler.post(() -> {
                    for (RendererDiscoverer discoverer : this.discoverers) {
                        discoverer.stop();
                        discoverer.release();
                    }
                    this.discoverers.clear();
                    for (RendererItem renderer : this.renderers) {
                        renderer.release();
                    }
                    this.renderers.clear();
                });
            }
        }
    }

    public void startDiscoverers() {
        LibVLC libVLC = LibVlcHolder.getInstance(this.context);
        RendererDiscoverer.Description[] list = RendererDiscoverer.list(libVLC);
        // One pool thread per available description; an empty list makes newFixedThreadPool throw
        // IllegalArgumentException.
        this.discoveryExecutor = Executors.newFixedThreadPool(list.length);
        // The counter is reset and then raised before each submit, so awaitRendererItem sees
        // pending discoverers before their tasks begin.
        this.activeDiscoverers.set(STATE_IDLE);
        for (RendererDiscoverer.Description description : list) {
            this.activeDiscoverers.incrementAndGet();
            RendererDiscoverer rendererDiscoverer = new RendererDiscoverer(libVLC, description.name);
            this.discoverers.add(rendererDiscoverer);
            this.discoveryExecutor.submit(new StartDiscoveryRunnable(this, rendererDiscoverer));
        }
        this.discoveryExecutor.shutdown();
    }

    public void startDiscoverer(RendererDiscoverer discoverer) {
        discoverer.setEventListener(this.discoveryListener);
        int attempt = 5;
        // Up to five start attempts, 10 s apart, then a final 10 s wait for discovery
        try {
            // A first-try success returns after 10 s; five failed starts take 60 s in total.
            while (attempt-- > 0 && !discoverer.start()) {
                Thread.sleep(10000);
            }
            Thread.sleep(10000);
        } catch (Exception ignored) {
        } catch (Throwable nativeCrashed) {
            this.activeDiscoverers.decrementAndGet();
            throw nativeCrashed;
        }
        // The counter drops exactly once per call: here after normal completion or a swallowed
        // exception, or in the Throwable branch before the rethrow.
        this.activeDiscoverers.decrementAndGet();
    }
}
