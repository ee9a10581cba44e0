package com.fennovel.app.views.dockexpandablelistView.controller;

/**
 * Tells a DockingExpandableListView how to draw the pinned group header for the row at the top
 * of the list (childPosition -1 = the group row itself).
 */
public interface IDockingController {

    /** No pinned header. */
    int DOCKING_HEADER_HIDDEN = 1;
    /** The header is being pushed up by the next group. */
    int DOCKING_HEADER_DOCKING = 2;
    /** The header is pinned at the top. */
    int DOCKING_HEADER_DOCKED = 3;

    int getDockingState(int groupPosition, int childPosition);
}
