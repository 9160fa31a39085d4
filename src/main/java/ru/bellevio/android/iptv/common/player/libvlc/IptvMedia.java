/*
 * Builds a VLC media item for one play command. It sets the title, the Chromecast custom data and,
 * when there is an icon, the cover address as native metadata. It then adds VLC options for
 * hardware decoding, casting, and optional recording. The decoding mode comes from the channel's
 * video settings, which depend on whether Chromecast is connected; ordinal 0 defers to the app
 * preference. Two instances are equal when URI, decoder flag and recording flag all match.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URLDecoder;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.icon.IconUrlResolver;
import ru.bellevio.android.iptv.common.player.playback.ChannelOptions;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.player.playback.PlayerSettings;
import ru.bellevio.android.iptv.common.player.recording.RecordingFiles;
import ru.bellevio.android.iptv.common.util.AppPreferences;
import ru.bellevio.android.iptv.common.util.FileUtils;

public class IptvMedia extends Media {

    private final boolean hwDecoderEnabled;
    private final boolean duplicateToFile;

    public IptvMedia(final LibVLC libVLC, final Context context, final PlayCommand command) {
        super(libVLC, command.getUri());
        final ChannelOptions options = command.getChannelOptions();

        // 0 — название
        nativeSetMeta(0, FileUtils.getDisplayName(context, options));

        // 9 — данные для Chromecast
        final Object customData = ChromecastService.getInstance(context).customData(command);
        // customData must not return null, or toString throws here and construction fails.
        nativeSetMeta(9, customData.toString());

        final String iconId = options.getIconId();
        if (iconId != null) {
            try {
                // 15 — адрес обложки
                nativeSetMeta(15, URLDecoder.decode(IconUrlResolver.getInstance(context).getTransparentIconUrl(iconId, 0)));
            } catch (final Exception e) {
                // Any failure in resolving or decoding the icon address is only logged; the media
                // is still built, just without a cover.
                Log.w("IptvMedia", "Can't set icon URL", e);
            }
        }

        final ChromecastService chromecast = ChromecastService.getInstance(context);
        final PlayerSettings videoOptions = options.getVideoOptions();
        // The same channel can yield a different codec mode while casting than while playing
        // locally.
        final PlayerSettings.CodecMode codecMode = videoOptions.getCodec(chromecast.isConnected());

        // 1 — автоматически, 2 — аппаратное, 3 — отключено, 4 — аппаратное без прямого вывода
        final int hardwareAcceleration;
        // Ordinal 0 takes the stored preference as-is, ordinals 2 and 3 map to the same numbers,
        // and any other ordinal becomes 1.
        switch (codecMode.ordinal()) {
            case 0:
                final AppPreferences preferences = AppPreferences.getInstance(context);
                hardwareAcceleration = preferences.getHardwareAcceleration();
                break;
            case 2:
                hardwareAcceleration = 2;
                break;
            case 3:
                hardwareAcceleration = 3;
                break;
            default:
                hardwareAcceleration = 1;
        }

        // Value 1, and any preference value outside 2 to 4, leaves the decoder setting at whatever
        // Media chose by default.
        if (hardwareAcceleration == 3) {
            setHWDecoderEnabled(false, false);
        } else if (hardwareAcceleration == 2 || hardwareAcceleration == 4) {
            setHWDecoderEnabled(true, true);

            // Value 4 can only come from the preference branch, since the switch itself yields 1,
            // 2 or 3.
            if (hardwareAcceleration == 4) {
                addOption(":no-mediacodec-dr");
                addOption(":no-omxil-dr");
            }
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // With nothing stored, this adds ":sout-chromecast-audio-passthrough=true".
        final String chromecastPassthrough = ":sout-chromecast-audio-passthrough=" +
                (preferences.getBoolean("casting_passthrough", true));
        addOption(chromecastPassthrough);

        final String chromecastQuality = ":sout-chromecast-conversion-quality=" +
                (preferences.getString("casting_quality", "2"));
        addOption(chromecastQuality);

        // True for every value except 3, including 1 and out-of-range preference values, where no
        // decoder call was made.
        hwDecoderEnabled = hardwareAcceleration != 3;

        duplicateToFile = command.hasRecordingStartTime();

        if (duplicateToFile) {
            // The recording path is placed inside single quotes within the option, and the stream
            // goes to both the file and the screen.
            addOption(":sout=#duplicate{dst=file{dst='" + RecordingFiles.buildRecordingPath(context, command) + "'},dst=display}");
            // Asks VLC's stream output to take all elementary streams, not a single one of each
            // kind.
            addOption(":sout-all");
        }
    }

    /**
     * Метод предоставляет VLC дополнительную информацию.
     *
     * @param meta  meta type index
     * @param data  string metadata value
     */
    private native void nativeSetMeta(int meta, String data);

    public boolean isHwDecoderEnabled() {
        return hwDecoderEnabled;
    }

    public boolean isDuplicateToFile() {
        return duplicateToFile;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof IptvMedia) {
            final IptvMedia media = (IptvMedia) obj;
            // Media that share a URI but differ in decoding or recording compare unequal.
            return getUri().equals(((IptvMedia) obj).getUri()) &&
                    hwDecoderEnabled == media.hwDecoderEnabled &&
                    duplicateToFile == media.duplicateToFile;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares, so equal media always give equal
        // hashes.
        return getUri().hashCode() +
                (hwDecoderEnabled ? 1 : 0) ^
                (duplicateToFile ? 1 : 0) +
                19;
    }
}
