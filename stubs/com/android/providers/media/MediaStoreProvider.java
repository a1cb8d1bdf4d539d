// Stand-in for the device's media provider (authority "media"), which Robolectric does not have.
// It answers the MediaStore queries and deletes this app makes, from rows it holds in SQLite, and
// fills them by scanning a folder's .mp3 files as the device's media scanner would.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class MediaStoreProvider extends ContentProvider {

    /**
     * What the device stores when a tag has no artist or album.
     */
    private static final String UNKNOWN = "<unknown>";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, _data TEXT UNIQUE, date_modified INTEGER, _size INTEGER,"
                + " duration INTEGER)");
        db.execSQL("CREATE VIEW artists AS SELECT MIN(_id) AS _id, artist, COUNT(DISTINCT album_id) AS"
                + " number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, COUNT(*) AS numsongs"
                + " FROM audio GROUP BY album_id, artist");
        return true;
    }

    /**
     * Adds every .mp3 file directly in folder, as the media scanner would.
     */
    public void scan(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".mp3")) {
                insertFile(file);
            }
        }
    }

    /**
     * Title, artist and album from the file's ID3v1 tag, else the file name and "<unknown>";
     * one album id per album name.
     */
    private void insertFile(File file) throws IOException {
        String[] tag = readId3v1(file);
        String name = file.getName();
        String title = tag != null && !tag[0].isEmpty() ? tag[0] : name.substring(0, name.lastIndexOf('.'));
        String artist = tag != null && !tag[1].isEmpty() ? tag[1] : UNKNOWN;
        String album = tag != null && !tag[2].isEmpty() ? tag[2] : UNKNOWN;
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("album_id", albumId(album));
        values.put("_data", file.getAbsolutePath());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        values.put("duration", durationOf(file));
        db.insertWithOnConflict("audio", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The playing time the device would report, taken from the size at 128 kbit/s.
     */
    public static long durationOf(File file) {
        return file.length() * 8 / 128;
    }

    /**
     * The title, artist and album of the file's ID3v1 tag, or null when it has none.
     */
    public static String[] readId3v1(File file) throws IOException {
        if (file.length() < 128) {
            return null;
        }
        byte[] tag = new byte[128];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(file.length() - 128);
            in.readFully(tag);
        }
        if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') {
            return null;
        }
        return new String[]{field(tag, 3), field(tag, 33), field(tag, 63)};
    }

    private static String field(byte[] tag, int offset) {
        int end = offset;
        while (end < offset + 30 && tag[end] != 0) {
            end++;
        }
        return new String(tag, offset, end - offset, StandardCharsets.ISO_8859_1).trim();
    }

    private long albumId(String album) {
        try (Cursor cursor = db.rawQuery("SELECT album_id FROM audio WHERE album = ?", new String[]{album})) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        try (Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(album_id), 0) + 1 FROM audio", null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/external/audio/media")) {
            return "audio";
        } else if (path.startsWith("/external/audio/artists")) {
            return "artists";
        } else if (path.startsWith("/external/audio/albums")) {
            return "albums";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The app does not insert media");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not update media");
    }
}
