package com.fennovel.app.modules.device;

/**
 * Row whose cancel SearchCommandAllAdapter confirmed last. No screen opens a command search, so
 * nothing reads it.
 */
public class CommandSearchResultActivity {
    /**
     * Starts at -1, a position no list row can have.
     */
    public static int itemPosition = -1;
}
