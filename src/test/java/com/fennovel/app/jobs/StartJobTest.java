package com.fennovel.app.jobs;

import android.app.Activity;
import android.content.Intent;

import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.modules.user.LoginTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackerServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void freshInstallEndsOnSignInChooser() {
        Host.start();
        Activity last = Host.follow(Host.launch(SplashActivity.class));
        assertEquals(LoginTypeActivity.class, last.getClass());
    }

    @Test
    public void savedSignInEndsOnMainScreen() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        Activity last = Host.follow(Host.launch(SplashActivity.class));
        assertEquals(MainActivity.class, last.getClass());
        System.out.println(Host.texts(last));
    }
}
