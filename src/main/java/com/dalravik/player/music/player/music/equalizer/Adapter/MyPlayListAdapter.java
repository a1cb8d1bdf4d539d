/*
 * Shows saved playlists in a RecyclerView, where each list entry is a string holding the playlist
 * name and its song count separated by a comma. Binding is posted to a Handler, which fills the
 * row and attaches two listeners: a tap opens SongListActivity with the name, and a long press
 * calls updateList. updateList offers a bottom sheet with delete and rename. Each of these writes
 * to MusicPlayerDatabase first and then edits arrayList and notifies the adapter, so the shown
 * list and the stored lists stay matched by name.
 */
package com.dalravik.player.music.player.music.equalizer.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.player.music.player.music.equalizer.Activity.SongListActivity;
import com.dalravik.player.music.player.music.equalizer.R;
import com.dalravik.player.music.player.music.equalizer.Utils.MusicPlayerDatabase;
import com.dalravik.player.music.player.music.equalizer.Utils.MyUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class MyPlayListAdapter extends RecyclerView.Adapter<MyPlayListAdapter.SubAdapter> {

    private Activity activity;
    /**
     * Entries are shaped like "name,count". The adapter mutates this same list object on delete
     * and rename, so the caller that passed it in sees the changes.
     */
    private ArrayList<String> arrayList;
    /**
     * Row views are reassigned on every bind inside the posted runnable and are read only there,
     * so they hold whichever row was bound last.
     */
    private RelativeLayout MyPlayListClick;
    private TextView myPlayListTxt,totMylistSong;

    //CONSTRUCTOR
    public MyPlayListAdapter(Activity activity, ArrayList<String> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public SubAdapter onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubAdapter(LayoutInflater.from(activity).inflate(R.layout.item_myplay_list, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final SubAdapter sub, final int position) {

        // The Handler is created on the binding thread, so the row setup runs on a later turn of
        // that thread's message loop, after onBindViewHolder has returned.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                MyPlayListClick=sub.itemView.findViewById(R.id.MyPlayListClick);
                myPlayListTxt=sub.itemView.findViewById(R.id.myPlayListTxt);
                totMylistSong=sub.itemView.findViewById(R.id.totMylistSong);

                // Split at the last comma, as a name may hold commas. An entry needs at least one
                // comma, or nameAndCount[1] throws. For example,
                // "Workout,12" shows "Workout" and "12 songs".
                String[] nameAndCount=arrayList.get(position).split(MyUtils.LAST_COMMA);

                myPlayListTxt.setText(nameAndCount[0]);
                totMylistSong.setText(nameAndCount[1]+" songs");

                MyPlayListClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The count part is dropped and only the name goes into the extra.
                        activity.startActivity(new Intent(activity, SongListActivity.class)
                        .putExtra("SonglistHeader",arrayList.get(position).split(MyUtils.LAST_COMMA)[0]));
                    }
                });

                MyPlayListClick.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        updateList(position);
                        // Consumed, so letting go does not also open the list.
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Opens a bottom sheet for the playlist at pos with two actions, delete and rename. Each
     * action dismisses the sheet before opening its own dialog, so only one is on screen at a
     * time. pos is the index captured at bind time and must still point at the same entry when a
     * dialog confirms.
     */
    private void updateList(final int pos) {

        final BottomSheetDialog dialog=new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_update_mylist);

        TextView MylistName=dialog.findViewById(R.id.MylistName);

        MylistName.setText(arrayList.get(pos).split(MyUtils.LAST_COMMA)[0]);

        dialog.findViewById(R.id.deleteListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                final BottomSheetDialog dialog_delete=new BottomSheetDialog(activity);
                dialog_delete.setContentView(R.layout.dialog_delete);

                TextView deleteSongName,deleteConfirm,deleteCancel;
                deleteSongName=dialog_delete.findViewById(R.id.deleteSongName);
                deleteConfirm=dialog_delete.findViewById(R.id.deleteConfirm);
                deleteCancel=dialog_delete.findViewById(R.id.deleteCancel);

                deleteSongName.setText("Are you sure you want to delete '"+arrayList.get(pos).split(MyUtils.LAST_COMMA)[0]+"' ?");
                deleteConfirm.setText("Delete playlist");

                deleteCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_delete.dismiss();
                    }
                });
                deleteConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog_delete.dismiss();

                        MusicPlayerDatabase db=new MusicPlayerDatabase(activity);
                        // The database row is removed by name before the in-memory entry, so the
                        // name can still be read from arrayList at this point.
                        db.DeleteMyListFolder(arrayList.get(pos).split(MyUtils.LAST_COMMA)[0]);

                        arrayList.remove(pos);
                        notifyItemRemoved(pos);
                        // Rows after pos are rebound so their click listeners capture their new,
                        // shifted positions. Without this, a later tap would use the index from
                        // before the removal.
                        notifyItemRangeChanged(pos,arrayList.size());
                    }
                });
                dialog_delete.show();
            }
        });

        dialog.findViewById(R.id.renameListClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                final Dialog createDialog = new Dialog(activity);
                // The rename dialog reuses the playlist creation layout with the title bar
                // removed, and it is prefilled with the current name.
                createDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                createDialog.setContentView(R.layout.dialog_create_playlist);

                final EditText myListEditTxt = createDialog.findViewById(R.id.myListEditTxt);
                TextView createConfirm = createDialog.findViewById(R.id.createConfirm);
                TextView createCancel = createDialog.findViewById(R.id.createCancel);

                myListEditTxt.setText(arrayList.get(pos).split(MyUtils.LAST_COMMA)[0]);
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
                        createDialog.dismiss();

                        // An empty field does not touch the database and only shows a toast.
                        if (myListEditTxt.length() > 0) {

                            MusicPlayerDatabase db = new MusicPlayerDatabase(activity);
                            // Takes the new name first and the old name second. The in-memory
                            // entry changes only if this returns true; otherwise a toast is shown
                            // and the list stays as it was.
                            boolean value = db.UpdateMyListData(myListEditTxt.getText().toString(),arrayList.get(pos).split(MyUtils.LAST_COMMA)[0]);

                            if (value){
                                // Keeps the old count after the new name. For example,
                                // "Workout,12" renamed to "Gym" becomes "Gym,12", and
                                // notifyItemChanged rebinds only that row.
                                arrayList.set(pos,myListEditTxt.getText().toString()+","+arrayList.get(pos).split(MyUtils.LAST_COMMA)[1]);

                                notifyItemChanged(pos);
                            }else {
                                Toast.makeText(activity, "Already exits in my list", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(activity, "Enter name", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                createDialog.show();
            }
        });

        dialog.show();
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
