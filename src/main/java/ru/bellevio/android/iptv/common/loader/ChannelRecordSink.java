/*
 * Turns the parser's output into database-ready records. Each Channel passed to add becomes a
 * ChannelRecord, holding its column values and group names, and is handed to the next sink.
 * Playlist header items pass through unchanged.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.ContentValues;

import app.catchup.CatchupSettings;
import app.playlist.Channel;
import app.playlist.ItemSink;
import app.playlist.PlaylistInfo;
import ru.bellevio.android.iptv.common.util.SortKeys;

public class ChannelRecordSink implements ItemSink {

  private final ItemSink next;

  public ChannelRecordSink(ItemSink next) {
    this.next = next;
  }

  @Override
  public void onItem(PlaylistInfo item) {
    next.onItem(item);
  }

  @Override
  public void add(Object value) {
    // Anything other than a Channel reaching this sink fails here with ClassCastException.
    Channel channel = (Channel)value;
    next.add(toChannelValues(channel));
  }

  private ChannelRecord toChannelValues(Channel channel) {
    ContentValues values = new ContentValues();
    values.put("url", channel.getUri());
    values.put("number", channel.getNumber());
    values.put("name", channel.getName());
    values.put("logo", channel.getIcon());
    values.put("tvg_id", channel.getTvgId());
    values.put("tvg_name", channel.getTvgName());
    values.put("tvg_shift", channel.getTvgShift());
    values.put("normalized_name", SortKeys.toSortKey(channel.getName()));
    values.put("http_user_agent", channel.getCategory());

    // The catchup columns are put into the values only when the channel has catchup settings;
    // otherwise they are absent from the values.
    CatchupSettings settings = channel.getSource();
    if (settings != null) {
      values.put("catchup_type", settings.getType().getCode());
      values.put("catchup_template", settings.getTemplate());
      values.put("catchup_days", settings.getDays());
    }

    // The groups become the categories that PlaylistWriter links through channel_categories rows.
    return new ChannelRecord(values, channel.getGroups());
  }

}
