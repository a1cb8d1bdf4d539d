/*
 * Supplies the pages of a FragmentPagerAdapter, building a new fragment for each position and
 * handing each one the Activity.
 */
package com.dalravik.player.music.player.music.equalizer.Adapter;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalravik.player.music.player.music.equalizer.Fragment.AlbumsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.ArtistsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.ListsFragment;
import com.dalravik.player.music.player.music.equalizer.Fragment.SongsFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private Activity activity;

    public ViewPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity=activity;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 1, 2 and 3 map to songs, artists and albums. Position 0, and any other index,
        // falls through to ListsFragment after the index is logged.
        if (position==1){
            return new SongsFragment(activity);
        }else if (position==2){
            return new ArtistsFragment(activity);
        }else if (position==3){
            return new AlbumsFragment(activity);
        }
        Log.e("ppp",""+position);
        return new ListsFragment(activity);
    }

    @Override
    public int getCount() {
        // The page count is fixed at four, matching positions 0 through 3 in getItem.
        return 4;
    }
}
