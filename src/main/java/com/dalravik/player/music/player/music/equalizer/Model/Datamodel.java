package com.dalravik.player.music.player.music.equalizer.Model;

/**
 * One row of any list: a song, a saved list song, an artist, an album, an album letter header or
 * an ad row. Each list reads only the fields it set.
 */
public class Datamodel {

    // song
    private int primaryId;
    private String songTitle;
    private String songPath;
    private String songArtist;
    private String songAlbum;
    private int albumId;
    private String myPlayListTitle;
    private boolean checked;

    // artist: type 0 is an artist row, 1 an ad row
    private int artistId;
    // Ad rows never set a name, and the artist search reads it on every row, so it is never null
    // by default.
    private String artistName = "";
    private int artistAlbumId;
    private int artistType;
    private String artistAlbumSize;
    private String artistSongSize;

    // album: type 0 is an album row, 1 a letter header
    private String albumName;
    private String albumArtists;
    private int albumType;

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public String getSongAlbum() {
        return songAlbum;
    }

    public void setSongAlbum(String songAlbum) {
        this.songAlbum = songAlbum;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setMyPlayListTitle(String myPlayListTitle) {
        this.myPlayListTitle = myPlayListTitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getArtistAlbumId() {
        return artistAlbumId;
    }

    public void setArtistAlbumId(int artistAlbumId) {
        this.artistAlbumId = artistAlbumId;
    }

    public int getArtistType() {
        return artistType;
    }

    public void setArtistType(int artistType) {
        this.artistType = artistType;
    }

    public String getArtistAlbumSize() {
        return artistAlbumSize;
    }

    public void setArtistAlbumSize(String artistAlbumSize) {
        this.artistAlbumSize = artistAlbumSize;
    }

    public String getArtistSongSize() {
        return artistSongSize;
    }

    public void setArtistSongSize(String artistSongSize) {
        this.artistSongSize = artistSongSize;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumArtists() {
        return albumArtists;
    }

    public void setAlbumArtists(String albumArtists) {
        this.albumArtists = albumArtists;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }
}
