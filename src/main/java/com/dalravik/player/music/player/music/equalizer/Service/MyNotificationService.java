/*
 * Plays songs from the shared static playSongList through one static MediaPlayer and shows a
 * custom notification with previous, play or pause, next and close buttons. Those buttons send
 * broadcasts that PlayerReceiver, registered in onCreate, turns into index changes and calls to
 * nextPrev. nextPrev recreates the player for the entry at songPosition, records it, tells
 * SongPlayerActivity and reposts the notification. Each posted notification restarts a one-second
 * poll in songComplete that saves the position and moves on at the end of a track. onStartCommand
 * takes songPosition from the intent and fills SongPlayerActivity's static views from the current
 * player.
 */
package com.dalravik.player.music.player.music.equalizer.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dalravik.player.music.player.music.equalizer.Activity.MainActivity;
import com.dalravik.player.music.player.music.equalizer.Activity.SongPlayerActivity;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;

import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public class MyNotificationService extends Service {

    private RemoteViews remoteViews;
    public NotificationManager notificationmanager;
    private Notification notification;
    /**
     * Static state shared across the app. playSongList is the play queue that songPosition
     * indexes, and songList is the full library that the songs screen fills. mediaPlayer is
     * replaced on every nextPrev, so any code must read the field again each time rather than keep
     * the old reference.
     */
    public static ArrayList<Datamodel> playSongList = new ArrayList<>();
    public static ArrayList<Datamodel> songList = new ArrayList<>();
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Index into playSongList. It is set from the start intent, moved by the notification buttons
     * and by songComplete, and is not range-checked before use.
     */
    int songPosition = 0;
    public Handler durationHandler;
    private RemoteViews bigViews;


    /**
     * Releases the current player before assigning a new one, so the field never holds a released
     * player. If setDataSource or prepare throws, the field keeps the new unprepared player, and
     * the rest of this method is skipped.
     */
    public void nextPrev() {
        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            // List paths hold ### where the real path has an apostrophe, so the real path is
            // played and stored, as SongPlayerActivity does.
            mediaPlayer.setDataSource(playSongList.get(songPosition).getSongPath().replaceAll("###", "'"));
            // prepare blocks until the file is ready, so start can follow at once.
            mediaPlayer.prepare();
            mediaPlayer.start();
            PrefManager.setValueStr(getApplicationContext(), "CurrentPlaySongPath", playSongList.get(songPosition).getSongPath().replaceAll("###", "'"));

            MusicPlayerDatabase musicPlayerDatabase = new MusicPlayerDatabase(getApplicationContext());
            // The history entry gets the list path unchanged, still containing ###, unlike the
            // preference stored above.
            musicPlayerDatabase.addPlayListData(playSongList.get(songPosition).getSongTitle(), playSongList.get(songPosition).getSongPath(), playSongList.get(songPosition).getSongArtist(), playSongList.get(songPosition).getSongAlbum(), playSongList.get(songPosition).getAlbumId());

            Message message = new Message();
            // arg1 carries the new queue index to SongPlayerActivity.
            message.arg1 = songPosition;
            SongPlayerActivity.refreshNotify.sendMessage(message);
            showNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the looper of the thread running onCreate. Its posted
        // polls therefore run on that thread.
        durationHandler = new Handler();
        // These action strings must match the Intents built in showNotification, or button taps
        // are not received.
        IntentFilter filter = new IntentFilter();
        filter.addAction("volum_booster_close_noti");
        filter.addAction("volume_booster_pre");
        filter.addAction("volume_booster_play");
        filter.addAction("volume_booster_pause");
        filter.addAction("volume_booster_next");
        registerReceiver(PlayerReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // On Android O and later, the service enters the foreground with a blank notification,
            // id 1000, and leaves it at once, removing that notification. The player notification
            // uses id 10000 and is posted separately by showNotification.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "com.dalravik.player.music.player.music.equalizer";
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                Notification notification = notificationBuilder.setContentTitle("").setContentText("").build();
                startForeground(1000, notification);
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
            }

            // After a sticky restart the intent can be null. The call then throws, the catch takes
            // it, and no views or notification are updated.
            songPosition = intent.getIntExtra("songPosition", 0);
            SongPlayerActivity.playTitle.setText(playSongList.get(songPosition).getSongTitle());
            SongPlayerActivity.playArtists.setText(playSongList.get(songPosition).getSongArtist());
            // Duration and position are in milliseconds, so the seek bar range matches what
            // MyUtils.formatDuration receives.
            SongPlayerActivity.seekBar.setMax(mediaPlayer.getDuration());
            SongPlayerActivity.seekBar.setProgress(mediaPlayer.getCurrentPosition());
            SongPlayerActivity.startDuration.setText(MyUtils.formatDuration(mediaPlayer.getCurrentPosition()));
            SongPlayerActivity.endDuration.setText(MyUtils.formatDuration(mediaPlayer.getDuration()));
            showNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * Polls every 1000 ms and always reschedules itself. Each call restarts the one chain. While
     * playing, it saves the position. At the end of a track, Shuffle == 1 replays the same index.
     * The last index wraps to 0, for example index 4 of 5 becomes 0. Any other index advances by
     * one.
     */
    public void songComplete() {
        // Clearing every pending callback first leaves only one poll chain, however many times
        // this is called.
        durationHandler.removeCallbacksAndMessages(null);
        durationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    PrefManager.setValueLong(getApplicationContext(), "CurrentPlaySongDuration", mediaPlayer.getCurrentPosition());
                }
                // A song that played to its end is no longer playing, so this is checked apart.
                if (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()) {
                    if (PrefManager.getValueInt(getApplicationContext(), "Shuffle") == 1) {
                        PrefManager.setValueLong(getApplicationContext(), "CurrentPlaySongDuration", 0);
                    } else if (playSongList.size() - 1 == songPosition) {
                        songPosition = 0;
                        PrefManager.setValueLong(getApplicationContext(), "CurrentPlaySongDuration", 0);
                    } else {
                        songPosition++;
                    }
                    // nextPrev ends in showNotification, which itself calls songComplete. The call
                    // below clears that and schedules again, so one poll stays pending.
                    nextPrev();
                }
                songComplete();
            }
        }, 1000);
    }

    public BroadcastReceiver PlayerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    // Close pauses and cancels notification 10000, and tells the activity with
                    // arg1 100. It does not remove the poll, which keeps running every second.
                    case "volum_booster_close_noti":
                        mediaPlayer.pause();
                        try {
                            Message message = new Message();
                            message.arg1 = 100;
                            SongPlayerActivity.refreshNotify.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        nMgr.cancel(10000);
                        break;

                    // Previous wraps from the first entry to the last. With 5 songs, index 0
                    // becomes 5 and then 4.
                    case "volume_booster_pre":
                        try {
                            if (songPosition == 0) {
                                songPosition = playSongList.size();
                            }
                            songPosition--;

                            nextPrev();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case "volume_booster_play":
                        updateBtnNotification();
                        break;

                    // Next wraps from the last entry to the first. With 5 songs, index 4 becomes
                    // -1 and then 0.
                    case "volume_booster_next":
                        try {
                            if (playSongList.size() - 1 == songPosition) {
                                songPosition = -1;
                            }
                            songPosition++;

                            nextPrev();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        durationHandler.removeCallbacksAndMessages(null);
        // Unregistering a receiver that is no longer registered, for example after onTaskRemoved,
        // throws IllegalArgumentException, and this catch takes it.
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(10000);
            unregisterReceiver(PlayerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task cancels the notification and unregisters the button receiver. The
        // player and the poll keep running until onDestroy.
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(10000);
            unregisterReceiver(PlayerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both layouts are rebuilt on every call. The four broadcast PendingIntents share request code
     * 100 but differ in action, so the system keeps them as separate intents. Any exception, such
     * as songPosition outside playSongList or a null artist, skips posting and skips restarting
     * the poll.
     */
    @SuppressLint("WrongConstant")
    public void showNotification() {
        try {
            remoteViews = new RemoteViews("com.dalravik.player.music.player.music.equalizer", R.layout.notification_music_bar);
            bigViews = new RemoteViews("com.dalravik.player.music.player.music.equalizer", R.layout.notification_music_bar_big);

            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class).putExtra("Notification", "Notification");
            PendingIntent mainPendingIntent = PendingIntent.getActivity(getApplicationContext(), 100, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent prevPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, new Intent("volume_booster_pre"), 0);
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, new Intent("volume_booster_play"), 0);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, new Intent("volume_booster_next"), 0);
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100, new Intent("volum_booster_close_noti"), 0);

            remoteViews.setOnClickPendingIntent(R.id.layout_notification, mainPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.layout_notification, mainPendingIntent);

            remoteViews.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);

            remoteViews.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);
            bigViews.setOnClickPendingIntent(R.id.status_bar_next, nextPendingIntent);

            // Only the expanded layout gets a previous button.
            bigViews.setOnClickPendingIntent(R.id.status_bar_prev, prevPendingIntent);

            remoteViews.setOnClickPendingIntent(R.id.status_bar_collapse, closePendingIntent);
            bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, closePendingIntent);

            // The icon is always set to pause here, matching a player that nextPrev or the caller
            // has just started.
            remoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.notify_btn_pause_normal);
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.notify_btn_pause_normal);

            // An artist of "<unknown>" selects the bundled image. Otherwise the album art is
            // loaded from the media store URI for the album id.
            if (!playSongList.get(songPosition).getSongArtist().equals("<unknown>")) {
                remoteViews.setImageViewUri(R.id.status_bar_icon, Uri.parse("content://media/external/audio/albumart/" + playSongList.get(songPosition).getAlbumId()));
                bigViews.setImageViewUri(R.id.status_bar_album_art, Uri.parse("content://media/external/audio/albumart/" + playSongList.get(songPosition).getAlbumId()));
            } else {
                remoteViews.setImageViewResource(R.id.status_bar_icon, R.drawable.ic_default_image);
                bigViews.setImageViewResource(R.id.status_bar_album_art, R.drawable.ic_default_image);
            }

            remoteViews.setTextViewText(R.id.status_bar_track_name, playSongList.get(songPosition).getSongTitle());
            bigViews.setTextViewText(R.id.status_bar_track_name, playSongList.get(songPosition).getSongTitle());
            remoteViews.setTextViewText(R.id.status_bar_artist_name, playSongList.get(songPosition).getSongArtist());
            bigViews.setTextViewText(R.id.status_bar_artist_name, playSongList.get(songPosition).getSongArtist());

            if (notificationmanager == null) {
                notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            // The channel id is the same string used in onStartCommand.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Notification.Builder builder = new Notification.Builder(getApplicationContext(), "com.dalravik.player.music.player.music.equalizer");
                notification = builder.build();
            } else {
                Notification.Builder builder = new Notification.Builder(getApplicationContext());
                notification = builder.build();
            }

            notification.contentView = remoteViews;
            notification.bigContentView = bigViews;
            // The flags assignment replaces the builder's flags before FLAG_NO_CLEAR is added with
            // OR, leaving both flags set.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.icon = R.drawable.icon_noti;
            notification.defaults = 0;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // Id 10000 is the one that close, onDestroy and onTaskRemoved cancel.
            notificationmanager.notify(10000, notification);
            // Every posted notification restarts the completion poll.
            songComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles playback and swaps the icon in the stored RemoteViews. It then tells the activity
     * with arg1 100 and reposts the same Notification object, so the changed views show. This
     * depends on showNotification having run first, because it reuses remoteViews, bigViews,
     * notification and notificationmanager.
     */
    public void updateBtnNotification() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // Pausing removes the poll, so no position is saved and no end-of-track advance
                // happens while paused.
                durationHandler.removeCallbacksAndMessages(null);
                remoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.notify_btn_play_normal);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.notify_btn_play_normal);
            } else {
                // Resuming installs a new Handler and starts a fresh poll before starting the
                // player again.
                durationHandler = new Handler();
                songComplete();
                mediaPlayer.start();
                remoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.notify_btn_pause_normal);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.notify_btn_pause_normal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Message message = new Message();
            message.arg1 = 100;
            SongPlayerActivity.refreshNotify.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationmanager.notify(10000, notification);
    }
}
