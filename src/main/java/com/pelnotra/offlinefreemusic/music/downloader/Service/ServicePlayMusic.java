/*
 * Plays one song at a time from a shared list with a single static MediaPlayer, moving through the
 * list by position. setContext and setSongs or setSongList must come before playSong, which loads
 * the song at songPosition, saves the position, starts playback and updates the notification and
 * Home's mini player. playNext and playPrevious only move songPosition, and their caller then
 * calls playSong. When a song finishes, the completion listener calls onSongEnded, which makes
 * that move and then plays.
 */
package com.pelnotra.offlinefreemusic.music.downloader.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.pelnotra.offlinefreemusic.music.downloader.activity.HomeActivity;
import com.pelnotra.offlinefreemusic.music.downloader.activity.MusicPlayActivity;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.MusicNotifrication;
import com.pelnotra.offlinefreemusic.music.downloader.customclass.SharedPrefUtils;
import com.pelnotra.offlinefreemusic.music.downloader.data.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * The player and its state are static, so the bound service and the instances MusicPlayActivity
 * creates with new all act on the same player.
 */
public class ServicePlayMusic extends Service {

    /**
     * Created on the first playSong and then kept; playSong resets this one player for each song
     * instead of building a new one.
     */
    public static MediaPlayer mediaPlayer = null;
    public static AudioManager audioManager = null;
    public static Song currentSong = null;
    public static long currentSongId;
    public static boolean isMuted = false;
    /**
     * Read by index in playSong, playNext, playPrevious and shufflePosition, so songPosition must
     * stay within its bounds.
     */
    private static ArrayList<Song> songList;
    private static int songPosition = 0;
    private static boolean isShuffle = false;
    private static boolean isRepeat = false;
    /**
     * Set through setContext. The completion callback gets no context of its own, so onSongEnded
     * and playNext read preferences and refresh screens through this one.
     */
    private static Context context;
    /**
     * Null until the service's onCreate runs, and handed to the notification on each playSong.
     */
    private static ServicePlayMusic instance = null;
    private static MusicNotifrication notification = new MusicNotifrication();
    private static Random random = new Random();
    public boolean isBound = false;
    private final IBinder binder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        public ServicePlayMusic getService() {
            return ServicePlayMusic.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setContext(Context context) {
        ServicePlayMusic.context = context;
    }

    public void setSongs(int position, ArrayList<Song> songs) {
        songPosition = position;
        songList = songs;
    }

    public void setSongList(ArrayList<Song> songs) {
        songList = songs;
    }

    public static void playSong(Context context) {
        if (audioManager == null)
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Registered only when the player is created, so repeated playSong calls never add a
            // second listener.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onSongEnded();
                }
            });
        }

        currentSong = songList.get(songPosition);
        currentSongId = currentSong.getId();
        SharedPrefUtils.beginEdit(context, "sMUSIC_PLAYER_PREFERENCES");
        // The position is saved as text in the player preferences.
        SharedPrefUtils.putString("sSongPosition", String.valueOf(songPosition));

        try {
            // reset returns the player to its idle state from any state, which setDataSource
            // needs; prepare then loads the file synchronously before start.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentSong.getDataPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        notification.showNotification(context, instance, currentSong);
        // Home's mini player follows every song change, whichever control made it.
        try {
            HomeActivity.showGlobalPlayer();
            HomeActivity.showNowPlaying(context, currentSong);
            HomeActivity.resetDurationOnBind(context);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A song that ends by itself moves on: the next song plays and the player screen is
     * refreshed to show it.
     */
    private static void onSongEnded() {
        playNext(false, -1);
        playSong(context);

        try {
            MusicPlayActivity.refreshSongUi(context);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-negative index is the position to go to. Otherwise a song stored with "Play next"
     * comes first, once; repeat keeps the song only when it ended by itself.
     */
    public static void playNext(boolean fromUser, int index) {
        // The caller keeps the index within songList. This branch and every one below only move
        // songPosition; nothing plays until playSong is called.
        if (index >= 0) {
            songPosition = index;
            return;
        }

        // The all-songs key is checked before the selected-song key. The first one present wins
        // and is removed, so it applies to one song change only.
        String[] keys = {"sPlayNextAllSong", "sPlayNextSelectedSong"};
        for (String key : keys) {
            String next = SharedPrefUtils.getString(context, "sMUSIC_PLAYER_PREFERENCES", key);
            if (next != null) {
                songPosition = Integer.parseInt(next);
                SharedPrefUtils.removeKey(context, "sMUSIC_PLAYER_PREFERENCES", key);
                return;
            }
        }

        // Returning leaves songPosition as it is, so onSongEnded plays the same song again, while
        // a skip the user makes still moves on.
        if (isRepeat && !fromUser)
            return;
        // A single song never shuffles: it steps to 1 and wraps back to 0. With 3 songs at
        // position 2, the step gives 3, which wraps to 0.
        if (isShuffle && songList.size() > 1) {
            shufflePosition();
        } else {
            songPosition++;
            if (songPosition >= songList.size())
                songPosition = 0;
        }
    }

    public static void playPrevious(boolean fromUser) {
        if (isRepeat && !fromUser)
            return;
        if (isShuffle && songList.size() > 1) {
            shufflePosition();
        } else {
            // Stepping back from the first song wraps to the last: with 4 songs, position 0
            // becomes 3.
            songPosition--;
            if (songPosition < 0)
                songPosition = songList.size() - 1;
        }
    }

    // Any song but the current one.
    private static void shufflePosition() {
        // Draws from size-1 values and shifts those at or past the current position up by one, so
        // each other song has the same chance. With 5 songs at position 2, draws 0 to 3 become 0,
        // 1, 3 and 4.
        int next = random.nextInt(songList.size() - 1);
        if (next >= songPosition)
            next++;
        songPosition = next;
    }

    /**
     * Needs the player that playSong creates. The notification gets true after a pause and false
     * after a resume.
     */
    public static void pauseSong() {
        mediaPlayer.pause();
        notification.updatePlayPause(true);
    }

    public static void resumeSong() {
        mediaPlayer.start();
        notification.updatePlayPause(false);
    }

    public static void togglePlayback() {
        // Chooses by the player's own state, so it stays right whichever control last paused or
        // resumed.
        if (mediaPlayer.isPlaying())
            pauseSong();
        else
            resumeSong();
    }

    public static void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    // The volume set here stays with the player across reset, so mute lasts over song changes.
    public void mute() {
        isMuted = true;
        mediaPlayer.setVolume(0f, 0f);
    }

    public void unMute() {
        isMuted = false;
        mediaPlayer.setVolume(1f, 1f);
    }

    public boolean isShuffleOn() {
        return isShuffle;
    }

    public void toggleShuffle() {
        isShuffle = !isShuffle;
    }

    public boolean isRepeatOn() {
        return isRepeat;
    }

    public void toggleRepeat() {
        isRepeat = !isRepeat;
    }
}
