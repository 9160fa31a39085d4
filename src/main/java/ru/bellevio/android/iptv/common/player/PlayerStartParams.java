/*
 * Parcelable start options for a player: position and paused state, plus an optional callback.
 */
package ru.bellevio.android.iptv.common.player;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class PlayerStartParams implements Parcelable {

    /**
     * Start position.
     */
    public long position = -1L;
    /**
     * Three-state: null leaves the paused state unset, while true or false asks for that state.
     */
    public Boolean paused;

    public final @Nullable Runnable callback;

    public PlayerStartParams() {
        callback = null;
    }

    /**
     * Copies position and paused from params when given; a null params keeps position at -1 and
     * paused at null.
     */
    public PlayerStartParams(@Nullable PlayerStartParams params, @Nullable Runnable callback) {
        if (params != null) {
            position = params.position;
            paused = params.paused;
        }
        this.callback = callback;
    }

    /**
     * Reads fields in the order writeToParcel writes them. The callback is never parceled, so a
     * restored copy always has none.
     */
    protected PlayerStartParams(Parcel in) {
        position = in.readLong();
        int pausedInt = in.readInt();
        paused = pausedInt == -1 ? null : pausedInt == 1;
        this.callback = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(position);
        // Encodes the three-state flag as an int: null is -1, true is 1, false is 0. For example
        // false is written as 0 and read back as false.
        dest.writeInt(paused == null ? -1 : paused ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayerStartParams> CREATOR = new Creator<PlayerStartParams>() {
        @Override
        public PlayerStartParams createFromParcel(Parcel in) {
            return new PlayerStartParams(in);
        }

        @Override
        public PlayerStartParams[] newArray(int size) {
            return new PlayerStartParams[size];
        }
    };

    @Override
    public String toString() {
        return "{position=" + position + ", paused=" + paused + "}";
    }
}
