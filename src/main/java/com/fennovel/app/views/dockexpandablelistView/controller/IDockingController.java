package com.fennovel.app.views.dockexpandablelistView.controller;

/**
 * Tells a DockingExpandableListView how to draw the pinned group header for the row at the top
 * of the list (childPosition -1 = the group row itself).
 */
public interface IDockingController {

    /** No pinned header. */
    int DOCKING_HEADER_HIDDEN = 1;
    /** The header is being pushed up by the next group; any other state pins it at the top. */
    int DOCKING_HEADER_DOCKING = 2;

    /**
     * childPosition is -1 when the top row is the group row itself.
     */
    int getDockingState(int groupPosition, int childPosition);
}
