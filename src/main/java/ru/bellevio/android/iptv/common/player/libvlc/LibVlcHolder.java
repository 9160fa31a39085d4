/*
 * Owns a single process-wide LibVLC instance built from options in the default shared preferences.
 * getInstance creates it lazily under the class lock and registers a listener that rebuilds it
 * when a key known to VlcOptions changes. withLibVlc lends the current instance without creating
 * one, and release tears it down.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.util.Consumer;

import java.util.ArrayList;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.util.VLCUtil;

public class LibVlcHolder {
    /**
     * Null until the first getInstance and again after release; in the shown methods it is read
     * and replaced only under the class lock.
     */
    private static LibVLC libVlc;

    private static Context context;

    private static void createLibVlc() {
        Context context = LibVlcHolder.context;
        int chroma;
        boolean frameSkip;
        ArrayList<String> arrayList = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        arrayList.add(preferences.getBoolean("enable_time_stretching_audio", true) ? "--audio-time-stretch" : "--no-audio-time-stretch");
        arrayList.add("--avcodec-skiploopfilter");
        // Level passed after the loop-filter flag; it stays -1 when the preference is not a
        // number.
        int i = -1;
        try {
            chroma = Integer.parseInt(preferences.getString("deblocking", "-1"));
            // A negative preference means automatic choice from device specs. Example: 1000 MHz, 4
            // cores and bogoMIPS 800 fail both speed tests, giving 3; 1500 MHz with 4 cores gives
            // 1.
            if (chroma < 0) {
                VLCUtil.MachineSpecs machineSpecs = VLCUtil.getMachineSpecs();
                // Without specs, the negative preference value itself is passed on.
                if (machineSpecs == null) {
                	i = chroma;
                } else if ((machineSpecs.hasArmV6 && !machineSpecs.hasArmV7) || machineSpecs.hasMips) {
                    i = 4;
                } else if (!(machineSpecs.frequency >= 1200.0f) || machineSpecs.processors <= 2) {
                    if (!(machineSpecs.bogoMIPS >= 1200.0f)) {
                        i = 3;
                    } else if (machineSpecs.processors <= 2) {
                        i = 3;
                    } else {
                        i = 1;
                    }
                } else {
                    i = 1;
                }
            } else if (chroma <= 4) {
                i = chroma;
            } else {
                i = 3;
            }
        } catch (NumberFormatException ignored) {
        }
        arrayList.add(String.valueOf(i));

        // Frame skipping sets both skip-frame and skip-idct to 2; otherwise both are 0.
        frameSkip = preferences.getBoolean("enable_frame_skip", false);
        arrayList.add("--avcodec-skip-frame");
        arrayList.add(frameSkip ? "2" : "0");
        arrayList.add("--avcodec-skip-idct");
        arrayList.add(frameSkip ? "2" : "0");

        arrayList.add("--subsdec-encoding");
        arrayList.add(preferences.getString("subtitle_text_encoding", ""));

        arrayList.add("--stats");

        // The cache value is clamped to 0..60000, so 90000 becomes 60000; only a positive result
        // adds the option, and empty or non-numeric text adds nothing.
        String networkCaching = preferences.getString("network_caching", "0");
        try {
            if (networkCaching.length() > 0) {
                chroma = Integer.parseInt(networkCaching);
                if (chroma > 60000) {
                    chroma = 60000;
                } else if (chroma < 0) {
                    chroma = 0;
                }
                if (chroma > 0) {
                    arrayList.add("--network-caching=" + chroma);
                }
            }
        } catch (NumberFormatException ignored) {
        }

        String chromaString = preferences.getString("chroma_format", "RV16");
        if (chromaString.equals("YV12"))
            chromaString = "";
        arrayList.add("--android-display-chroma");
        arrayList.add(chromaString);

        arrayList.add("--audio-resampler");
        // Select audio resampler
        VLCUtil.MachineSpecs machineSpecs = VLCUtil.getMachineSpecs();
        // A single reported core selects the ugly resampler; two or more cores, or unknown specs,
        // select soxr.
        if (machineSpecs != null && machineSpecs.processors < 2) {
            arrayList.add("ugly");
        } else {
            arrayList.add("soxr");
        }

        int sessionId = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sessionId = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
        }
        arrayList.add("--audiotrack-session-id=" + sessionId);
        // 1 selects GLES2 output, 0 selects Android display output, and any other number adds no
        // vout option; this parse is unguarded, so non-numeric text throws NumberFormatException.
        int openglVout = Integer.parseInt(preferences.getString("opengl", "-1"));
        String gl = "";
        if (openglVout == 1) {
            gl = "--vout=gles2,none";
            arrayList.add(gl);
        } else if (openglVout == 0) {
            gl = "--vout=android_display,none";
            arrayList.add(gl);
        }

        arrayList.add(preferences.getBoolean("enable_verbose_mode", true) ? "-vv" : "-v");

        arrayList.add(preferences.getBoolean("casting_passthrough", false) ? "--sout-chromecast-audio-passthrough" : "--no-sout-chromecast-audio-passthrough");

        arrayList.add("--sout-chromecast-conversion-quality=" +
                preferences.getString("casting_quality", "2")
        );
        arrayList.add("--sout-keep");

        arrayList.add("--no-metadata-network-access");

        libVlc = new LibVLC(context, arrayList);
    }

    public static LibVLC getInstance(Context context) {
        synchronized (LibVlcHolder.class) {
            // Creation and listener registration run only while no instance exists; otherwise the
            // cached instance is returned.
            if (libVlc == null) {
                LibVlcHolder.context = context.getApplicationContext();
                createLibVlc();
                PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(
                        (preferences, key) -> {
                            if (VlcOptions.getKnownOptions().contains(key)) {
                                // The rebuild holds the class lock, so it cannot interleave with
                                // getInstance, withLibVlc or release.
                                synchronized (LibVlcHolder.class) {
                                    release();
                                    createLibVlc();
                                }
                            }
                        }
                );
            }
            return libVlc;
        }
    }

    /**
     * The consumer runs holding the class lock, so the instance cannot be released or rebuilt
     * meanwhile; nothing happens when no instance exists.
     */
    public synchronized static void withLibVlc(Consumer<LibVLC> consumer) {
        if (libVlc == null) return;
        consumer.accept(libVlc);
    }

    public static void release() {
        synchronized (LibVlcHolder.class) {
            if (libVlc != null) {
                // Dialog callbacks are cleared before the native release, and the field is nulled
                // so the next getInstance builds a new instance.
                Dialog.setCallbacks(libVlc, null);
                libVlc.release();
                libVlc = null;
            }
        }
    }
}
