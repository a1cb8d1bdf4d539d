/*
 * Keeps songs in a SQLite database with two tables. The playlist table gets each path at most once
 * through addPlayListData. The favorites table holds many named lists, and the same path may
 * appear once in each list. Paths are stored with every single quote replaced by ###, so each
 * method that matches by path first runs replaceString, and NotFoundFileDeleteData swaps ### back
 * before asking the file system. A favorites row with an empty path stands for a list itself
 * rather than a song: list reads skip it, name checks look for it, and list counts subtract it.
 * The name MyUtils.deleteSong passes to DeleteFavoriteListSong removes a path from every list.
 */
package com.dalravik.player.music.player.music.equalizer.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalravik.player.music.player.music.equalizer.Model.Datamodel;

import java.io.File;
import java.util.ArrayList;

public class MusicPlayerDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop both tables, losing every stored song and list.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ID = "KEY_ID";
    private static final String KEY_SONG_TITLE = "KEY_SONG_TITLE";
    private static final String KEY_SONG_PATH = "KEY_SONG_PATH";
    private static final String KEY_SONG_ARTISTS = "KEY_SONG_ARTISTS";
    private static final String KEY_SONG_ALBUM = "KEY_SONG_ALBUM";
    private static final String KEY_SONG_ALBUMID = "KEY_SONG_ALBUMID";

    private static final String KEY_FAVORITE_ID = "KEY_FAVORITE_ID";
    private static final String KEY_FAVORITE_TITLE = "KEY_FAVORITE_TITLE";
    private static final String KEY_FAVORITE_PATH = "KEY_FAVORITE_PATH";
    private static final String KEY_FAVORITE_ARTISTS = "KEY_FAVORITE_ARTISTS";
    private static final String KEY_FAVORITE_ALBUM = "KEY_FAVORITE_ALBUM";
    private static final String KEY_FAVORITE_ALBUMID = "KEY_FAVORITE_ALBUMID";
    /**
     * List name of a favorites row; the built-in favorites list and each user list share the table
     * and differ only in this column.
     */
    private static final String KEY_FAVORITE_MYLISTNAME = "KEY_FAVORITE_MYLISTNAME";

    private static final String TABLE_SUMMARY_PLAYLIST = "TABLE_SUMMARY_PLAYLIST";
    private static final String TABLE_SUMMARY_FAVORITELIST = "TABLE_SUMMARY_FAVORITELIST";
    private static final String DATABASE_NAME = "Music_Player";

    public MusicPlayerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Album id is declared INTEGER and read back with getInt, while the other song fields are
        // TEXT.
        String CREATE_PLAYLIST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SUMMARY_PLAYLIST + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_SONG_TITLE + " TEXT," + KEY_SONG_PATH + " TEXT," + KEY_SONG_ARTISTS + " TEXT," + KEY_SONG_ALBUM + " TEXT" + "," + KEY_SONG_ALBUMID + " INTEGER " + ")";
        db.execSQL(CREATE_PLAYLIST_TABLE);
        String CREATE_FAVORITE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SUMMARY_FAVORITELIST + "(" + KEY_FAVORITE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_FAVORITE_TITLE + " TEXT," + KEY_FAVORITE_PATH + " TEXT," + KEY_FAVORITE_ARTISTS + " TEXT," + KEY_FAVORITE_ALBUM + " TEXT," + KEY_FAVORITE_MYLISTNAME + " TEXT" + "," + KEY_FAVORITE_ALBUMID + " INTEGER " + ")";
        db.execSQL(CREATE_FAVORITE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops rather than migrates, then rebuilds the empty schema through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUMMARY_PLAYLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUMMARY_FAVORITELIST);
        onCreate(db);
    }

    public void addPlayListData(String title, String path, String artists, String album, int albumId) {
        // Encoded first, so the duplicate check and the stored value both use the ### form.
        String replacePath = replaceString(path);
        String selectQuery = "SELECT * FROM " + TABLE_SUMMARY_PLAYLIST + " WHERE " + KEY_SONG_PATH + " = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{replacePath});
        // Inserts only when no row has this path, so adding the same song again keeps the first
        // row's title and album.
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_SONG_TITLE, title);
            values.put(KEY_SONG_PATH, replacePath);
            values.put(KEY_SONG_ARTISTS, artists);
            values.put(KEY_SONG_ALBUM, album);
            values.put(KEY_SONG_ALBUMID, albumId);
            db.insert(TABLE_SUMMARY_PLAYLIST, null, values);
            db.close();
        }
        cursor.close();
    }

    public ArrayList<Datamodel> getPlayListData() {
        ArrayList<Datamodel> songList = new ArrayList<Datamodel>();
        // Returns every playlist row sorted by title, with paths still in the ### form; an empty
        // table gives an empty list.
        String selectQuery = "SELECT * FROM " + TABLE_SUMMARY_PLAYLIST + " ORDER BY " + KEY_SONG_TITLE + " ASC";
        SQLiteDatabase db = getWritableDatabase();
        Datamodel datamodel;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                datamodel = new Datamodel();
                datamodel.setPrimaryId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                datamodel.setSongTitle(cursor.getString(cursor.getColumnIndex(KEY_SONG_TITLE)));
                datamodel.setSongPath(cursor.getString(cursor.getColumnIndex(KEY_SONG_PATH)));
                datamodel.setSongArtist(cursor.getString(cursor.getColumnIndex(KEY_SONG_ARTISTS)));
                datamodel.setSongAlbum(cursor.getString(cursor.getColumnIndex(KEY_SONG_ALBUM)));
                datamodel.setAlbumId(cursor.getInt(cursor.getColumnIndex(KEY_SONG_ALBUMID)));

                songList.add(datamodel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return songList;
    }

    public void DeletePlayListSong(String strSongPath) {
        String replacePath = replaceString(strSongPath);
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row whose stored path equals the encoded path, or none if it is absent.
        db.execSQL("delete from " + TABLE_SUMMARY_PLAYLIST + " where " + KEY_SONG_PATH + "=?", new Object[]{replacePath});
    }

    public void addFavoriteListData(String title, String path, String artists, String album, int albumId, String myListName) {
        String replacePath = replaceString(path);
        // A duplicate means the same path in the same list, so one song can sit in several lists.
        String selectQuery = "SELECT * FROM " + TABLE_SUMMARY_FAVORITELIST + " WHERE " + KEY_FAVORITE_PATH + " = ? AND " + KEY_FAVORITE_MYLISTNAME + " = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{replacePath, String.valueOf(myListName)});
        if (cursor.getCount() == 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_FAVORITE_TITLE, title);
            values.put(KEY_FAVORITE_PATH, replacePath);
            values.put(KEY_FAVORITE_ARTISTS, artists);
            values.put(KEY_FAVORITE_ALBUM, album);
            values.put(KEY_FAVORITE_ALBUMID, albumId);
            values.put(KEY_FAVORITE_MYLISTNAME, myListName);
            db.insert(TABLE_SUMMARY_FAVORITELIST, null, values);
            db.close();
        }
        cursor.close();
    }

    public ArrayList<Datamodel> getFavoriteListData(String myListName) {
        ArrayList<Datamodel> songList = new ArrayList<Datamodel>();
        // The path != '' test drops the list's own empty-path row, so only songs come back, sorted
        // by title.
        String selectQuery = "SELECT * FROM " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_MYLISTNAME + "=?" + " AND " + KEY_FAVORITE_PATH + "!=''" + " ORDER BY " + KEY_FAVORITE_TITLE + " ASC";
        SQLiteDatabase db = getWritableDatabase();
        Datamodel datamodel;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(myListName)});
        if (cursor.moveToFirst()) {
            do {
                datamodel = new Datamodel();
                datamodel.setPrimaryId(cursor.getInt(cursor.getColumnIndex(KEY_FAVORITE_ID)));
                datamodel.setSongTitle(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_TITLE)));
                datamodel.setSongPath(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_PATH)));
                datamodel.setSongArtist(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_ARTISTS)));
                datamodel.setSongAlbum(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_ALBUM)));
                datamodel.setAlbumId(cursor.getInt(cursor.getColumnIndex(KEY_FAVORITE_ALBUMID)));
                datamodel.setMyPlayListTitle(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_MYLISTNAME)));

                songList.add(datamodel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return songList;
    }

    private String replaceString(String path) {
        // replaceAll takes a regex, but a lone quote has no special meaning, so every quote
        // becomes ###; for example, /music/it's.mp3 becomes /music/it###s.mp3.
        return path.replaceAll("'", "###");
    }

    public boolean getSingleDataFavorite(String favoritePath) {
        String replacePath = replaceString(favoritePath);
        String selectQuery = "SELECT * FROM " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_PATH + "=?" + " AND " + KEY_FAVORITE_MYLISTNAME + "=?";
        SQLiteDatabase db = getWritableDatabase();
        // Checks only the list named by MyUtils.favorite, not user lists.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{replacePath, String.valueOf(MyUtils.favorite)});
        boolean favorite = cursor.getCount() != 0;
        cursor.close();
        return favorite;
    }

    public int getCountFavorite(String favorite) {
        // Counts every row of the list, including its empty-path list row if it has one.
        String selectQuery = "SELECT * FROM " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_MYLISTNAME + "=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(favorite)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void DeleteFavoriteListSong(String strSongPath, String myListName) {
        String replacePath = replaceString(strSongPath);
        SQLiteDatabase db = this.getWritableDatabase();
        // This name is treated as all lists, and the path is deleted from every list. Any other
        // name deletes the path only from that list.
        if (myListName.equals("com.dalravik.player.music.player.music.equalizer")) {
            db.execSQL("delete from " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_PATH + "=?", new Object[]{replacePath});
        } else {
            db.execSQL("delete from " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_PATH + "=?" + " AND " + KEY_FAVORITE_MYLISTNAME + "=?", new Object[]{replacePath, myListName});
        }
    }

    public ArrayList<String> getMyListRecycler() {
        ArrayList<String> myLists = new ArrayList<String>();
        // Groups every list except favorites and subtracts one from each count for the list's
        // empty-path row; a list with that row and 3 songs gives name,3. Entries are joined by a
        // comma that MyUtils.LAST_COMMA splits at the last comma.
        String selectQuery = "SELECT " + KEY_FAVORITE_MYLISTNAME + ",count(*) as count FROM " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_MYLISTNAME + "!=?" + " GROUP BY " + KEY_FAVORITE_MYLISTNAME;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(MyUtils.favorite)});
        if (cursor.moveToFirst()) {
            do {
                myLists.add(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_MYLISTNAME)) + "," + (cursor.getInt(cursor.getColumnIndex("count"))-1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return myLists;
    }

    public boolean isListNameFree(String myListName) {
        // A name is taken only when its empty-path list row exists; songs stored under that name
        // alone do not block it.
        String selectQuery = "SELECT " + KEY_FAVORITE_MYLISTNAME + " FROM " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_MYLISTNAME + "=?" + " AND " + KEY_FAVORITE_PATH + "=''";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(myListName)});
        boolean free = cursor.getCount() == 0;
        cursor.close();
        return free;
    }

    public boolean UpdateMyListData(String newName, String oldName) {
        String selectQuery = "SELECT " + KEY_FAVORITE_MYLISTNAME + " FROM " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_MYLISTNAME + "=?" + " AND " + KEY_FAVORITE_PATH + "=''";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(newName)});
        int count = cursor.getCount();
        cursor.close();
        // Renames every row of oldName, songs and list row alike, but only when newName has no
        // list row. Renaming a list to its own name finds its row and returns false.
        if (count == 0) {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("UPDATE " + TABLE_SUMMARY_FAVORITELIST + " set " + KEY_FAVORITE_MYLISTNAME + "=?" + " where " + KEY_FAVORITE_MYLISTNAME + "=?", new Object[]{String.valueOf(newName), String.valueOf(oldName)});
            return true;
        } else {
            return false;
        }
    }

    public void DeleteMyListFolder(String myListName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the list row together with all the songs in the list.
        db.execSQL("delete from " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_MYLISTNAME + "=?", new Object[]{String.valueOf(myListName)});
    }

    public void NotFoundFileDeleteData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_SUMMARY_PLAYLIST;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(KEY_SONG_PATH));
                // Decodes ### back to quotes for the file check, but deletes by the stored encoded
                // path, which is the form the rows hold.
                File file = new File(path.replace("###", "'"));
                if (!file.exists()) {
                    db.execSQL("delete from " + TABLE_SUMMARY_PLAYLIST + " where " + KEY_SONG_PATH + "=?", new Object[]{path});
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        SQLiteDatabase database = this.getWritableDatabase();
        String selectFavoriteQuery = "SELECT * FROM " + TABLE_SUMMARY_FAVORITELIST;
        Cursor favoriteCursor = database.rawQuery(selectFavoriteQuery, null);
        if (favoriteCursor.moveToFirst()) {
            do {
                String path = favoriteCursor.getString(favoriteCursor.getColumnIndex(KEY_FAVORITE_PATH));
                File file = new File(path.replace("###", "'"));
                // The empty-path test keeps list rows, whose empty path names no file. Deleting by
                // path removes a missing song from every list at once.
                if (!file.exists() && !path.equals("")) {
                    database.execSQL("delete from " + TABLE_SUMMARY_FAVORITELIST + " where " + KEY_FAVORITE_PATH + "=?", new Object[]{path});
                }
            } while (favoriteCursor.moveToNext());
        }
        favoriteCursor.close();
        database.close();
    }
}
