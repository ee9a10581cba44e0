package com.fennovel.app.views.dockexpandablelistView.controller;

import android.view.View;

/**
 * Fills the pinned header view for the group it stands for, before it is drawn.
 */
public interface IDockingHeaderUpdateListener {

    /**
     * Called on every draw while the header shows.
     */
    void onUpdate(View headerView, int groupPosition, boolean isExpanded);
}
