/*
 * Parcelable record of one EPG program: title, description, category, start, end and update times,
 * icon URL and genres. Genres arrive as a single string, are parsed into a list by
 * TvgContract.parseGenres and are turned back into a string by formatGenres when written to a
 * parcel. progressAt maps a time onto a progress bar scale.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ru.bellevio.android.tvg.provider.contract.TvgContract;

public class ProgramDetails implements Parcelable {

    private final long startTime;
    private final long endTime;
    private final String title;
    private final String category;
    private final String description;
    private final List genres;
    private final long updateTime;
    private final String iconUrl;

    /**
     * Parameter order matches neither the field order nor the parcel order; category follows
     * description and the genres string comes last.
     */
    public ProgramDetails(String title, String description, String category,
                          long startTime, long endTime, long updateTime, String iconUrl,
                          String genres) {
        this.title = title;
        this.description = description;
        this.category = category;
        this.startTime = startTime;
        this.endTime = endTime;
        this.updateTime = updateTime;
        this.iconUrl = iconUrl;
        this.genres = TvgContract.parseGenres(genres);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected ProgramDetails(Parcel in) {
        title = in.readString();
        description = in.readString();
        category = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        updateTime = in.readLong();
        iconUrl = in.readString();
        genres = TvgContract.parseGenres(in.readString());
    }

    /**
     * Android rebuilds instances from a parcel through this CREATOR, which calls the protected
     * Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ProgramDetails createFromParcel(Parcel in) {
            return new ProgramDetails(in);
        }

        @Override
        public ProgramDetails[] newArray(int size) {
            return new ProgramDetails[size];
        }
    };

    public List getGenres() {
        return genres;
    }

    public String getCategory() {
        return category;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     *
     * @param currentTime current time in milliseconds
     * @param max max value of progress
     * @return relative progress time in range [0; max]
     */
    public int progressAt(long currentTime, int max) {
        // Example: start 1000, end 3000, time 2000, max 100 gives 100 * 1000 / 2000 = 50. The
        // product is computed in long, and a zero-length program never divides by zero because any
        // time after its start already takes the max branch.
        int progress = 0;
        if (currentTime > startTime) {
            if (currentTime >= endTime) {
                progress = max;
            } else {
                progress = (int) (max * (currentTime - startTime) / (endTime - startTime));
            }
        }
        return progress;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(updateTime);
        dest.writeString(iconUrl);
        dest.writeString(TvgContract.formatGenres(genres));
    }
}
