/*
 * Models one page choice as an immutable pair of an int kind and an optional name, created only
 * through the static factories, fromJson or the Parcel constructor. Each factory fixes one kind
 * value: favorites 1, allChannels 2, categories 3, ofName 4, recent 5, recordings 6, and of the
 * factories only ofName carries a name. toJson and fromJson store a page as a JSON string, while
 * writeToParcel and the Parcel constructor pass it between Android components. Each round trip
 * must write and read the same fields in the same order. Errors while building or parsing JSON are
 * logged through Analytics and yield null.
 */
package ru.bellevio.android.iptv.common.data;

import OnlineTV.iptv.R;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.h.j.l0;

import org.json.JSONException;
import org.json.JSONObject;

import ru.bellevio.android.iptv.common.IptvUtils;
import ru.bellevio.android.iptv.common.analytics.Analytics;

public class Page implements Parcelable {

    /**
     * Tag passed to Analytics.logError for the JSON failures below.
     */
    private final static String logTag = Page.class.getSimpleName();
    /**
     * Parcelable factory that rebuilds a Page through the Parcel constructor; newArray only
     * allocates the array.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new Page(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new Page[i];
        }
    };

    private final int kind;
    private final String name;

    /**
     * Private: outside code gets pages from the static factories, fromJson or a Parcel.
     */
    private Page(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: the int first, then the name string.
     */
    public Page(Parcel parcel) {
        kind = l0.ru$bellevio$android$iptv$common$data$Page$PageKind$s$values()[parcel.readInt()];
        name = parcel.readString();
    }

    public static Page allChannels() {
        return new Page(2, null);
    }

    public static Page categories() {
        return new Page(3, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Pages are equal when their kinds match and their names match through
        // IptvUtils.objectsEqual; null or another class fails the instanceof test.
        if (obj instanceof Page && kind == ((Page) obj).kind) {
            return IptvUtils.objectsEqual(name, ((Page) obj).name);
        }
        return false;
    }

    public static Page favorites() {
        return new Page(1, null);
    }

    public static Page fromJson(String jsondata) {
        // A null string gives null without logging anything.
        if (jsondata == null)
            return null;

        try {
            JSONObject json = new JSONObject(jsondata);
            // A missing "kind" field makes getString throw, which the catch below logs before
            // returning null.
            @SuppressWarnings("SwitchIntDef") int kindi = l0.ru$bellevio$android$iptv$common$data$Page$PageKind$s$valueOf(json.getString("kind"));
            switch (l0.j(kindi)) {
                case 0:
                    return favorites();
                case 1:
                    return allChannels();
                case 2:
                    return categories();
                case 4:
                    return Page.recent();
                case 5:
                    return Page.recordings();
                default:
                    // Any kind not listed above is treated as a named page, so the JSON must then
                    // carry a "name" field or the parse fails and is logged in the same way.
                    String name = json.getString("name");
                    return new Page(kindi, name);
            }
        } catch (Exception e) {
            Analytics.getInstance().logError(logTag, "Error parsing json", e);
        }

        return null;
    }

    public String getName() {
        // Only pages built by ofName (kind 4) expose their name; every other kind returns null.
        return kind == 4 ? name : null;
    }

    public int getKind() {
        return kind;
    }

    public String getTitle(Context context) {
        // Default title; any switch value not listed below keeps it.
        int resId = R.string.all_channels;
        switch (l0.j(kind)) {
            case 0:
                resId = R.string.favorites;
                break;
            case 2:
                resId = R.string.categories;
                break;
            case 3:
                // This case uses the stored name as the title instead of a string resource.
                return name;
            case 4:
                resId = R.string.recent;
                break;
            case 5:
                resId = R.string.recordings;
                break;
        }
        return context.getString(resId);
    }

    @Override
    public int hashCode() {
        int result = l0.j(kind);
        // Adds the name's hash, or 0 for a null name; since equals compares the same two fields,
        // equal pages get equal hashes.
        return result + (name != null ? name.hashCode() : 0);
    }

    public boolean isAllChannels() {
        return kind == 2;
    }

    public boolean isCategories() {
        return kind == 3;
    }

    public boolean isFavorites() {
        return kind == 1;
    }

    public boolean isRecordings() {
        return kind == 6;
    }

    public boolean isRecent() {
        return kind == 5;
    }

    public static Page ofName(@NonNull String name) {
        return new Page(4, name);
    }

    public static Page recent() {
        return new Page(5, null);
    }

    public static Page recordings() {
        return new Page(6, null);
    }

    /**
     * Always writes "kind", and writes "name" only for ofName pages, matching getName; a
     * JSONException is logged and null returned.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("kind", l0.p(kind));
            if (kind == 4) {
                json.put("name", name);
            }

            return json.toString();
        } catch (JSONException e) {
            Analytics.getInstance().logError(logTag, "Error creating json", e);
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match the Parcel constructor: the int first, then the name, which
        // writeString accepts even when null.
        parcel.writeInt(l0.j(kind));
        parcel.writeString(name);
    }
}
