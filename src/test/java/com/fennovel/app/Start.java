package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app under Robolectric the way a launcher does. It starts the stand-in server,
 * launches the manifest's launcher activity, follows the screens the app opens, then prints the
 * texts on the last one and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Lets the start run from a plain main: the process exits with 0 only when the JUnit run
     * succeeded, otherwise with 1.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Host.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The texts and picture come from the screen that following ends on, not from the launcher
        // activity itself.
        Activity screen = Host.follow(Host.launch(intent));
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen)) {
            System.out.println("  " + text);
        }
        // The relative path resolves against the working directory, so target/ must exist there.
        Host.savePng(screen, new File("target/start.png"));
        System.out.println("picture: target/start.png");
    }
}
