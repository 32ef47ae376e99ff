/*
 * Checks a cold start with nobody signed in: the launcher's MainActivity opens first, asks the
 * server's checkifonline endpoint, and hands over to the sign-in screen.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prinenor.indeemo.activity.AuthenticationActivity;
import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.screens.main.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    /** Nobody is signed in: the launcher's main screen asks the server and lands on sign-in. */
    @Test
    public void launcherShowsSignInWhenNobodyIsSignedIn() {
        Activity first = host.launch();
        assertEquals(MainActivity.class, first.getClass());

        // launch returns the first activity started; current gives the one it moved on to.
        Activity screen = host.current();
        assertEquals(AuthenticationActivity.class, screen.getClass());
        assertTrue(AppHost.visibleText(screen).contains("Sign in"));
        assertTrue(server.requests().contains("GET /webservices/1.8.0/user/checkifonline"));
    }
}
