package com.pelnotra.offlinefreemusic.music.downloader.customclass;

public class BaseNotification {

    /**
     * The id the notification is posted, replaced and cancelled under.
     */
    protected int notificationId = 1;
}
