package ru.bellevio.android.iptv.common;

/**
 * An activity that shows a ScheduleFragment and wants to know whether the schedule has programs.
 */
public interface ScheduleHost {

    void onScheduleAvailable(boolean available);
}
