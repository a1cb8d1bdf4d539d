/*
 * Holds app-wide static state and helpers. The state is the favorites list name that
 * MusicPlayerDatabase queries match on, a refresh flag and a song position that callers read and
 * write, and intent action strings. The helpers set window flags, format times, delete songs and
 * show a rating dialog. deleteSong ties together the file system, the media store and both
 * database tables, so a removed song is cleared from all of them.
 */
package com.dalravik.player.music.player.music.equalizer.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalravik.player.music.player.music.equalizer.R;

import java.io.File;

public class MyUtils {
    public static boolean myListRefresh = false;
    /**
     * Name of the built-in list in the favorites table; database queries match or exclude rows by
     * it, so changing it hides rows saved under the old name.
     */
    public static String favorite = "favorite";
    public static int songPosition = 0;
    public static final String ACTION_PLAY = "volume_booster_play";
    public static final String ACTION_PAUSE = "volume_booster_pause";
    public static final String ACTION_NEXT = "volume_booster_next";
    public static final String ACTION_PRE = "volume_booster_pre";
    public static final String ACTION_CLOSE_NOTIFICATION = "volum_booster_close_noti";
    /**
     * Splits a "name,count" list or folder entry at its last comma only, so a name or path that
     * holds commas stays whole.
     */
    public static final String LAST_COMMA = ",(?=[^,]*$)";

    /**
     * OR sets the given bits and AND with the inverse clears them, and all other flags keep their
     * values. Writing the params back with setAttributes is what applies the change.
     */
    public static void setWindowFlag(final Activity activity, final int bits, boolean on) {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();

        if (on) {
            layoutParams.flags |= bits;
        } else {
            layoutParams.flags &= ~bits;
        }
        window.setAttributes(layoutParams);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and shows hours only when they are
     * nonzero. For 3,725,000 ms that gives hrs 1, min 2, sec 5, so 01:02:05; 65,000 ms gives
     * 01:05. Ten or more hours are not padded, so 36,000,000 ms gives 10:00:00.
     */
    public static String formatDuration(long totalduration) {
        int hrs = (int) (totalduration / (1000 * 60 * 60));
        int min = (int) (totalduration % (1000 * 60 * 60) / (1000 * 60));
        int sec = (int) ((totalduration % (1000 * 60 * 60) % (1000 * 60) / 1000));

        String duration = "";
        if (hrs < 10 && hrs != 0)
            duration += "0" + hrs + ":";
        else if (hrs >= 10) duration += hrs + ":";
        if (min < 10) duration += "0" + min;
        else duration += min;
        duration += ":";
        if (sec < 10) duration += "0" + sec;
        else duration += sec;

        return duration;
    }

    /**
     * The now-playing button shows only once a song has been played and stored as current.
     */
    public static int nowPlayingVisibility(Context context) {
        return PrefManager.getValueStr(context, "CurrentPlaySongPath").equals("") ? View.GONE : View.VISIBLE;
    }

    /**
     * Returns only the result of file.delete. The media store and database rows are removed even
     * when the file delete fails, and media store errors are ignored.
     */
    public static boolean deleteSong(Activity context, File file) {
        boolean deleted = file.delete();
        try {
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
        }
        MusicPlayerDatabase database = new MusicPlayerDatabase(context);
        database.DeletePlayListSong(file.toString());

        // this list name removes the song from every list
        MusicPlayerDatabase favoriteDatabase = new MusicPlayerDatabase(context);
        favoriteDatabase.DeleteFavoriteListSong(file.toString(), "com.dalravik.player.music.player.music.equalizer");
        return deleted;
    }

    /**
     * No thanks closes the dialog and finishes the activity. Rate us cancels the dialog, leaves
     * the activity open and views the app's Google Play page by package name.
     */
    public static void displayRatingDialogue(final Activity context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView option = dialog.findViewById(R.id.no_thanks);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();
            }
        });
        option = dialog.findViewById(R.id.rate_us);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(link));
                context.startActivity(in);
            }
        });
        dialog.show();
    }
}
