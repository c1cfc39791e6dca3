package com.eltavex.pick.webserver;

import com.eltavex.base.manager.HostManager;
import com.eltavex.pick.start.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;

import standin.AppServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AssetWebServerTest {

    private ActivityController<MainActivity> controller;
    private AppServer server;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
        AppServer.clearProxy();
    }

    @Test
    public void mainActivityServesTheHomePageAsHtmlAndAMissingAssetAsNotFound() throws Exception {
        server = AppServer.startAsProxy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();

        // getURL only reflects the URL object. The request itself is sent by getResponseCode on
        // the next lines.
        HttpURLConnection home = get(HostManager.getInstance().getHomeUrl());
        assertEquals("http://127.0.0.1:60001/web/index.html", home.getURL().toString());
        assertEquals(200, home.getResponseCode());
        assertEquals("text/html", home.getContentType());
        // The \A delimiter matches only at the start of input, so next() returns the whole body,
        // read as UTF-8, as one token.
        try (InputStream in = home.getInputStream(); Scanner page = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String html = page.next();
            assertTrue(html.contains("injectedObject.setJsContent(event, data)"));
            // Each name must be defined as a function in the page, and a failing check is labelled
            // with the missing name.
            for (String answer : new String[]{"back_home", "back_game", "continue_game", "onAndroidUserLogin", "user_acount"}) {
                assertTrue(answer, html.contains("function " + answer + "("));
            }
        }

        HttpURLConnection missing = get("http://127.0.0.1:60001/web/missing.png");
        assertEquals(404, missing.getResponseCode());
        missing.disconnect();
    }

    private static HttpURLConnection get(String url) throws Exception {
        // NO_PROXY sends the request straight to the loopback address rather than through any
        // proxy the JVM is set to use. The 5000 ms connect and read timeouts keep a server that
        // never answers from hanging the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection;
    }
}
