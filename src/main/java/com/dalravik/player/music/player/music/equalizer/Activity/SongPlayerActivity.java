/*
 * Runs the full-screen player for a play queue and its state lives outside this activity: the
 * MediaPlayer and song list are statics on MyNotificationService, and the current index is
 * MyUtils.songPosition. setSong is the hub: it loads the song at songPosition, shows its title,
 * artist, cover and a blurred background, then rebuilds or keeps the player and usually starts
 * playback with a once-a-second tick. The tick (setDurationTxt) saves the position to preferences,
 * moves the seek bar, re-attaches the completion listener and moves to the next song when the
 * track ends. The buttons, the queue dialog, deletion and the refreshNotify handler each update
 * songPosition or the queue and then call setSong. The Shuffle preference holds the play mode and
 * reorders the shared list in place, and bottom-sheet dialogs delete the file or add the song to
 * stored lists.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Fragment.AlbumsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.ArtistsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.ListsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.SongsFragment;
import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Utils.AdManager;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The NewApi suppression covers calls such as startForegroundService and setStatusBarColor, which
 * the code reaches only behind Build.VERSION checks.
 */
@SuppressLint({"SetTextI18n", "NewApi"})
public class SongPlayerActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    // These views are looked up once in onCreate. The listeners and setSong reach them through
    // these fields, so nothing may touch them before onCreate has run.
    ImageView backArrow, equalizerImage, backgroundImage, songImage, shuffleClick, preClick,
            playClick, nextClick, playListClick, favoriteClick, deleteClick, shareClick, appPlayListClick;
    // These views are public and static, so code outside this activity can reach the current
    // screen's views. Each new instance overwrites them in onCreate.
    public static TextView playTitle, playArtists, startDuration, endDuration;
    // Its max and progress are in milliseconds. setSong sets the max to the player's duration, and
    // the tick sets the progress to the current position.
    public static SeekBar seekBar;
    // Both are set by setSong from the queue entry at songPosition. Share, delete and the favorite
    // toggle read them, so they always describe the last song that setSong loaded.
    String songPath, songName;
    // One database helper for the whole screen. addPlayList also creates short-lived helpers of
    // its own to read list names and check them.
    MusicPlayerDatabase musicPlayerDatabase;
    // This handler is public and static so that outside code can post to this screen. A message
    // with arg1 100 only refreshes the play button; any other arg1 is treated as a queue index to
    // load.
    public static Handler refreshNotify;
    // Holds the database's favorite flag for the current song. setSong loads it and favoriteClick
    // flips it, so the icon and the database stay in step.
    boolean favorite;
    // The same object as this. It is kept so that anonymous listeners can pass the activity as a
    // Context without writing SongPlayerActivity.this.
    private Activity activity;

    // Drives the once-a-second tick. setSong clears it and replaces it at every song change, so a
    // tick from the previous song cannot run against the new one.
    private Handler durationHandler = new Handler();

    // Starts or refreshes the playback service, passing the current queue index along with it.
    // setSong calls this again whenever it starts playback.
    public void startNotification() {
        Intent notificationIntent = new Intent(this, MyNotificationService.class);
        // The index is read at call time, so callers must set songPosition before calling this.
        notificationIntent.putExtra("songPosition", MyUtils.songPosition);
        // From Android 8.0 on, a service started while the app may be in the background has to go
        // through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(notificationIntent);
        } else {
            startService(notificationIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_player);

        // On KitKat only, a translucent status bar is the only way to draw under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MyUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        // These flags let the layout extend under the status bar while keeping stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // On Lollipop and later, the translucent flag is cleared again and a transparent status
        // bar colour gives the same look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MyUtils.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The service shows the song at this position, so it is set before the service is started.
        MyUtils.songPosition = getIntent().getIntExtra("CurrentPosition", 0);
        // This is called before the views are found, so the service has already been asked to
        // start when setSong runs below.
        startNotification();

        // A banner ad is loaded into the adLayout container of this screen.
        AdManager.bannerAds(findViewById(R.id.adLayout));

        // The handler is created on the main thread, so its callback runs there and may touch
        // views directly.
        refreshNotify = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // A message can arrive after the screen has begun to close. This guard stops
                // setSong and icon changes from running on a finishing activity.
                if (!isFinishing()) {
                    // For example, arg1 100 swaps only the play or pause icon to match the player,
                    // while arg1 3 moves songPosition to 3 and loads that song.
                    if (message.arg1 == 100) {
                        if (MyNotificationService.mediaPlayer.isPlaying()) {
                            playClick.setImageResource(R.drawable.play_pause_normal);
                        } else {
                            playClick.setImageResource(R.drawable.play_play_normal);
                        }
                    } else {
                        MyUtils.songPosition = message.arg1;
                        setSong();
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well; it does
                // nothing here.
                return false;
            }
        });

        // This must be set before musicPlayerDatabase and before any listener or setSong call uses
        // it.
        activity = this;
        musicPlayerDatabase = new MusicPlayerDatabase(activity);
        backArrow = findViewById(R.id.backArrow);
        backgroundImage = findViewById(R.id.backgroundImage);
        equalizerImage = findViewById(R.id.equalizerImage);
        songImage = findViewById(R.id.songImage);
        shuffleClick = findViewById(R.id.shuffleClick);
        preClick = findViewById(R.id.preClick);
        playClick = findViewById(R.id.playClick);
        nextClick = findViewById(R.id.nextClick);
        playListClick = findViewById(R.id.playListClick);
        favoriteClick = findViewById(R.id.favoriteClick);
        deleteClick = findViewById(R.id.deleteClick);
        shareClick = findViewById(R.id.shareClick);
        appPlayListClick = findViewById(R.id.appPlayListClick);
        playTitle = findViewById(R.id.playTitle);
        playArtists = findViewById(R.id.playArtists);
        // Selection is what allows a TextView set to marquee to scroll text that is too long.
        playTitle.setSelected(true);
        playArtists.setSelected(true);
        startDuration = findViewById(R.id.startDuration);
        endDuration = findViewById(R.id.endDuration);
        seekBar = findViewById(R.id.seekBar);


        // setSong may replace the player, which would leave this listener on the old one. The tick
        // started by setSong calls auto_next_song again, so the current player gets a listener
        // within a second.
        auto_next_song();
        setSong();
        // This branch runs only when setSong left the player paused, for example when a saved song
        // is reopened at a saved position. Only then is the mode icon set here, and the queue is
        // shuffled for mode 2.
        if (!MyNotificationService.mediaPlayer.isPlaying()) {
            // Shuffle values: 1 is repeat one, 2 is shuffle, and anything else is repeat all in
            // title order.
            if (PrefManager.getValueInt(activity, "Shuffle") == 1) {
                shuffleClick.setImageResource(R.drawable.ic_mp_repeat_once_normal);
            } else if (PrefManager.getValueInt(activity, "Shuffle") == 2) {
                shuffleClick.setImageResource(R.drawable.ic_mp_shuffle_on_normal);
                // The paused song setSong loaded stays the current one; an empty queue has none
                // and has already closed the screen.
                Datamodel paused = isFinishing() ? null : MyNotificationService.playSongList.get(MyUtils.songPosition);
                Collections.shuffle(MyNotificationService.playSongList);
                // indexOf returns -1 when paused is null or cannot be found, and max turns that
                // into 0.
                MyUtils.songPosition = Math.max(MyNotificationService.playSongList.indexOf(paused), 0);
            } else {
                shuffleClick.setImageResource(R.drawable.ic_mp_repeat_all_normal);
            }
        }

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        equalizerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, EqualizerActivity.class));
            }
        });

        // Each tap moves to the next mode: 0 goes to 1 (repeat one, looping), 1 goes to 2
        // (shuffle), and 2 goes back to 0 (repeat all, sorted by title).
        shuffleClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is captured before the list is reordered, so its new index can be
                // found afterwards.
                Datamodel playing = MyNotificationService.playSongList.get(MyUtils.songPosition);
                if (PrefManager.getValueInt(activity, "Shuffle") == 1) {
                    // Leaving repeat one turns looping off, so the track ends normally and the
                    // completion listener can move on.
                    MyNotificationService.mediaPlayer.setLooping(false);
                    PrefManager.setValueInt(activity, "Shuffle", 2);
                    shuffleClick.setImageResource(R.drawable.ic_mp_shuffle_on_normal);
                    Snackbar.make(shuffleClick, "Shuffle on", Snackbar.LENGTH_SHORT).show();
                    Collections.shuffle(MyNotificationService.playSongList);
                } else if (PrefManager.getValueInt(activity, "Shuffle") == 2) {
                    MyNotificationService.mediaPlayer.setLooping(false);
                    PrefManager.setValueInt(activity, "Shuffle", 0);
                    shuffleClick.setImageResource(R.drawable.ic_mp_repeat_all_normal);
                    Snackbar.make(shuffleClick, "Repeat all song", Snackbar.LENGTH_SHORT).show();
                    // String.compareTo is case-sensitive, so a title starting with "Zed" sorts
                    // before one starting with "apple".
                    Collections.sort(MyNotificationService.playSongList, new Comparator<Datamodel>() {
                        public int compare(final Datamodel a, final Datamodel b) {
                            return a.getSongTitle().compareTo(b.getSongTitle());
                        }
                    });
                } else {
                    PrefManager.setValueInt(activity, "Shuffle", 1);
                    shuffleClick.setImageResource(R.drawable.ic_mp_repeat_once_normal);
                    Snackbar.make(shuffleClick, "Repeat current song", Snackbar.LENGTH_SHORT).show();
                    MyNotificationService.mediaPlayer.setLooping(true);
                }
                // After sorting or shuffling, songPosition follows the playing track to its new
                // place in the queue.
                MyUtils.songPosition = MyNotificationService.playSongList.indexOf(playing);
            }
        });

        preClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backward wrap: with 5 songs and position 0, the position is set to 5 and then
                // decremented to 4, the last song.
                if (MyUtils.songPosition == 0) {
                    MyUtils.songPosition = MyNotificationService.playSongList.size();
                }
                MyUtils.songPosition--;
                setSong();
                auto_next_song();
            }
        });

        playClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayPauseSong();
            }
        });

        nextClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward wrap: with 5 songs and position 4, the position is set to -1 and then
                // incremented to 0.
                if (MyNotificationService.playSongList.size() - 1 == MyUtils.songPosition) {
                    MyUtils.songPosition = -1;
                }
                MyUtils.songPosition++;
                setSong();
                auto_next_song();
            }
        });

        playListClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localPlayList();
            }
        });

        // The toggle always writes to the list named by MyUtils.favorite, and the database calls
        // follow the flag that was just changed.
        favoriteClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favorite) {
                    favorite = false;
                    favoriteClick.setImageResource(R.drawable.remove_favorite_black_normal);
                    // Removal is done by path. Adding stores the title, path, artist, album and
                    // album id read from the current queue entry.
                    musicPlayerDatabase.DeleteFavoriteListSong(songPath, MyUtils.favorite);
                    Snackbar.make(deleteClick, "Remove favorite list", Snackbar.LENGTH_SHORT).show();
                    MyUtils.myListRefresh = true;
                } else {
                    favorite = true;
                    favoriteClick.setImageResource(R.drawable.add_favorite_normal);
                    // All values except the name and path are read from the queue at songPosition,
                    // so songPosition must still point at the song shown on screen.
                    musicPlayerDatabase.addFavoriteListData(songName, songPath, MyNotificationService.playSongList.get(MyUtils.songPosition).getSongArtist(),
                            MyNotificationService.playSongList.get(MyUtils.songPosition).getSongAlbum(),
                            MyNotificationService.playSongList.get(MyUtils.songPosition).getAlbumId(), MyUtils.favorite);
                    Snackbar.make(deleteClick, "Added favorite list", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        deleteClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSong();
            }
        });

        shareClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The authority has to match a FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(activity, "com.dalravik.player.music.player.music.equalizer.provider", new File(songPath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share Song"));
            }
        });

        appPlayListClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPlayList();
            }
        });

        // Only the release of a drag seeks the player. Progress changes while dragging do nothing,
        // so the audio does not jump on every move.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Progress is in milliseconds because the max was set to the player's duration, so it
            // can be passed straight to seekTo.
            public void onStopTrackingTouch(SeekBar seekBar) {
                SongPlayerActivity.seekBar.setProgress(seekBar.getProgress());
                MyNotificationService.mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An interstitial ad is requested before the normal back handling closes the screen.
        AdManager.interstitialShow(1);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The tick and the completion listener would go on updating this dead screen; the
        // service's poll moves on at a song's end, and a new screen starts both again.
        durationHandler.removeCallbacksAndMessages(null);
        MyNotificationService.mediaPlayer.setOnCompletionListener(null);
        super.onDestroy();
    }

    // Loads the queue entry at songPosition and decides whether to resume it, keep it paused or
    // start it. It ends by saving this song's path, which the next call uses to tell "same song"
    // from "new song".
    private void setSong() {
        // An empty queue pauses playback, stops the tick and closes the screen. Callers such as
        // deleteSong rely on this when the last entry is removed.
        if (MyNotificationService.playSongList.size() == 0) {
            MyNotificationService.mediaPlayer.pause();
            durationHandler.removeCallbacksAndMessages(null);
            finish();
        } else {
            // The favorite flag is read for each load, so the heart icon always matches the song
            // being loaded.
            favorite = musicPlayerDatabase.getSingleDataFavorite(MyNotificationService.playSongList.get(MyUtils.songPosition).getSongPath());
            if (favorite) {
                favoriteClick.setImageResource(R.drawable.add_favorite_normal);
            } else {
                favoriteClick.setImageResource(R.drawable.remove_favorite_black_normal);
            }

            // Any pending tick is cancelled before the player may be replaced below. The new
            // Handler gives the next tick a fresh queue.
            durationHandler.removeCallbacksAndMessages(null);
            durationHandler = new Handler();
            playTitle.setText(MyNotificationService.playSongList.get(MyUtils.songPosition).getSongTitle());
            playArtists.setText(MyNotificationService.playSongList.get(MyUtils.songPosition).getSongArtist());
            // Each "###" in the stored path is replaced by an apostrophe, and the result is the
            // path used for the player, the share action and deletion.
            songPath = MyNotificationService.playSongList.get(MyUtils.songPosition).getSongPath().replaceAll("###", "'");
            songName = MyNotificationService.playSongList.get(MyUtils.songPosition).getSongTitle();

            // Loading the cover art never stops the song from loading. Every failure ends with the
            // default image shown and the rest of setSong still runs.
            try {
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                // The empty array stays in place if setDataSource throws. Decoding zero bytes
                // gives a null bitmap, which then falls through to the default image below.
                byte[] coverArt = {};
                Bitmap bitmap = null;
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                try {
                    Uri uri = FileProvider.getUriForFile(activity, "com.dalravik.player.music.player.music.equalizer.provider", new File(songPath));
                    // Metadata is read through the content URI built with the same FileProvider
                    // authority, using the application context.
                    metadataRetriever.setDataSource(getApplicationContext(), uri);
                    coverArt = metadataRetriever.getEmbeddedPicture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The retriever is released whether or not reading succeeded, because any
                // exception was already caught above.
                metadataRetriever.release();
                // getEmbeddedPicture returns null when the file has no embedded art, and then
                // decoding is skipped.
                if (coverArt != null) {
                    // decodeByteArray returns null for bytes it cannot decode, which the check
                    // below handles.
                    bitmap = BitmapFactory.decodeByteArray(coverArt, 0, coverArt.length, bfo);
                    if (!activity.isFinishing()) {
                        // With DiskCacheStrategy.NONE, Glide does not write this in-memory bitmap
                        // to its disk cache. Without the finishing check, Glide.with would throw
                        // on an activity that is being destroyed.
                        Glide.with(activity).load(bitmap)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.drawable.ic_default_image)).into(songImage);
                    }
                }

                // A decoded default bitmap is still passed to the blur, so the background shows a
                // blurred default image instead of staying unchanged.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_image);
                    if (!activity.isFinishing()) {
                        Glide.with(activity).load(R.drawable.ic_default_image)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.drawable.ic_default_image)).into(songImage);
                    }
                }
                blurRenderScript(bitmap);
            } catch (Exception e) {
                // If decoding or the blur throws, the cover falls back to the default image. Glide
                // is tied to the application context here.
                e.printStackTrace();
                if (!activity.isFinishing()) {
                    Glide.with(getApplicationContext()).load(R.drawable.ic_default_image)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(R.drawable.ic_default_image)).into(songImage);
                }
            }

            // The same song as last time: either resume the running player or restore a paused one
            // at its saved position.
            if (PrefManager.getValueStr(activity, "CurrentPlaySongPath").equals(songPath)) {
                // A player that is still playing is kept as it is, so reopening this screen
                // mid-song does not restart it.
                if (!MyNotificationService.mediaPlayer.isPlaying()) {
                    try {
                        MyNotificationService.mediaPlayer.stop();
                        MyNotificationService.mediaPlayer.release();
                        // A new player replaces the released one. The seek restores where the song
                        // was left, for example 42000 ms saved by the tick.
                        MyNotificationService.mediaPlayer = new MediaPlayer();
                        MyNotificationService.mediaPlayer.setDataSource(songPath);
                        MyNotificationService.mediaPlayer.prepare();
                        // The saved long is cast to int for seekTo, which takes milliseconds as an
                        // int.
                        MyNotificationService.mediaPlayer.seekTo((int) PrefManager.getValueLong(activity, "CurrentPlaySongDuration"));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The seek bar and start time are set at once so that a paused song shows its real
                // position without waiting for a tick.
                seekBar.setMax(MyNotificationService.mediaPlayer.getDuration());
                seekBar.setProgress(MyNotificationService.mediaPlayer.getCurrentPosition());
                startDuration.setText(MyUtils.formatDuration(MyNotificationService.mediaPlayer.getCurrentPosition()));
            } else {
                // A different song: the old player is released and a new one is prepared on the
                // new path. prepare blocks until the file is ready to play.
                try {
                    MyNotificationService.mediaPlayer.stop();
                    MyNotificationService.mediaPlayer.release();
                    MyNotificationService.mediaPlayer = new MediaPlayer();
                    MyNotificationService.mediaPlayer.setDataSource(songPath);
                    MyNotificationService.mediaPlayer.prepare();
                    seekBar.setMax(MyNotificationService.mediaPlayer.getDuration());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // If prepare failed, getDuration is read from the unprepared player.
            endDuration.setText(MyUtils.formatDuration(MyNotificationService.mediaPlayer.getDuration()));
            // A paused, saved position on the same song stays paused. For example, reopening at
            // 42000 ms shows the play icon and does not start. Every other case starts playback,
            // restarts the service and begins the tick.
            if ((int) PrefManager.getValueLong(activity, "CurrentPlaySongDuration") != 0 && !MyNotificationService.mediaPlayer.isPlaying()) {
                // The path is still the previous song's at this point, because it is saved only at
                // the end of setSong.
                if (PrefManager.getValueStr(activity, "CurrentPlaySongPath").equals(songPath)) {
                    playClick.setImageResource(R.drawable.play_play_normal);
                } else {
                    startNotification();
                    playClick.setImageResource(R.drawable.play_pause_normal);
                    MyNotificationService.mediaPlayer.start();
                    setDurationTxt();
                }
            } else {
                startNotification();
                playClick.setImageResource(R.drawable.play_pause_normal);
                MyNotificationService.mediaPlayer.start();
                setDurationTxt();
            }
            // From now on this song counts as the current one for the next setSong, for the queue
            // dialog's marker and for the service.
            PrefManager.setValueStr(activity, "CurrentPlaySongPath", songPath);
            // arg1 200 is posted to SongsFragment after every song load; the delete path posts 100
            // instead.
            Message msg = new Message();
            msg.arg1 = 200;
            SongsFragment.handlerRefresh.sendMessage(msg);
        }
    }

    // Attaches a completion listener to whatever player is current. It must run again after each
    // player replacement, which the tick does every second.
    private void auto_next_song() {
        // Each song gets a new player, so repeat-one's looping is set again on whichever is current.
        MyNotificationService.mediaPlayer.setLooping(PrefManager.getValueInt(activity, "Shuffle") == 1);
        MyNotificationService.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Same forward wrap as the next button, applied when a track ends on its own. On
                // the wrap the saved position is cleared, as the tick does, so a one-song queue
                // plays again from its start.
                if (MyNotificationService.playSongList.size() - 1 == MyUtils.songPosition) {
                    MyUtils.songPosition = -1;
                    PrefManager.setValueLong(activity, "CurrentPlaySongDuration", 0);
                }
                MyUtils.songPosition++;
                setSong();
                // The listener is set on the player that setSong just created, so it applies only
                // to that player.
                MyNotificationService.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        MyNotificationService.mediaPlayer.setOnCompletionListener(SongPlayerActivity.this);
                        MyNotificationService.mediaPlayer.start();
                    }
                });

            }
        });
    }

    // Toggles between playing and paused. While paused, the notification is removed and no tick
    // runs, so the saved position stays at the last tick's value.
    private void PlayPauseSong() {
        if (MyNotificationService.mediaPlayer.isPlaying()) {
            MyNotificationService.mediaPlayer.pause();
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // 10000 is the id of the notification that is cancelled on pause.
            notificationManager.cancel(10000);
            playClick.setImageResource(R.drawable.play_play_normal);
            durationHandler.removeCallbacksAndMessages(null);
        } else {
            // Resuming restarts the service and the tick. The tick saves the position again at
            // once.
            MyNotificationService.mediaPlayer.start();
            startNotification();
            playClick.setImageResource(R.drawable.play_pause_normal);
            setDurationTxt();
        }
    }

    // One tick saves the position to preferences, so setSong can restore it later, updates the
    // time label and seek bar, and re-attaches the completion listener. It then either moves on at
    // the end of the track or schedules itself again.
    private void setDurationTxt() {
        // The saved position is what setSong seeks to when the same song is reopened while paused.
        PrefManager.setValueLong(activity, "CurrentPlaySongDuration", MyNotificationService.mediaPlayer.getCurrentPosition());
        startDuration.setText(MyUtils.formatDuration(MyNotificationService.mediaPlayer.getCurrentPosition()));
        seekBar.setProgress(MyNotificationService.mediaPlayer.getCurrentPosition());
        // This is called on every tick because setSong may have swapped in a new player that has
        // no listener yet.
        auto_next_song();
        // End of track found by polling, in case no completion callback moved playback on first.
        if (MyNotificationService.mediaPlayer.getCurrentPosition() >= MyNotificationService.mediaPlayer.getDuration()) {
            // Repeat one keeps songPosition, so setSong reloads the same index from 0. Otherwise
            // the last index wraps to 0 with a reset position; for example, with 3 songs, position
            // 2 becomes 0. Any other index is incremented.
            if (PrefManager.getValueInt(getApplicationContext(), "Shuffle") == 1) {
                PrefManager.setValueLong(getApplicationContext(), "CurrentPlaySongDuration", 0);
            } else {
                if (MyNotificationService.playSongList.size() - 1 == MyUtils.songPosition) {
                    MyUtils.songPosition = 0;
                    PrefManager.setValueLong(getApplicationContext(), "CurrentPlaySongDuration", 0);
                } else {
                    MyUtils.songPosition++;
                }
            }
            setSong();
            // setSong starts a new tick when it plays the song it loads.
            return;
        }
        // Reschedules itself every 1000 ms. The chain only stops through
        // removeCallbacksAndMessages on durationHandler, which happens on pause, on song change,
        // on an empty list and on destroy.
        durationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDurationTxt();
            }
        }, 1000);
    }

    // Empty. When this activity is the completion listener, the end of the track is left to the
    // tick, which checks the position itself and re-attaches auto_next_song's listener each
    // second.
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    // Shows a confirm sheet. On success it deletes the file, tells the list screens to refresh,
    // removes the entry from the queue and loads whatever now sits at songPosition.
    public void deleteSong() {
        final BottomSheetDialog deleteDialog = new BottomSheetDialog(activity);
        deleteDialog.setContentView(R.layout.dialog_delete);
        TextView deleteSongName = deleteDialog.findViewById(R.id.deleteSongName);
        TextView deleteConfirm = deleteDialog.findViewById(R.id.deleteConfirm);
        TextView deleteCancel = deleteDialog.findViewById(R.id.deleteCancel);
        deleteSongName.setText("Are you sure you want to delete '" + songName + "' ?");
        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // MyUtils.deleteSong reports success as a boolean. Only on true are the queue and
                // the refresh flags changed.
                if (MyUtils.deleteSong(activity, new File(songPath))) {
                    // arg1 100 carries the deleted path in obj so that SongsFragment can act on
                    // that path.
                    Message msg = new Message();
                    msg.arg1 = 100;
                    msg.obj = songPath;
                    SongsFragment.handlerRefresh.sendMessage(msg);
                    Snackbar.make(deleteClick, "Delete Successfully..!", Snackbar.LENGTH_SHORT).show();
                    MyUtils.myListRefresh = true;
                    ListsFragment.myListRefresh = true;
                    AlbumsFragment.myListRefresh = true;
                    SongsFragment.myListRefresh = true;
                    ArtistsFragment.myListRefresh = true;
                    // remove(int) removes by index here, so songPosition must still point at the
                    // song that was deleted.
                    MyNotificationService.playSongList.remove(MyUtils.songPosition);
                    // Deleting the last entry wraps to the start. For example, 4 songs at position
                    // 3 leave 3 songs, and the position becomes 0. Emptying the queue also gives
                    // position 0, and setSong then closes the screen.
                    if (MyNotificationService.playSongList.size() == MyUtils.songPosition) {
                        MyUtils.songPosition = 0;
                    }
                    setSong();
                } else {
                    Snackbar.make(deleteClick, "Delete Failed, Please try again..!", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        deleteDialog.show();
    }

    // Lists the shared queue in a bottom sheet. Tapping a row jumps playback to that index through
    // setSong.
    private void localPlayList() {
        final BottomSheetDialog localDialog = new BottomSheetDialog(activity);
        localDialog.setContentView(R.layout.dialog_local_playlist);
        TextView totSonglist = localDialog.findViewById(R.id.totSonglist);
        TextView closeTxt = localDialog.findViewById(R.id.closeTxt);
        // The count is read once when the sheet opens.
        totSonglist.setText(MyNotificationService.playSongList.size() + " songs");
        RecyclerView localRecyclerView = localDialog.findViewById(R.id.localRecyclerView);
        localRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        LocalPlayListAdapter adapter = new LocalPlayListAdapter(localDialog);
        localRecyclerView.setAdapter(adapter);
        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localDialog.dismiss();
            }
        });
        localDialog.show();
    }

    // Binds rows straight from MyNotificationService.playSongList, so the rows follow the shared
    // queue's order, including any shuffle.
    private class LocalPlayListAdapter extends RecyclerView.Adapter<LocalPlayListAdapter.SubAdapter> {
        /**
         * The sheet is kept so that a row tap can close it before the song is loaded.
         */
        BottomSheetDialog localDialog;
        private RelativeLayout songListLayout;
        private LinearLayout lineLayout;
        private TextView songNameTxt, artistNameTxt;
        private ImageView currentSongImage;


        LocalPlayListAdapter(BottomSheetDialog localDialog) {
            this.localDialog = localDialog;
        }

        @NonNull
        @Override
        public SubAdapter onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_songlist, null);
            return new SubAdapter(itemView);
        }

        /**
         * The view lookups are adapter fields that each bind overwrites. Each posted runnable
         * assigns and uses them in one go on the main thread, so one row's lookups are not mixed
         * with another's.
         */
        @Override
        public void onBindViewHolder(@NonNull final SubAdapter subAdapter, final int pos) {
            // The row is filled in a later main-thread pass, not during the bind itself.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    songListLayout = subAdapter.itemView.findViewById(R.id.songListLayout);
                    lineLayout = subAdapter.itemView.findViewById(R.id.lineLayout);
                    songNameTxt = subAdapter.itemView.findViewById(R.id.songNameTxt);
                    artistNameTxt = subAdapter.itemView.findViewById(R.id.artistNameTxt);
                    currentSongImage = subAdapter.itemView.findViewById(R.id.currentSongImage);
                    // The "now playing" marker compares with the saved path that setSong last
                    // wrote, not with songPosition.
                    if (PrefManager.getValueStr(activity, "CurrentPlaySongPath").equals(MyNotificationService.playSongList.get(pos).getSongPath())) {
                        currentSongImage.setVisibility(View.VISIBLE);
                    } else {
                        currentSongImage.setVisibility(View.GONE);
                    }

                    // The divider is hidden for the first row and shown for every other, as rows
                    // are reused.
                    if (pos == 0) {
                        lineLayout.setVisibility(View.GONE);
                    } else {
                        lineLayout.setVisibility(View.VISIBLE);
                    }

                    songNameTxt.setText(MyNotificationService.playSongList.get(pos).getSongTitle());
                    artistNameTxt.setText(MyNotificationService.playSongList.get(pos).getSongArtist());
                    // pos is captured at bind time, so a tap loads the index that the row showed
                    // when it was bound.
                    songListLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyUtils.songPosition = pos;
                            localDialog.dismiss();
                            setSong();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return MyNotificationService.playSongList.size();
        }

        class SubAdapter extends RecyclerView.ViewHolder {
            SubAdapter(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    // Offers three targets for the current song: an existing list from the database, a new list
    // created by name, or the list named by MyUtils.favorite.
    private void addPlayList() {
        final BottomSheetDialog addPlayListDialog = new BottomSheetDialog(activity);
        addPlayListDialog.setContentView(R.layout.dialog_add_playlist);
        RecyclerView myListRecyclerView = addPlayListDialog.findViewById(R.id.myListRecyclerView);
        myListRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // This is a one-off read of list entries when the sheet opens. Each entry holds a name and
        // a count, split later by MyUtils.LAST_COMMA.
        final ArrayList<String> myPlayListFolder = new MusicPlayerDatabase(activity).getMyListRecycler();
        // With no stored lists, no adapter is set, so the recycler stays empty and only the create
        // and favorite actions are offered.
        if (myPlayListFolder.size() > 0) {
            AddPlayListAdapter adapter = new AddPlayListAdapter(SongPlayerActivity.this, myPlayListFolder, addPlayListDialog);
            myListRecyclerView.setAdapter(adapter);
        }
        addPlayListDialog.findViewById(R.id.createPlayListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlayListDialog.dismiss();
                final Dialog createDialog = new Dialog(activity);
                createDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                createDialog.setContentView(R.layout.dialog_create_playlist);
                final EditText myListEditTxt = createDialog.findViewById(R.id.myListEditTxt);
                TextView createConfirm = createDialog.findViewById(R.id.createConfirm);
                TextView createCancel = createDialog.findViewById(R.id.createCancel);
                // The suggested name counts the existing lists: with 2 lists it offers "My song
                // list 3".
                myListEditTxt.setText("My song list " + (myPlayListFolder.size() + 1));
                myListEditTxt.setSelection(myListEditTxt.length());
                createCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDialog.dismiss();
                    }
                });
                createConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty or all-space name is refused with a toast. A name that is
                        // already in use is refused by isListNameFree.
                        if (myListEditTxt.getText().toString().trim().length() > 0) {
                            if (new MusicPlayerDatabase(activity).isListNameFree(myListEditTxt.getText().toString())) {
                                createDialog.dismiss();
                                // A row with empty fields and album id 0 is stored under the new
                                // name first, and then the current song is added to it.
                                musicPlayerDatabase.addFavoriteListData("", "", "", "", 0, myListEditTxt.getText().toString());
                                musicPlayerDatabase.addFavoriteListData(MyNotificationService.playSongList.get(MyUtils.songPosition).getSongTitle(),
                                        MyNotificationService.playSongList.get(MyUtils.songPosition).getSongPath(),
                                        MyNotificationService.playSongList.get(MyUtils.songPosition).getSongArtist(),
                                        MyNotificationService.playSongList.get(MyUtils.songPosition).getSongAlbum(),
                                        MyNotificationService.playSongList.get(MyUtils.songPosition).getAlbumId(),
                                        myListEditTxt.getText().toString());
                                Snackbar.make(backArrow, "Added Successfully", Snackbar.LENGTH_SHORT).show();
                                ListsFragment.myListRefresh = true;
                            } else {
                                Toast.makeText(activity, "Already exits in my list", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "Enter name", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                createDialog.show();
            }
        });

        // Adds the current song to the MyUtils.favorite list. Unlike the heart button, it does not
        // update the favorite flag or icon.
        addPlayListDialog.findViewById(R.id.favoriteListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicPlayerDatabase.addFavoriteListData(MyNotificationService.playSongList.get(MyUtils.songPosition).getSongTitle(),
                        MyNotificationService.playSongList.get(MyUtils.songPosition).getSongPath(),
                        MyNotificationService.playSongList.get(MyUtils.songPosition).getSongArtist(),
                        MyNotificationService.playSongList.get(MyUtils.songPosition).getSongAlbum(),
                        MyNotificationService.playSongList.get(MyUtils.songPosition).getAlbumId(), MyUtils.favorite);
                Snackbar.make(backArrow, "Added Successfully", Snackbar.LENGTH_SHORT).show();
                ListsFragment.myListRefresh = true;
                addPlayListDialog.dismiss();
            }
        });

        addPlayListDialog.findViewById(R.id.closeTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlayListDialog.dismiss();
            }
        });
        addPlayListDialog.show();
    }

    // Shows each stored list name with its song count. Tapping a row adds the current song to that
    // list and closes the sheet.
    public class AddPlayListAdapter extends RecyclerView.Adapter<AddPlayListAdapter.SubAdapter> {
        BottomSheetDialog addPlayListDialog;
        /**
         * This field shadows the outer activity field. Rows are inflated with the activity passed
         * in, which addPlayList sets to this screen.
         */
        private Activity activity;
        private ArrayList<String> arrayList;
        private RelativeLayout MyPlayListClick;
        private TextView myPlayListTxt, totMylistSong;

        public AddPlayListAdapter(Activity activity, ArrayList<String> arrayList, BottomSheetDialog addPlayListDialog) {
            this.activity = activity;
            this.arrayList = arrayList;
            this.addPlayListDialog = addPlayListDialog;

        }

        @NonNull
        @Override
        public SubAdapter onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_myplay_list, null);
            return new SubAdapter(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final SubAdapter subAdapter, final int i) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    MyPlayListClick = subAdapter.itemView.findViewById(R.id.MyPlayListClick);
                    myPlayListTxt = subAdapter.itemView.findViewById(R.id.myPlayListTxt);
                    totMylistSong = subAdapter.itemView.findViewById(R.id.totMylistSong);
                    // Index 0 is the list name and index 1 is its song count; each entry must
                    // contain the separator, or reading index 1 throws.
                    String[] splitTxt = arrayList.get(i).split(MyUtils.LAST_COMMA);
                    myPlayListTxt.setText(splitTxt[0]);
                    // The count is used as text: "1" gives "1 Song", and "4" gives "4 Songs".
                    if (splitTxt[1].equals("1")) {
                        totMylistSong.setText(splitTxt[1] + " Song");
                    } else {
                        totMylistSong.setText(splitTxt[1] + " Songs");
                    }

                    // The list name is split again from arrayList when the row is tapped. The song
                    // is the one at songPosition at tap time.
                    MyPlayListClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            musicPlayerDatabase.addFavoriteListData(MyNotificationService.playSongList.get(MyUtils.songPosition).getSongTitle(),
                                    MyNotificationService.playSongList.get(MyUtils.songPosition).getSongPath(),
                                    MyNotificationService.playSongList.get(MyUtils.songPosition).getSongArtist(),
                                    MyNotificationService.playSongList.get(MyUtils.songPosition).getSongAlbum(),
                                    MyNotificationService.playSongList.get(MyUtils.songPosition).getAlbumId(), arrayList.get(i).split(MyUtils.LAST_COMMA)[0]);
                            Snackbar.make(backArrow, "Added Successfully", Snackbar.LENGTH_SHORT).show();
                            ListsFragment.myListRefresh = true;
                            addPlayListDialog.dismiss();
                        }
                    });
                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class SubAdapter extends RecyclerView.ViewHolder {
            SubAdapter(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    // Blurs the cover into the background. Any failure, or an Android version that is too old,
    // falls back to the default image.
    @SuppressLint("NewApi")
    private void blurRenderScript(Bitmap smallBitmap) {
        try {
            // Only versions above KitKat take the RenderScript path. Older versions get the
            // default image without blur.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                int[] inPixels = new int[smallBitmap.getWidth() * smallBitmap.getHeight()];
                smallBitmap.getPixels(inPixels, 0, smallBitmap.getWidth(), 0, 0, smallBitmap.getWidth(), smallBitmap.getHeight());

                // The pixels are copied into an ARGB_8888 bitmap so that the allocation matches
                // the U8_4 element that the blur intrinsic is created with.
                Bitmap b2 = Bitmap.createBitmap(smallBitmap.getWidth(), smallBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                b2.setPixels(inPixels, 0, smallBitmap.getWidth(), 0, 0, b2.getWidth(), b2.getHeight());
                Bitmap outBitmap = Bitmap.createBitmap(b2.getWidth(), b2.getHeight(), Bitmap.Config.ARGB_8888);
                // A RenderScript context is created for each call and destroyed after the copy
                // back, so no context outlives one blur.
                RenderScript rs = RenderScript.create(this);

                Allocation tmpIn = Allocation.createFromBitmap(rs, b2);
                Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                theIntrinsic.setInput(tmpIn);
                // ScriptIntrinsicBlur accepts radii above 0 up to 25, so this is the strongest
                // blur it allows.
                theIntrinsic.setRadius(25f);
                theIntrinsic.forEach(tmpOut);
                tmpOut.copyTo(outBitmap);

                // outBitmap already holds the result from copyTo, so destroying the context does
                // not affect what is shown.
                rs.destroy();
                backgroundImage.setImageBitmap(outBitmap);
            } else {
                backgroundImage.setImageResource(R.drawable.ic_default_image);
            }
        } catch (Exception e) {
            // Any failure, such as an empty bitmap or a RenderScript error, leaves the default
            // image as the background.
            e.printStackTrace();
            backgroundImage.setImageResource(R.drawable.ic_default_image);
        }
    }
}
