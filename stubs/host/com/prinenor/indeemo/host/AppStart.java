package com.prinenor.indeemo.host;

import android.app.Activity;

import com.prinenor.indeemo.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the server stand-in on a free loopback port, points the app
 * at it (app.server), launches the app from its LAUNCHER intent under Robolectric, prints the
 * visible text of the screen it reaches and saves that screen as target/start-screen.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    private final StandInServer server = new StandInServer();

    @Before
    public void startServer() {
        server.start();
        System.setProperty("app.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("app.server");
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(server::busy);
        host.launch();
        Activity screen = host.current();
        System.out.println("Server stand-in: " + server.url());
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppHost.visibleText(screen)) {
            System.out.println("  " + text);
        }
        File png = new File("target/start-screen.png");
        AppHost.savePng(screen, png);
        System.out.println("Saved " + png.getPath());
        System.out.println("Requests the server received: " + server.requests());
        host.close();
    }
}
