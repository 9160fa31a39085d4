package ru.bellevio.android.iptv.common.loader;

import app.catchup.CatchupSettings;

/**
 * A playlist as it is opened: row id (-1 until stored), source url, display name, extra EPG urls
 * and catchup settings.
 */
public class Playlist {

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
