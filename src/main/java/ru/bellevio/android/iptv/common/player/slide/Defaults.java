/*
 * Holds a single shared constant, DEFAULT, with the value 0.
 */
package ru.bellevio.android.iptv.common.player.slide;

public class Defaults {

    public static final int DEFAULT = 0;
}
