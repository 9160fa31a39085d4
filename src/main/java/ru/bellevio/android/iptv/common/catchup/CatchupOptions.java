/*
 * Immutable description of a catchup playback: the catchup type, day limit, URL template, playlist
 * URL, the programme being watched, and two timestamps. One timestamp is the playback position and
 * the other is the moment it was captured; equal timestamps mean live playback. Instances come
 * from the constructor, from JSON via fromJson, or as copies with new times via withTimes. They
 * serialize back through toJson or toBundle with the same key names, and sameOptions compares two
 * optional instances, treating null and live as equivalent.
 */
package ru.bellevio.android.iptv.common.catchup;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.catchup.CatchupType;
import epg.cache.Program;
import ru.bellevio.android.iptv.common.analytics.Analytics;

public class CatchupOptions {

    private static final String TAG = "a";
    public static final int BASE_CODE = 0;

    private final CatchupType _catchupType;
    private final int _catchupDays;
    private final String _playlistUrl;
    private final Program _program;
    private final String _catchupTemplate;
    /**
     * Wall-clock milliseconds of the playback point; it equals _nowTime when playing live.
     */
    private final long _positionTime;
    /**
     * Time the options were captured. It is compared with _positionTime for liveness and with the
     * programme end for the Flussonic refresh check.
     */
    private final long _nowTime;

    public CatchupOptions(CatchupType catchupType, int catchupDays, String catchupTemplate, String playlistUrl,
                          long nowTime, long position, @NonNull Program program) {
        _catchupType = catchupType;
        _catchupDays = catchupDays;
        _playlistUrl = playlistUrl;
        _catchupTemplate = catchupTemplate;
        _nowTime = nowTime;
        _positionTime = position;
        _program = program;
    }

    @Nullable
    public static CatchupOptions fromJson(JSONObject json) {
        if (json == null)
            return null;
        // Any missing key or wrong type throws JSONException, which is logged and turns into a
        // null result, the same as a null input.
        try {
            // An explicit JSON null template, which toJson writes for a null template, is mapped
            // back to null instead of being read as a string.
            return new CatchupOptions(
                    CatchupType.fromCode(json.getInt("catchupType")),
                    json.getInt("catchupDays"),
                    JSONObject.NULL.equals(json.get("catchupTemplate")) ? null : json.getString("catchupTemplate"),
                    json.getString("catchupPlaylistUrl"),
                    json.getLong("catchupNow"),
                    json.getLong("catchupPosition"),
                    new Program(
                            json.getLong("catchupStart"),
                            json.getLong("catchupEnd"),
                            json.getString("catchupTitle"),
                            json.getLong("catchupProgramId")));
        } catch (JSONException e) {
            Analytics.getInstance().logError(TAG, "Error parsing json", e);
        }
        return null;
    }

    public int getCatchupDays() {
        return _catchupDays;
    }

    public String getTemplate() {
        return _catchupTemplate;
    }

    public CatchupType getCatchupType() {
        return _catchupType;
    }

    public String getPlaylistUrl() {
        return _playlistUrl;
    }

    public long getPositionTime() {
        return _positionTime;
    }

    public Program getProgram() {
        return _program;
    }

    /**
     * True for a Flussonic archive when the capture time is past the programme's end. For example,
     * end 1,000 and now 1,500 gives true, while now 900 gives false.
     */
    public boolean needsFlussonicRefresh() {
        return _catchupType == CatchupType.FLUSSONIC && _nowTime > _program.getEndTime();
    }

    /**
     * Flussonic archives play on through the following programmes.
     */
    public boolean isContinuous() {
        return _catchupType == CatchupType.FLUSSONIC;
    }

    /**
     * Exact equality, so any difference, even of one millisecond, counts as shifted playback.
     */
    public boolean isPositionAtNow() {
        return _nowTime == _positionTime;
    }

    /**
     * The argument order differs from the constructor, which takes the now time before the
     * position, so the two are swapped here. Type, days, template, URL and programme carry over.
     */
    @SuppressWarnings("WeakerAccess")
    public CatchupOptions withTimes(long positionTime, long nowTime) {
        return new CatchupOptions(_catchupType, _catchupDays, _catchupTemplate, _playlistUrl, nowTime, positionTime, _program);
    }

    /**
     * Writes into and returns the caller's bundle, using the same keys as toJson and fromJson.
     */
    public Bundle toBundle(Bundle bundle) {
        bundle.putInt("catchupType", _catchupType.getCode());
        bundle.putInt("catchupDays", _catchupDays);
        bundle.putString("catchupPlaylistUrl", _playlistUrl);
        bundle.putString("catchupTemplate", _catchupTemplate);
        bundle.putLong("catchupNow", _nowTime);
        bundle.putLong("catchupPosition", _positionTime);
        bundle.putLong("catchupStart", _program.getStartTime());
        bundle.putLong("catchupEnd", _program.getEndTime());
        bundle.putString("catchupTitle", _program.getTitle());
        bundle.putLong("catchupProgramId", _program.getId());
        return bundle;
    }

    /**
     * Returns null after logging if a put fails. JSONObject.wrap stores a null template as
     * JSONObject.NULL, so fromJson can read it back as null.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("catchupType", _catchupType.getCode());
            json.put("catchupDays", _catchupDays);
            json.put("catchupPlaylistUrl", _playlistUrl);
            json.put("catchupTemplate", JSONObject.wrap(_catchupTemplate));
            json.put("catchupNow", _nowTime);
            json.put("catchupPosition", _positionTime);

            putProgramJson(json);
            return json;
        } catch (JSONException e) {
            Analytics.getInstance().logError(TAG, "Error creating json", e);
        }
        return null;
    }

    private void putProgramJson(JSONObject json) throws JSONException {
        json.put("catchupStart", _program.getStartTime());
        json.put("catchupEnd", _program.getEndTime());
        json.put("catchupTitle", _program.getTitle());
        json.put("catchupProgramId", _program.getId());
    }

    /**
     * Null or at-now instances count as live, and any two live ones match. Otherwise both must
     * exist with equal playlist URL, equal programme and the same liveness. Reaching the return
     * means neither is live, so the positions decide: positions 5,000 and 5,000 match, while 5,000
     * and 6,000 do not.
     */
    public static boolean sameOptions(CatchupOptions a, CatchupOptions b) {
        boolean aLive = a == null || a.isPositionAtNow();
        boolean bLive = b == null || b.isPositionAtNow();
        if (aLive && bLive)
            return true;

        if (a == null || b == null || !a._playlistUrl.equals(b._playlistUrl)
                || !a._program.equals(b._program)
                || aLive != bLive)
            return false;

        return aLive || a._positionTime == b._positionTime;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CatchupOptions{");
        sb.append("_catchupType=").append(_catchupType);
        sb.append(", _catchupDays=").append(_catchupDays);
        sb.append(", _playlistUrl='").append(_playlistUrl).append('\'');
        sb.append(", _catchupTemplate='").append(_catchupTemplate).append('\'');
        sb.append(", _program=").append(_program);
        // Timestamps are printed as Date strings in the device's default time zone.
        sb.append(", _positionTime=").append(new Date(_positionTime).toString());
        sb.append(", _nowTime=").append(new Date(_nowTime).toString());
        sb.append('}');
        return sb.toString();
    }
}
