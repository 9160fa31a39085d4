/*
 * Immutable carrier of one programme's times and texts, built by XmlParser from XMLTV and by
 * IndexReader from stored files.
 */
package app.epg;

import java.util.List;

/**
 * One programme as read from a guide: times in UTC milliseconds.
 */
public class ProgramItem {
    private final long startTime;
    private final long endTime;
    private final String title;
    private final String subtitle;
    private final String description;
    private final List<String> categories;
    private final String icon;

    /**
     * Any text may be null when the source lacks it; categories is kept as the given list, not
     * copied, so the caller must not change that list afterwards.
     */
    public ProgramItem(long startTime, long endTime, String title, String subtitle, String description,
                       List<String> categories, String icon) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.categories = categories;
        this.icon = icon;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getIcon() {
        return icon;
    }
}
