package com.prinenor.indeemo;

import com.prinenor.indeemo.host.AppHost;
import com.prinenor.indeemo.host.AppRunner;
import com.prinenor.indeemo.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Base of the tests: the app under Robolectric (AppRunner), pointed at a fresh server stand-in on a
 * free loopback port.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {

    protected final StandInServer server = new StandInServer();
    protected final AppHost host = new AppHost();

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
}
