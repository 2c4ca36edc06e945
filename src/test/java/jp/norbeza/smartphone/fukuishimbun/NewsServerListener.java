package jp.norbeza.smartphone.fukuishimbun;

import newsserver.NewsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the news-server stand-in on 127.0.0.1 before the first test and points the app's host
 * settings at it, so that BaseApp.onCreate already sees them (surefire registers this listener).
 */
public class NewsServerListener extends RunListener {
    public static NewsServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (server == null) {
            server = NewsServer.start(0);
            System.setProperty("news.base.url", server.baseUrl());
            System.setProperty("geocode.base.url", server.baseUrl());
        }
    }
}
