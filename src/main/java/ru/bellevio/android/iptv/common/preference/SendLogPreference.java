/*
 * On click, reads the logcat output and passes it with the context to the log report sender. If
 * reading fails with an IOException, it shows a long toast instead.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.preference.Preference;

import java.io.IOException;

import ru.bellevio.android.iptv.common.IptvUtils;

public class SendLogPreference extends Preference {

	public SendLogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SendLogPreference(Context context) {
		super(context);
	}

	@Override
	protected void onClick() {
		try {
			IptvUtils.sendLogReport(IptvUtils.readLogcat(), getContext());
		} catch (IOException e) {
			Toast.makeText(getContext(), "Can't obtain logs", Toast.LENGTH_LONG).show();
		}
	}
}
