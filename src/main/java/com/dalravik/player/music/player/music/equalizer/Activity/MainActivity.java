/*
 * The app's main screen. It asks for storage write permission first and builds the UI only once
 * that permission is held. The UI is four tab pages in a non-swipeable pager: lists, songs,
 * artists and albums, at positions 0 to 3. A song multi-selection mode is coordinated through
 * static Handlers: messages on iconVisibleHandler enter the mode and report counts, and this
 * activity posts to SongsFragment.handlerSelection to select all, select none or leave the mode.
 * Selected songs are the entries of MyNotificationService.songList whose checked flag is set. They
 * can be deleted by background tasks or added to a new, existing or favourite list in
 * MusicPlayerDatabase. Sort choices are stored under the "Sorting" preference and applied through
 * the static refresh callbacks that fragments register.
 */
package com.dalravik.player.music.player.music.equalizer.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Adapter.ViewPagerAdapter;
import com.dalravik.player.music.player.music.equalizer.Fragment.AlbumsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.ArtistsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.ListsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.SongsFragment;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Service.MyNotificationService;
import com.dalravik.player.music.player.music.equalizer.Service.NotificationUtils;
import com.dalravik.player.music.player.music.equalizer.Utils.AdManager;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;
import com.dalravik.player.music.player.music.equalizer.Utils.NonSwipeableViewPager;
import com.dalravik.player.music.player.music.equalizer.Utils.PrefManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * True while "select all" is in effect. The allTxt toggle flips it, handler messages with arg1
     * 100 or 200 set it, and it is cleared whenever selection mode ends.
     */
    boolean isCheck;
    TextView headerTxt, cancelTxt, allTxt, addRecentListClick, deleteSongClick;
    ImageView settingIcon, filterClick, isPlaying;
    LinearLayout tabLayout, rightIconLayout, bottomLayout;
    NonSwipeableViewPager viewPager;

    ImageView listsImage;
    TextView listsTxt;
    LinearLayout listsLayout;

    ImageView songsImage;
    TextView songsTxt;
    LinearLayout songsLayout;

    ImageView artistsImage;
    TextView artistsTxt;
    LinearLayout artistsLayout;

    ImageView albumsImage;
    TextView albumsTxt;
    LinearLayout albumsLayout;

    SearchView search_all;
    /**
     * Static so other classes can post to it. It is assigned only inside init(), so it stays null
     * until the write permission has been granted and init() has run.
     */
    public static Handler iconVisibleHandler;
    private MusicPlayerDatabase musicPlayerDatabase;

    /**
     * The request code is matched in onRequestPermissionsResult. The same perms array is used for
     * the first request and for the re-request from the rationale dialog.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 1;
    String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static callbacks that fragments install through refreshSong, refreshArtist and refreshAlbum.
     * The sort menu calls refresh() on them after it changes the "Sorting" preference.
     */
    public static AlbumFragmentData albumFragmentData;
    public static SongFragmentData songFragmentData;
    public static ArtistFragmentData artistFragmentData;

    public interface SongFragmentData {
        void refresh();
    }

    public interface AlbumFragmentData {
        void refresh();
    }

    public interface ArtistFragmentData {
        void refresh();
    }

    /**
     * Keeps only the most recently registered callback. A later call replaces an earlier one.
     */
    public static void refreshSong(SongFragmentData songFragmentData) {
        MainActivity.songFragmentData = songFragmentData;
    }

    public static void refreshArtist(ArtistFragmentData artistFragmentData) {
        MainActivity.artistFragmentData = artistFragmentData;
    }

    public static void refreshAlbum(AlbumFragmentData albumFragmentData) {
        MainActivity.albumFragmentData = albumFragmentData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settingIcon = findViewById(R.id.settingIcon);
        if (!checkPermission()) {
            requestPermission();
        } else {
            init();
        }
    }

    @SuppressLint("HandlerLeak")
    private void init() {
        // NotificationUtils is constructed only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificationUtils(this);
        }
        // The AdManager is constructed before the static interstitialAds() call is made.
        new AdManager(this);
        AdManager.interstitialAds();

        // The database instance kept here is shared by the delete task, the favourites path and
        // the list adapter. NotFoundFileDeleteData is called once at startup, before any of those
        // use it.
        musicPlayerDatabase = new MusicPlayerDatabase(this);
        musicPlayerDatabase.NotFoundFileDeleteData();

        filterClick = findViewById(R.id.filterClick);
        rightIconLayout = findViewById(R.id.rightIconLayout);
        isPlaying = findViewById(R.id.isPlaying);
        search_all = findViewById(R.id.serch_all);

        // The now-playing icon is shown only when a non-empty "CurrentPlaySongPath" preference is
        // stored.
        if (!PrefManager.getValueStr(this, "CurrentPlaySongPath").equals("")) {
            isPlaying.setVisibility(View.VISIBLE);
        } else {
            isPlaying.setVisibility(View.GONE);
        }

        isPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans songList linearly for the stored current path, and the first match wins.
                // For example, with paths [a, b, c] and current path b, currentPosition becomes 1.
                // If nothing matches, currentPosition keeps its previous value, which starts at 0.
                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                    if (PrefManager.getValueStr(MainActivity.this, "CurrentPlaySongPath").equals(MyNotificationService.songList.get(i).getSongPath())) {
                        currentPosition = i;
                        break;
                    }
                }
                // The player receives a fresh ArrayList holding the same entries as songList.
                // Later reassignment of songList therefore does not change playSongList's
                // contents.
                MyNotificationService.playSongList = new ArrayList<>();
                MyNotificationService.playSongList.addAll(MyNotificationService.songList);
                startActivity(new Intent(MainActivity.this, SongPlayerActivity.class).
                        putExtra("CurrentPosition", currentPosition));
            }
        });

        headerTxt = findViewById(R.id.headerTxt);
        cancelTxt = findViewById(R.id.cancelTxt);
        allTxt = findViewById(R.id.allTxt);
        addRecentListClick = findViewById(R.id.addRecentListClick);
        deleteSongClick = findViewById(R.id.deleteSongClick);
        tabLayout = findViewById(R.id.tabLayout);
        bottomLayout = findViewById(R.id.bottomLayout);

        // Toggles between selecting all and selecting none. With 25 songs, selecting all shows
        // "Delete (25)" and "None", and a second tap shows "Delete (0)" and "All". The new state
        // travels as a Boolean in message.obj, with arg1 left at 0.
        allTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheck) {
                    isCheck = false;
                    allTxt.setText("All");
                    deleteSongClick.setText("Delete (0)");
                } else {
                    isCheck = true;
                    allTxt.setText("None");
                    deleteSongClick.setText("Delete (" + MyNotificationService.songList.size() + ")");
                }
                Message message = new Message();
                message.obj = isCheck;
                SongsFragment.handlerSelection.sendMessage(message);
            }
        });

        // Leaves selection mode. It hides the selection controls, brings back the settings icon,
        // the right-hand icons and the tabs, and resets the counters. It then sends arg1 100 with
        // no obj, the same message used after a delete or an add-to-list.
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allTxt.setVisibility(View.GONE);
                cancelTxt.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                settingIcon.setVisibility(View.VISIBLE);
                rightIconLayout.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                isCheck = false;
                deleteSongClick.setText("Delete (0)");
                allTxt.setText("All");
                Message message = new Message();
                message.arg1 = 100;
                SongsFragment.handlerSelection.sendMessage(message);
            }
        });

        // arg1: 100 = all selected, 200 = none selected, otherwise enter selection mode; arg2 = selected count
        iconVisibleHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                deleteSongClick.setText("Delete (" + msg.arg2 + ")");
                if (msg.arg1 == 100) {
                    isCheck = true;
                    allTxt.setText("None");
                } else if (msg.arg1 == 200) {
                    isCheck = false;
                    allTxt.setText("All");
                } else {
                    settingIcon.setVisibility(View.GONE);
                    rightIconLayout.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    allTxt.setVisibility(View.VISIBLE);
                    cancelTxt.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Opens the bottom sheet that adds the checked songs to a list.
        addRecentListClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlayList();
            }
        });

        // Asks for confirmation before deleting the checked songs.
        deleteSongClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSong();
            }
        });

        // An offscreen limit of 4 covers every other page of the four, so all fragments stay
        // attached whichever tab is shown.
        viewPager = findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), this));

        listsImage = findViewById(R.id.listsImage);
        listsTxt = findViewById(R.id.listsTxt);
        listsLayout = findViewById(R.id.listsLayout);

        songsImage = findViewById(R.id.songsImage);
        songsTxt = findViewById(R.id.songsTxt);
        songsLayout = findViewById(R.id.songsLayout);

        artistsImage = findViewById(R.id.artistsImage);
        artistsTxt = findViewById(R.id.artistsTxt);
        artistsLayout = findViewById(R.id.artistsLayout);

        albumsImage = findViewById(R.id.albumsImage);
        albumsTxt = findViewById(R.id.albumsTxt);
        albumsLayout = findViewById(R.id.albumsLayout);

        // Opens on the songs page. Position 1 is the same index the songs tab handler selects.
        viewPager.setCurrentItem(1);
        // Each tab handler first greys all four tabs through resetTabLayout(), then highlights its
        // own tab and switches page. The lists page hides both the filter and the search, because
        // the search dispatch and sort menu only act on pages 1 to 3.
        listsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabLayout();
                headerTxt.setText("Lists");
                filterClick.setVisibility(View.GONE);
                listsImage.setImageResource(R.drawable.ic_lists_selected);
                listsTxt.setTextColor(getResources().getColor(R.color.colorAccent));
                search_all.setVisibility(View.GONE);
                viewPager.setCurrentItem(0);
            }
        });

        // Songs tab, page 1. The filter and search are visible here.
        songsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabLayout();
                filterClick.setVisibility(View.VISIBLE);
                headerTxt.setText("Songs");
                songsImage.setImageResource(R.drawable.ic_songs_selected);
                songsTxt.setTextColor(getResources().getColor(R.color.colorAccent));
                search_all.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
            }
        });

        // Artists tab, page 2. The sort menu hides its size and date items on this page.
        artistsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabLayout();
                filterClick.setVisibility(View.VISIBLE);
                headerTxt.setText("Artists");
                artistsImage.setImageResource(R.drawable.ic_artists_selected);
                artistsTxt.setTextColor(getResources().getColor(R.color.colorAccent));
                search_all.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(2);
            }
        });

        // Albums tab, page 3. It is handled the same way as artists.
        albumsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabLayout();
                headerTxt.setText("Albums");
                filterClick.setVisibility(View.VISIBLE);
                albumsImage.setImageResource(R.drawable.ic_albums_selected);
                albumsTxt.setTextColor(getResources().getColor(R.color.colorAccent));
                search_all.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(3);
            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        // The query and close listeners are installed each time the search view expands. While it
        // is open, the settings icon and the header are hidden.
        search_all.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingIcon.setVisibility(View.GONE);
                headerTxt.setVisibility(View.GONE);
                search_all.setImeOptions(EditorInfo.IME_ACTION_DONE);
                search_all.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // instantiateItem fetches the fragment at the current position, and the
                        // cast assumes pages 1, 2 and 3 hold the songs, artists and albums
                        // fragments. Page 0 gets no filtering. Returning false leaves the
                        // SearchView's default handling in place.
                        if (viewPager.getCurrentItem() == 1) {
                            ((SongsFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).filter_song(newText);
                        } else if (viewPager.getCurrentItem() == 2) {
                            ((ArtistsFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).filter_artists(newText);
                        } else if (viewPager.getCurrentItem() == 3) {
                            ((AlbumsFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).filter_album(newText);
                        }
                        return false;
                    }
                });
                // Returning false lets SearchView also carry out its default close behaviour after
                // the header views are restored.
                search_all.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        settingIcon.setVisibility(View.VISIBLE);
                        headerTxt.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            }
        });

        filterClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new sort popup on every tap, anchored to the filter icon.
                PopupMenu PM = new PopupMenu(MainActivity.this, filterClick);
                PM.getMenuInflater().inflate(R.menu.sorting, PM.getMenu());
                // Size and date sorting only apply to songs
                if (viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 3) {
                    PM.getMenu().findItem(R.id.lastModify).setVisible(false);
                    PM.getMenu().findItem(R.id.firstModify).setVisible(false);
                    PM.getMenu().findItem(R.id.biggestSize).setVisible(false);
                    PM.getMenu().findItem(R.id.lowestSize).setVisible(false);
                }
                Message msg = new Message();
                msg.arg1 = 1000;
                PM.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every item applies a choice only if it differs from the stored "Sorting"
                        // value. For example, with "ascending" stored, picking ascending does
                        // nothing, while picking biggestSize stores it and refreshes only the song
                        // list. Name sorts refresh songs, albums and artists. Size and date sorts
                        // refresh songs only.
                        PM.dismiss();
                        switch (item.getItemId()) {
                            case R.id.ascending:
                                if (!PrefManager.getValueStr(MainActivity.this, "Sorting").equals("ascending")) {
                                    PrefManager.setValueStr(MainActivity.this, "Sorting", "ascending");
                                    songFragmentData.refresh();
                                    albumFragmentData.refresh();
                                    artistFragmentData.refresh();
                                }
                                break;
                            case R.id.descending:
                                if (!PrefManager.getValueStr(MainActivity.this, "Sorting").equals("descending")) {
                                    PrefManager.setValueStr(MainActivity.this, "Sorting", "descending");
                                    songFragmentData.refresh();
                                    albumFragmentData.refresh();
                                    artistFragmentData.refresh();
                                }
                                break;
                            case R.id.lastModify:
                                if (!PrefManager.getValueStr(MainActivity.this, "Sorting").equals("lastModify")) {
                                    PrefManager.setValueStr(MainActivity.this, "Sorting", "lastModify");
                                    songFragmentData.refresh();
                                }
                                break;
                            case R.id.firstModify:
                                if (!PrefManager.getValueStr(MainActivity.this, "Sorting").equals("firstModify")) {
                                    PrefManager.setValueStr(MainActivity.this, "Sorting", "firstModify");
                                    songFragmentData.refresh();
                                }
                                break;
                            case R.id.biggestSize:
                                if (!PrefManager.getValueStr(MainActivity.this, "Sorting").equals("biggestSize")) {
                                    PrefManager.setValueStr(MainActivity.this, "Sorting", "biggestSize");
                                    songFragmentData.refresh();
                                }
                                break;
                            case R.id.lowestSize:
                                if (!PrefManager.getValueStr(MainActivity.this, "Sorting").equals("lowestSize")) {
                                    PrefManager.setValueStr(MainActivity.this, "Sorting", "lowestSize");
                                    songFragmentData.refresh();
                                }
                                break;
                        }
                        return false;
                    }
                });
                PM.show();
            }
        });

        // Opened from the playback notification: jump straight to the player
        if (getIntent().getStringExtra("Notification") != null && getIntent().getStringExtra("Notification").equals("Notification")) {
            for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                if (PrefManager.getValueStr(this, "CurrentPlaySongPath").equals(MyNotificationService.songList.get(i).getSongPath())) {
                    currentPosition = i;
                    break;
                }
            }
            MyNotificationService.playSongList = new ArrayList<>();
            MyNotificationService.playSongList.addAll(MyNotificationService.songList);
            startActivity(new Intent(MainActivity.this, SongPlayerActivity.class).
                    putExtra("CurrentPosition", currentPosition));
        }
    }

    /**
     * Shared by both current-song lookups, it keeps the last found index between them.
     */
    int currentPosition = 0;
    @SuppressLint("SetTextI18n")
    private void deleteSong() {
        final BottomSheetDialog deleteDialog = new BottomSheetDialog(this);
        deleteDialog.setContentView(R.layout.dialog_delete);
        TextView deleteNameTxt = deleteDialog.findViewById(R.id.deleteSongName);
        TextView deleteConfirmTxt = deleteDialog.findViewById(R.id.deleteConfirm);
        TextView deleteCancelTxt = deleteDialog.findViewById(R.id.deleteCancel);
        deleteNameTxt.setText("Are you sure you want to delete ?");

        deleteCancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteConfirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // The sheet is dismissed before the tasks start. The loop reads the checked flags
                // at confirm time.
                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                    if (MyNotificationService.songList.get(i).isChecked()) {
                        new MainActivity.deleteMultiSong().execute(MyNotificationService.songList.get(i).getSongPath());
                    }
                }
            }
        });
        deleteDialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    class deleteMultiSong extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            try {
                progressDialog.setTitle("Please wait");
                progressDialog.setMessage("Deleting song...");
                progressDialog.setCancelable(false);
                if (!isFinishing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            File songFile = new File(params[0]);
            songFile.delete();
            try {
                getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{params[0]});
            } catch (Exception e) {
                e.printStackTrace();
            }
            musicPlayerDatabase.DeletePlayListSong(params[0]);
            musicPlayerDatabase.DeleteFavoriteListSong(params[0], "com.dalravik.player.music.player.music.equalizer");

            Message message = new Message();
            message.arg1 = 100;
            message.obj = params[0];
            SongsFragment.handlerRefresh.sendMessage(message);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Toast.makeText(MainActivity.this, "Delete Successfully..!", Toast.LENGTH_SHORT).show();
            isCheck = false;
            MyUtils.myListRefresh = true;
            ListsFragment.myListRefresh = true;
            AlbumsFragment.myListRefresh = true;
            SongsFragment.myListRefresh = true;
            ArtistsFragment.myListRefresh = true;
            allTxt.setVisibility(View.GONE);
            cancelTxt.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            settingIcon.setVisibility(View.VISIBLE);
            rightIconLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            isCheck = false;
            deleteSongClick.setText("Delete (0)");
            allTxt.setText("All");
            for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                MyNotificationService.songList.get(i).setChecked(false);
            }
            Message message = new Message();
            message.arg1 = 100;
            SongsFragment.handlerSelection.sendMessage(message);
        }
    }

    @Override
    public void onBackPressed() {
        if (allTxt != null && allTxt.getVisibility() == View.VISIBLE) {
            allTxt.setVisibility(View.GONE);
            cancelTxt.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            settingIcon.setVisibility(View.VISIBLE);
            rightIconLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            isCheck = false;
            deleteSongClick.setText("Delete (0)");
            allTxt.setText("All");
            Message message = new Message();
            message.arg1 = 100;
            SongsFragment.handlerSelection.sendMessage(message);
        } else {
            MyUtils.displayRatingDialogue(this);
        }
    }

    /**
     * Puts every tab into its unselected icon and grey text, so each tab handler only needs to
     * highlight itself.
     */
    private void resetTabLayout() {
        listsImage.setImageResource(R.drawable.ic_lists_unselected);
        songsImage.setImageResource(R.drawable.ic_songs_unselected);
        artistsImage.setImageResource(R.drawable.ic_artists_unselected);
        albumsImage.setImageResource(R.drawable.ic_albums_unselected);
        listsTxt.setTextColor(getResources().getColor(R.color.colorGray));
        songsTxt.setTextColor(getResources().getColor(R.color.colorGray));
        artistsTxt.setTextColor(getResources().getColor(R.color.colorGray));
        albumsTxt.setTextColor(getResources().getColor(R.color.colorGray));
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, and setup depends on it alone.
     */
    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, perms, MY_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean write = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (write) {
                        Snackbar.make(settingIcon, "Permission Granted, Now you can access data.", Snackbar.LENGTH_SHORT).show();
                        init();
                    } else {
                        Snackbar.make(settingIcon, "Permission Denied, You cannot access data.", Snackbar.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                new AlertDialog.Builder(MainActivity.this).setMessage("You need to allow access to all the permissions").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(perms, MY_PERMISSIONS_REQUEST_CODE);
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Offers three targets for the checked songs: a new list, the favourites list or an existing
     * list row. Each path writes the checked songs, clears the checked flags, exits selection
     * mode, sends arg1 100 to handlerSelection and sets ListsFragment.myListRefresh.
     */
    private void addPlayList() {
        final BottomSheetDialog addPlayListDialog = new BottomSheetDialog(this);
        addPlayListDialog.setContentView(R.layout.dialog_add_playlist);
        RecyclerView playListView = addPlayListDialog.findViewById(R.id.myListRecyclerView);
        playListView.setLayoutManager(new LinearLayoutManager(this));
        // The list entries are copied into a fresh ArrayList. The adapter is attached only when at
        // least one list exists.
        final ArrayList<String> myPlayListFolder = new ArrayList<>(new MusicPlayerDatabase(this).getMyListRecycler());
        if (myPlayListFolder.size() > 0) {
            playListView.setAdapter(new AddPlayListAdapter(this, myPlayListFolder, addPlayListDialog));
        }

        addPlayListDialog.findViewById(R.id.createPlayListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the name dialog opens, so the new-list path never
                // reaches the adapter rows.
                addPlayListDialog.dismiss();
                final Dialog createDialog = new Dialog(MainActivity.this);
                createDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                createDialog.setContentView(R.layout.dialog_create_playlist);
                final EditText myListEditTxt = createDialog.findViewById(R.id.myListEditTxt);
                TextView createConfirmTxt = createDialog.findViewById(R.id.createConfirm);
                TextView createCancelTxt = createDialog.findViewById(R.id.createCancel);

                // Suggests a name from the count of existing lists plus one. With 2 lists this
                // gives "My song list 3". The cursor is then placed at the end of the text.
                myListEditTxt.setText("My song list " + (myPlayListFolder.size() + 1));
                myListEditTxt.setSelection(myListEditTxt.length());

                createCancelTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDialog.dismiss();
                    }
                });

                createConfirmTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimming is used only for the emptiness check. The untrimmed text is
                        // what gets checked and saved, so "  Rock " is stored with its spaces.
                        if (myListEditTxt.getText().toString().trim().length() > 0) {
                            // Creation goes ahead only when isListNameFree returns true. A false
                            // result shows the "Already exits" toast instead.
                            if (new MusicPlayerDatabase(MainActivity.this).isListNameFree(myListEditTxt.getText().toString())) {
                                createDialog.dismiss();

                                // First writes a row with empty title, path, artist and album and
                                // albumId 0 under the new name. This row is written even when no
                                // song is checked.
                                new MusicPlayerDatabase(MainActivity.this).addFavoriteListData("",
                                        "", "", "", 0, myListEditTxt.getText().toString());

                                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                                    if (MyNotificationService.songList.get(i).isChecked()) {
                                        musicPlayerDatabase.addFavoriteListData(MyNotificationService.songList.get(i).getSongTitle(),
                                                MyNotificationService.songList.get(i).getSongPath(),
                                                MyNotificationService.songList.get(i).getSongArtist(),
                                                MyNotificationService.songList.get(i).getSongAlbum(),
                                                MyNotificationService.songList.get(i).getAlbumId(),
                                                myListEditTxt.getText().toString());
                                    }
                                }
                                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                                    MyNotificationService.songList.get(i).setChecked(false);
                                }

                                // After the songs are written, the screen leaves selection mode
                                // the same way the cancel button does.
                                Snackbar.make(deleteSongClick, "Added Successfully", Snackbar.LENGTH_SHORT).show();
                                allTxt.setVisibility(View.GONE);
                                cancelTxt.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                settingIcon.setVisibility(View.VISIBLE);
                                rightIconLayout.setVisibility(View.VISIBLE);
                                tabLayout.setVisibility(View.VISIBLE);
                                isCheck = false;
                                deleteSongClick.setText("Delete (0)");
                                allTxt.setText("All");

                                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                                    MyNotificationService.songList.get(i).setChecked(false);
                                }

                                Message message = new Message();
                                message.arg1 = 100;
                                SongsFragment.handlerSelection.sendMessage(message);
                                ListsFragment.myListRefresh = true;
                            } else {
                                Toast.makeText(MainActivity.this, "Already exits in my list", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Enter name", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                createDialog.show();
            }
        });

        // Adds the checked songs under the list name held in MyUtils.favorite.
        addPlayListDialog.findViewById(R.id.favoriteListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                    if (MyNotificationService.songList.get(i).isChecked()) {
                        musicPlayerDatabase.addFavoriteListData(MyNotificationService.songList.get(i).getSongTitle(),
                                MyNotificationService.songList.get(i).getSongPath(),
                                MyNotificationService.songList.get(i).getSongArtist(),
                                MyNotificationService.songList.get(i).getSongAlbum(),
                                MyNotificationService.songList.get(i).getAlbumId(),
                                MyUtils.favorite);
                    }
                }
                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                    MyNotificationService.songList.get(i).setChecked(false);
                }

                Snackbar.make(deleteSongClick, "Added Successfully", Snackbar.LENGTH_SHORT).show();
                allTxt.setVisibility(View.GONE);
                cancelTxt.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                settingIcon.setVisibility(View.VISIBLE);
                rightIconLayout.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                isCheck = false;
                deleteSongClick.setText("Delete (0)");
                allTxt.setText("All");

                for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                    MyNotificationService.songList.get(i).setChecked(false);
                }

                Message message = new Message();
                message.arg1 = 100;
                SongsFragment.handlerSelection.sendMessage(message);
                ListsFragment.myListRefresh = true;

                // The sheet is dismissed only after selection mode has been reset.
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

    /**
     * One row per stored list entry. Tapping a row adds the checked songs to that list and closes
     * the bottom sheet passed in.
     */
    public class AddPlayListAdapter extends RecyclerView.Adapter<AddPlayListAdapter.SubAdapter> {

        private Activity activity;
        private ArrayList<String> arrayList;
        BottomSheetDialog addPlayListDialog;
        /**
         * These view fields are reassigned on every bind, so they refer to whichever row was bound
         * last.
         */
        private TextView myPlayListTxt, totMylistSong;
        private RelativeLayout MyPlayListClick;

        public AddPlayListAdapter(Activity context, ArrayList<String> arrayList, BottomSheetDialog addPlayListDialog) {
            activity = context;
            this.arrayList = arrayList;
            this.addPlayListDialog = addPlayListDialog;
        }

        @NonNull
        @Override
        public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SubAdapter(LayoutInflater.from(activity).inflate(R.layout.item_myplay_list, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final SubAdapter subAdapter, final int position) {
            // The binding work is posted to the main looper, so a row's text and click listener
            // are set after onBindViewHolder returns. position is captured in the Runnable.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    MyPlayListClick = subAdapter.itemView.findViewById(R.id.MyPlayListClick);
                    myPlayListTxt = subAdapter.itemView.findViewById(R.id.myPlayListTxt);
                    totMylistSong = subAdapter.itemView.findViewById(R.id.totMylistSong);

                    // Entry format: "name,songCount"
                    String[] myListFolder = arrayList.get(position).split(MyUtils.LAST_COMMA);
                    myPlayListTxt.setText(myListFolder[0]);
                    totMylistSong.setText(myListFolder[1] + " songs");

                    MyPlayListClick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirrors the favourites path, but each checked song goes to the list
                            // picked in this row, followed by the same selection-mode reset and
                            // the same arg1 100 message.
                            for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                                if (MyNotificationService.songList.get(i).isChecked()) {
                                    // Checked songs are stored under the part of the entry before
                                    // the last comma.
                                    musicPlayerDatabase.addFavoriteListData(MyNotificationService.songList.get(i).getSongTitle(),
                                            MyNotificationService.songList.get(i).getSongPath(),
                                            MyNotificationService.songList.get(i).getSongArtist(),
                                            MyNotificationService.songList.get(i).getSongAlbum(),
                                            MyNotificationService.songList.get(i).getAlbumId(),
                                            arrayList.get(position).split(MyUtils.LAST_COMMA)[0]);
                                }
                            }
                            for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                                MyNotificationService.songList.get(i).setChecked(false);
                            }

                            Snackbar.make(deleteSongClick, "Added Successfully", Snackbar.LENGTH_SHORT).show();
                            allTxt.setVisibility(View.GONE);
                            cancelTxt.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            settingIcon.setVisibility(View.VISIBLE);
                            rightIconLayout.setVisibility(View.VISIBLE);
                            tabLayout.setVisibility(View.VISIBLE);
                            isCheck = false;
                            deleteSongClick.setText("Delete (0)");
                            allTxt.setText("All");

                            for (int i = 0; i < MyNotificationService.songList.size(); i++) {
                                MyNotificationService.songList.get(i).setChecked(false);
                            }

                            Message message = new Message();
                            message.arg1 = 100;
                            SongsFragment.handlerSelection.sendMessage(message);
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

        /**
         * A plain holder. Its child views are looked up in onBindViewHolder rather than cached
         * here.
         */
        class SubAdapter extends RecyclerView.ViewHolder {

            public SubAdapter(@NonNull View itemView) {
                super(itemView);
            }

        }
    }

}
