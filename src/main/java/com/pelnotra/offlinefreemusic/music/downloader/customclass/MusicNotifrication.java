/*
 * Builds and posts an ongoing playback notification for a Song, with an expanded custom layout
 * holding previous, play, next and close buttons. Each button sends a broadcast to one of the
 * static receivers below, which call into ServicePlayMusic, MusicPlayActivity and HomeActivity.
 * showNotification must run first, because it fills the remoteViews, builder, notification and
 * notificationManager fields. updatePlayPause reuses those fields, and hideNotification needs
 * notificationManager to be set. Every post uses the inherited notificationId, so a repost
 * replaces the notification shown.
 */
package com.pelnotra.offlinefreemusic.music.downloader.customclass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.pelnotra.offlinefreemusic.music.downloader.R;
import com.pelnotra.offlinefreemusic.music.downloader.Service.ServicePlayMusic;
import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.io.IOException;
import java.io.InputStream;

public class MusicNotifrication extends BaseNotification {

    /**
     * The context and service fields are stored only on the first showNotification call and are
     * kept afterwards.
     */
    Context context = null;
    Service service = null;
    android.app.Notification.Builder builder = null;
    Notification notification = null;
    RemoteViews remoteViews = null;
    NotificationManager notificationManager = null;


    public static void cancelAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void hideNotification() {
        notificationManager.cancel(notificationId);
    }

    public void showNotification(Context context, Service service, Song song) {
        if (this.context == null)
            this.context = context;
        if (this.service == null)
            this.service = service;
        Intent targetIntent = new Intent(context, MusicPlayActivity.class);
        // Passes the saved song position string so the opened player can show the current track.
        targetIntent.putExtra("bPOSITION", SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", "sSongPosition"));
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent is reused with
        // its extras replaced by the new position.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.lout_notification);

        remoteViews.setImageViewResource(R.id.ivNotificationPrevious, R.drawable.iv_skip_previous);
        remoteViews.setImageViewResource(R.id.ivNotificationPlay, R.drawable.iv_pause);
        remoteViews.setImageViewResource(R.id.ivNotificationNext, R.drawable.iv_skip_next);
        remoteViews.setImageViewResource(R.id.ivClose, R.drawable.iv_close);

        // The name text view shows song.getAlbum() and the album text view shows song.getGenre().
        // The ticker and title below use the same pair.
        remoteViews.setTextViewText(R.id.tvNotificationSongName, song.getAlbum());
        remoteViews.setTextViewText(R.id.tvNotificationSongAlbum, song.getGenre());

        try {

            Uri ART_CONTENT_URI = Uri.parse("content://media/external/audio/albumart");
            // The album-art id appended to the URI is taken from song.getDateAdded().
            Uri uri = ContentUris.withAppendedId(ART_CONTENT_URI, song.getDateAdded());
            // When no art exists for that id, openInputStream throws FileNotFoundException, an
            // IOException, so the catch shows the banner instead.
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data it cannot decode, which also falls back to the
            // banner.
            if (bitmap != null) {

                remoteViews.setImageViewBitmap(R.id.ivSongArt, bitmap);
            } else {

                remoteViews.setImageViewResource(R.id.ivSongArt, R.drawable.iv_drawer_banner);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            remoteViews.setImageViewResource(R.id.ivSongArt, R.drawable.iv_drawer_banner);
        }

        Intent playIntent = new Intent(context, NotificationPlayButtonHandler.class);
        playIntent.putExtra("action", "");
        // All four broadcasts use request code 0 but target different receiver classes, so they
        // stay separate pending intents. With flags 0, an existing one is reused with its original
        // extras.
        PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(context, 0, playIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.ivNotificationPlay, pendingPlayIntent);

        Intent skipIntent = new Intent(context, NotificationSkipButtonHandler.class);
        skipIntent.putExtra("action", "iv_skip_next");
        PendingIntent pendingSkipIntent = PendingIntent.getBroadcast(context, 0, skipIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.ivNotificationNext, pendingSkipIntent);

        Intent previousSkipIntent = new Intent(context, NotificationPreviousSkipButtonHandler.class);
        previousSkipIntent.putExtra("action", "previousSkip");
        PendingIntent pendingPreviousSkipIntent = PendingIntent.getBroadcast(context, 0, previousSkipIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.ivNotificationPrevious, pendingPreviousSkipIntent);

        Intent cancelButtonIntent = new Intent(context, NotificationCancelButtonHandler.class);
        cancelButtonIntent.putExtra("action", "cancelButton");
        PendingIntent cancelButtonPendingIntent = PendingIntent.getBroadcast(context, 0, cancelButtonIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.ivClose, cancelButtonPendingIntent);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = "Channel human readable title";
        // Android O and later require a channel. Creating the channel again with the same id on
        // later calls keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            String CHANNEL_ID = "my_channel_01";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new android.app.Notification.Builder(context, CHANNEL_ID);
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.iv_small_notification)
                    .setTicker("Playing \'" + song.getAlbum() + "\' from \'" + song.getGenre() + "\'")
                    .setOngoing(true)
                    .setContentTitle(song.getAlbum())
                    .setContentText(song.getGenre())
                    .setLargeIcon(icon);

        } else {
            builder = new android.app.Notification.Builder(context);
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.iv_small_notification)
                    .setTicker("Playing \'" + song.getAlbum() + "\' from \'" + song.getGenre() + "\'")
                    .setOngoing(true)
                    .setContentTitle(song.getAlbum())
                    .setContentText(song.getGenre())
                    .setLargeIcon(icon);
        }
        // bigContentView is set after build, so the custom layout appears only in the expanded
        // view. The collapsed view uses the title, text and large icon.
        notification = builder.build();
        notification.bigContentView = remoteViews;

        // Posting under the same id replaces any player notification already shown.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Does nothing until showNotification has set remoteViews and builder. Passing true shows the
     * play icon and passing false shows the pause icon.
     */
    public void updatePlayPause(boolean isPaused) {
        if (remoteViews != null && builder != null) {
            int resId;
            if (isPaused)
                resId = R.drawable.play;
            else
                resId = R.drawable.iv_pause;
            remoteViews.setImageViewResource(R.id.ivNotificationPlay, resId);
            if (notification != null) {
                if (remoteViews != null)
                    notification.bigContentView = remoteViews;
            }

            // Posting under the same id replaces the shown notification instead of adding a second
            // one. The kept notification is posted, since a fresh build lacks the expanded layout.
            notificationManager.notify(notificationId, notification);
        }
    }


    /**
     * Each receiver catches NullPointerException from the static calls, so a button press is
     * ignored rather than crashing when that player state is not set up.
     */
    public static class NotificationPlayButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The service playback is toggled first, then the activity's play/pause state is
                // updated to match.
                ServicePlayMusic.togglePlayback();
                MusicPlayActivity.togglePlayPause(context);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public static class NotificationSkipButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Advances to the next song and then calls HomeActivity.resetDurationOnStart. The
                // previous-button receiver uses resetDurationOnResume instead.
                MusicPlayActivity.playNextSong(context);
                HomeActivity.resetDurationOnStart(context);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    //Broadcast Receiver ntitification Previous Button
    public static class NotificationPreviousSkipButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MusicPlayActivity.playPreviousSong(context);
                HomeActivity.resetDurationOnResume(context);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    //Broadcast Receiver ntitification Cross Button
    public static class NotificationCancelButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // cancelAll removes every notification this app has posted, not only the player
                // notification. Closing pauses the music; it never starts a paused song.
                ServicePlayMusic.pauseSong();
                MusicPlayActivity.togglePlayPause(context);
                cancelAllNotifications(context);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
