/*
 * Wraps another ChannelPlayer and passes every call through, except that playing a
 * parental-controlled channel, or a TVG playback with isStart true, first checks the PIN settings.
 * When they report expired, it shows the parental control PIN dialog with a Parcelable listener
 * holding the pending request; on success the listener calls scheduleExpiry on the PIN settings
 * and replays the request on the handler it receives. The delegate must also be a Context, since
 * it is cast to one for the settings and the dialog.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import ru.bellevio.android.iptv.common.ChannelPlayer;
import ru.bellevio.android.iptv.common.dialog.DeferredDialogManager;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings.PinCodeSettings;
import ru.bellevio.android.iptv.common.player.playback.PlayCommand;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsRecyclerAdapter;

public class ParentalControlChannelPlayDecorator implements ChannelPlayer {

    /**
     * Receives all calls and also serves as the Context for PIN settings and dialogs.
     */
    private final ChannelPlayer delegate;

    public ParentalControlChannelPlayDecorator(ChannelPlayer delegate) {
        this.delegate = delegate;
    }

    @Override
    public long getChannelId() {
        return delegate.getChannelId();
    }

    @Override
    public void setChannelData(long id, String title) {
        delegate.setChannelData(id, title);
    }

    @Override
    public DeferredDialogManager getDialogManager() {
        return delegate.getDialogManager();
    }

    @Override
    public void playChannel(PlayCommand playCommand) {

        // Only commands whose channel options flag parental control are checked; others play at
        // once even when the PIN settings are expired.
        if (playCommand.getChannelOptions().isParentalControl() &&
                new PinCodeSettings((Context) delegate).isExpired()) {

            // The listener copies the command into an Intent so the pending play can be written to
            // a Parcel with the dialog.
            ChannelViewListener listener = new ChannelViewListener(playCommand);
            getDialogManager().show(ParentalControlAccessControl.createAccessDialog(listener, (Context) delegate, false));
        } else
            delegate.playChannel(playCommand);
    }

    @Nullable
    @Override
    public ChannelsRecyclerAdapter.TitleListener getCurrentChannel() {
        return delegate.getCurrentChannel();
    }

    @Override
    public void playChannelTvg(long startTimestamp, int duration, String download, boolean isStart) {

        // Only calls with isStart true are checked; the delegate always receives isStart false, as
        // does the replay from ChannelTvgListener.
        if (isStart && new PinCodeSettings((Context) delegate).isExpired()) {
            ChannelTvgListener listener = new ChannelTvgListener(startTimestamp, duration, download);
            getDialogManager().show(ParentalControlAccessControl.createAccessDialog(listener, (Context) delegate, false));
        } else
            delegate.playChannelTvg(startTimestamp, duration, download, false);
    }

    @Override
    public boolean isAvailable() {
        return delegate.isAvailable();
    }

    @Override
    public boolean isFavorite() {
        return delegate.isFavorite();
    }

    @Override
    public long getPlayingChannel() {
        return delegate.getPlayingChannel();
    }

    @Override
    public boolean isContextMenuEnabled() {
        return delegate.isContextMenuEnabled();
    }

    @Override
    public boolean canChangeIcon() {
        return delegate.canChangeIcon();
    }

    @Override
    public void changeIcon(long id, String name) {
        delegate.changeIcon(id, name);
    }

    @Override
    public void showChannelEpg(long id, String name, String url, String epgId) {
        delegate.showChannelEpg(id, name, url, epgId);
    }

    /**
     * Pending-play listener that keeps the PlayCommand as Intent extras plus a data URI, the form
     * PlayCommand writes and parses.
     */
    private static class ChannelViewListener implements PinCodeHelper.PinCodeDialogListener {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public ChannelViewListener createFromParcel(Parcel source) {
                return new ChannelViewListener(source);
            }

            @Override
            public ChannelViewListener[] newArray(int size) {
                return new ChannelViewListener[size];
            }
        };
        private final Intent data;

        ChannelViewListener(PlayCommand playCommand) {
            data = new Intent();
            playCommand.writeToIntent(data);
        }

        /**
         * Reads the bundle first and then the URI string, the order writeToParcel writes them.
         */
        ChannelViewListener(Parcel source) {
            data = new Intent();
            data.putExtras(source.readBundle());
            data.setData(Uri.parse(source.readString()));
        }

        @Override
        public void onSuccess(Object target, Context context) {
            // target is the handler passed by the dialog and must be a ChannelPlayer.
            ChannelPlayer owner = (ChannelPlayer) target;

            // scheduleExpiry runs before the replay, so if owner is this decorator its parental
            // check runs after the settings were updated.
            new PinCodeSettings(context).scheduleExpiry();

            PlayCommand playCommand = PlayCommand.parseIntent(data);

            // parseIntent may return null; then nothing plays.
            if (playCommand != null) {
                owner.playChannel(playCommand);
            }
        }

        @Override
        public void onFailed(Object handler) {
            cancel();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeBundle(data.getExtras());
            // Assumes writeToIntent set a data URI, because getData is dereferenced here.
            dest.writeString(data.getData().toString());
        }

        public void cancel() {
        }
    }

    /**
     * Pending TVG listener holding the start timestamp, duration and download string, replayed
     * with isStart false.
     */
    private static class ChannelTvgListener implements PinCodeHelper.PinCodeDialogListener {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

            @Override
            public ChannelTvgListener createFromParcel(Parcel source) {
                return new ChannelTvgListener(source);
            }

            @Override
            public ChannelTvgListener[] newArray(int size) {
                return new ChannelTvgListener[size];
            }
        };
        private final long startTimestamp;
        private final int duration;
        private final String download;

        ChannelTvgListener(long startTimestamp, int duration, String download) {
            this.startTimestamp = startTimestamp;
            this.duration = duration;
            this.download = download;
        }

        ChannelTvgListener(Parcel source) {
            // Field order matches writeToParcel: long, then int, then string.
            startTimestamp = source.readLong();
            duration = source.readInt();
            download = source.readString();
        }

        @Override
        public void onSuccess(Object target, Context context) {
            ChannelPlayer owner = (ChannelPlayer) target;

            // Same order as ChannelViewListener: scheduleExpiry first, then the replay.
            new PinCodeSettings(context).scheduleExpiry();

            owner.playChannelTvg(startTimestamp, duration, download, false);
        }

        @Override
        public void onFailed(Object handler) {
            cancel();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(startTimestamp);
            dest.writeInt(duration);
            dest.writeString(download);
        }

        public void cancel() {
        }
    }


}
