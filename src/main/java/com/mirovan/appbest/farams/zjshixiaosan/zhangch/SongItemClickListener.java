/*
 * Reacts to a tap on a song list row by making the tapped row the activity's current selection and
 * opening a six-button action dialog for it. It writes position, checkBox, checkedItems,
 * selectedFile and a fresh playedIds into SongListActivity. The button listeners built here read
 * those fields at click time, so they act on the most recently tapped row. FavoriteClickListener
 * additionally receives the favourite flag computed here.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;

import java.io.File;

class SongItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final SongListActivity activity;
    /**
     * The adapter's check boxes keyed by row position, fetched again on every tap.
     */
    private SparseArray checkBoxes;

    SongItemClickListener(SongListActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // playedIds starts empty on each tap, and PlayNowClickListener appends to it.
        activity.playedIds = new StringBuffer();
        activity.position = position;
        checkBoxes = activity.songAdapter.getCheckBoxes();
        // checkBox is replaced only when the adapter holds a box for this row. Otherwise
        // activity.checkBox still refers to an earlier row's box, and that box is the one
        // setChecked changes below.
        if (checkBoxes.indexOfKey(activity.position) >= 0)
        {
            activity.checkBox = (CheckBox)checkBoxes.get(activity.position);
        }
        activity.checkedItems = activity.songAdapter.getCheckedStates();
        // favorite is the row's favourite state. It picks the favourite button label and is passed
        // to FavoriteClickListener.
        boolean favorite = activity.checkedItems.get(activity.position);
        activity.checkBox.setChecked(favorite);
        // songPaths must be index-aligned with position. The same File is also stored under
        // "filename" in the activity's launch intent.
        activity.selectedFile = new File(activity.songPaths[activity.position]);
        activity.getIntent().putExtra("filename", activity.selectedFile);
        LayoutInflater layoutinflater = activity.getLayoutInflater();
        Window window = activity.getWindow();
        View dialogView = layoutinflater.inflate( R.layout.song_dialog, (ViewGroup)window.getDecorView(), false);
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        // The dialog is shown before its title and buttons are filled in, and they update in place
        // while it is visible.
        dialog.show();
        TextView textview = (TextView)dialogView.findViewById(R.id.title);
        // Titles longer than 15 characters are cut to 12 plus "...". For example, a 20-character
        // title shows its first 12 characters followed by "...", 15 in all, while titles of 13 to
        // 15 characters stay whole.
        if (activity.titles[activity.position].length() > 15)
        {
            textview.setText(AppHelper.recodeLatin1ToGbk(activity.titles[activity.position].substring(0, 12) + "..."));
        } else
        {
            textview.setText(AppHelper.recodeLatin1ToGbk(activity.titles[activity.position]));
        }
        Button play = (Button)dialogView.findViewById(R.id.button1);
        Button favoriteButton = (Button)dialogView.findViewById(R.id.button2);
        Button delete = (Button)dialogView.findViewById(R.id.button3);
        Button setAs = (Button)dialogView.findViewById(R.id.button4);
        Button edit = (Button)dialogView.findViewById(R.id.button5);
        Button ring = (Button)dialogView.findViewById(R.id.button6);
        play.setText("Play now");
        if (favorite)
        {
            favoriteButton.setText("Remove from My Favorites");
        } else
        {
            favoriteButton.setText("Add to My Favorites");
        }
        delete.setText("Delete");
        setAs.setText("Set as");
        edit.setText("Edit tags");
        ring.setText("Make a Ring");
        // When the file is missing, only Delete stays visible.
        if (!activity.selectedFile.exists())
        {
            play.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            setAs.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            ring.setVisibility(View.GONE);
            Toast.makeText(activity, "No Songs,Please Delete", Toast.LENGTH_SHORT).show();
        }
        // Each listener receives this object and the dialog, and reads the selection from activity
        // when clicked.
        play.setOnClickListener(new PlayNowClickListener(this, dialog));
        favoriteButton.setOnClickListener(new FavoriteClickListener(this, favorite, dialog));
        delete.setOnClickListener(new DeleteClickListener(this, dialog));
        setAs.setOnClickListener(new SongSetAsClickListener(this, dialog));
        edit.setOnClickListener(new EditClickListener(this, dialog));
        ring.setOnClickListener(new RingtoneEditClickListener(this, dialog));
        dialog.setCanceledOnTouchOutside(true);
    }
}
