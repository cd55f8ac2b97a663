/*
 * Wraps one HTTP connection kept in a static field shared by all callers, so each open, readLines,
 * close sequence must finish before another starts.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One HTTP GET at a time: open, then readLines, then close.
 */
public class ContentFetcher {

    private static HttpURLConnection connection;

    public static void open(String url) throws IOException {
        // Only creates the connection; the request goes out when readLines asks for the input
        // stream.
        connection = (HttpURLConnection) new URL(url).openConnection();
    }

    /**
     * Throws IOException when open failed, as well as when the read fails.
     */
    public static String[] readLines() throws IOException {
        if (connection == null) {
            throw new IOException("No connection open");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        ArrayList<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();
        // Line breaks are dropped; an empty body gives an empty array.
        return lines.toArray(new String[0]);
    }

    public static void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
