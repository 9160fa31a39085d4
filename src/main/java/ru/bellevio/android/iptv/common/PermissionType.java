/*
 * Permission kinds whose request codes are 100 plus their position, from ReadFiles at 100 to
 * Accounts at 103.
 */
package ru.bellevio.android.iptv.common;

public enum PermissionType {
    ReadFiles, WriteFiles, Icons, Accounts;

    public int getRequestCode() {
        return ordinal() + 100;
    }
}
