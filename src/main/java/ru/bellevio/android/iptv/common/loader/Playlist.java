/*
 * Immutable value of an opened playlist that travels between screens as a Parcelable; Builder
 * collects the fields one by one and build() passes them to the constructor. writeToParcel and
 * CREATOR must write and read the same fields in the same order, with a 0/1 marker before the
 * optional catchup settings.
 */
package ru.bellevio.android.iptv.common.loader;

import app.catchup.CatchupSettings;

/**
 * A playlist as it is opened: row id (-1 until stored), source url, display name, extra EPG urls
 * and catchup settings.
 */
public class Playlist implements android.os.Parcelable {

    private final long id;
    private final String url;
    private final String name;
    private final String[] categories;
    /**
     * May be null; the parcel format carries that with a marker.
     */
    private final CatchupSettings catchupSettings;

    public Playlist(long id, String url, String name, String[] categories, CatchupSettings catchupSettings) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.categories = categories;
        this.catchupSettings = catchupSettings;
    }

    // Kept in saved state and fragment arguments.

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeStringArray(categories);
        // 1 means three catchup fields follow: type name (or null), template, days.
        dest.writeInt(catchupSettings != null ? 1 : 0);
        if (catchupSettings != null) {
            // The enum goes into the parcel as its name and is matched with valueOf on reading.
            dest.writeString(catchupSettings.getType() != null ? catchupSettings.getType().name() : null);
            dest.writeString(catchupSettings.getTemplate());
            dest.writeInt(catchupSettings.getDays());
        }
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(android.os.Parcel in) {
            long id = in.readLong();
            String url = in.readString();
            String name = in.readString();
            // createStringArray gives null back for an array written as null.
            String[] categories = in.createStringArray();
            CatchupSettings catchupSettings = null;
            if (in.readInt() == 1) {
                String type = in.readString();
                // Java evaluates arguments left to right, so the template is read before the days,
                // matching the write order; the type name must match a CatchupType constant or
                // valueOf throws.
                catchupSettings = new CatchupSettings(type != null ? app.catchup.CatchupType.valueOf(type) : null,
                        in.readString(), in.readInt());
            }
            return new Playlist(id, url, name, categories, catchupSettings);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public static Builder builder() {
        return new Builder();
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    /**
     * EPG source urls that come with the playlist, besides the ones in its header.
     */
    public String[] getCategories() {
        return categories;
    }

    public CatchupSettings getCatchupSettings() {
        return catchupSettings;
    }

    /**
     * Setters return the builder so calls can be chained; unset fields stay null.
     */
    public static class Builder {

        /**
         * -1 until setId is called, as for a playlist not yet stored.
         */
        private long id = -1;
        private String url;
        private String name;
        private String[] categories;
        private CatchupSettings catchupSettings;
        private String infoLine;

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCategories(String[] categories) {
            this.categories = categories;
            return this;
        }

        public Builder setCatchupSettings(CatchupSettings catchupSettings) {
            this.catchupSettings = catchupSettings;
            return this;
        }

        public CatchupSettings getCatchupSettings() {
            return catchupSettings;
        }

        public String getInfoLine() {
            return infoLine;
        }

        public Builder setInfoLine(String infoLine) {
            this.infoLine = infoLine;
            return this;
        }

        public Playlist build() {
            return new Playlist(id, url, name, categories, catchupSettings);
        }
    }
}
