package com.fennovel.app;

import server.TrackerServer;

/**
 * The application under Robolectric (which picks Test + the manifest's application class): the host's
 * part before the app's process starts, the stand-in server that the app's hosts point at, and at its
 * end (Robolectric terminates the application after each test) the screens that are still open.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        // Started before super.onCreate so the server is already up when the app's own start-up
        // code runs.
        TrackerServer.ensureStarted();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // Runs before super.onTerminate, while the application is still alive.
        Host.end();
        super.onTerminate();
    }
}
