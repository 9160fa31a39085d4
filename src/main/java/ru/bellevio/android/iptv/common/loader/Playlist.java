package ru.bellevio.android.iptv.common.loader;

import android.os.Parcel;
import android.os.Parcelable;

import app.catchup.CatchupSettings;
import app.catchup.CatchupType;

/**
 * A playlist as it is opened: row id (-1 until stored), source url, display name, extra EPG urls
 * and catchup settings.
 */
public class Playlist implements Parcelable {

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel parcel) {
            return new Playlist(parcel);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    private final long id;
    private final String url;
    private final String name;
    private final String[] categories;
    private final CatchupSettings catchupSettings;

    public Playlist(long id, String url, String name, String[] categories, CatchupSettings catchupSettings) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.categories = categories;
        this.catchupSettings = catchupSettings;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    private Playlist(Parcel parcel) {
        id = parcel.readLong();
        url = parcel.readString();
        name = parcel.readString();
        categories = parcel.createStringArray();
        CatchupType type = parcel.readInt() == 1 ? CatchupType.fromCode(parcel.readInt()) : null;
        String template = parcel.readString();
        int days = parcel.readInt();
        catchupSettings = type != null ? new CatchupSettings(type, template, days) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeStringArray(categories);
        parcel.writeInt(catchupSettings != null ? 1 : 0);
        if (catchupSettings != null) {
            parcel.writeInt(catchupSettings.getType().getCode());
        }
        parcel.writeString(catchupSettings != null ? catchupSettings.getTemplate() : null);
        parcel.writeInt(catchupSettings != null ? catchupSettings.getDays() : 0);
    }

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

    public static class Builder {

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
