package com.zenrefen.tomatotimetracker.server;

import okhttp3.HttpUrl;

/**
 * The one setting that points the app's servers elsewhere: when {@link #host} is set (system property
 * "tomato.server", or a test), every base URL keeps its path and goes to that host instead.
 */
public final class ServerHost {

    public static String host = System.getProperty("tomato.server");

    public static String url(String baseUrl) {
        if (host == null) {
            return baseUrl;
        }
        return host + HttpUrl.get(baseUrl).encodedPath().substring(1);
    }
}
