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

/**
 * Opens the action dialog for the tapped song and wires up its six buttons.
 */
class SongItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final SongListActivity activity;
    private SparseArray checkBoxes;

    SongItemClickListener(SongListActivity songlistactivity)
    {
        super();
        activity = songlistactivity;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The played-id buffer restarts on every tap. PlayNowClickListener appends to it.
        activity.playedIds = new StringBuffer();
        activity.position = i;
        checkBoxes = activity.songAdapter.getCheckBoxes();
        // activity.checkBox is replaced only when the adapter holds a box for this row. Otherwise
        // the earlier box is the one set below.
        if (checkBoxes.indexOfKey(activity.position) >= 0)
        {
            activity.checkBox = (CheckBox)checkBoxes.get(activity.position);
        }
        activity.checkedItems = activity.songAdapter.getCheckedStates();
        // flag is the row's favourite state. It picks the favourite button label and is passed to
        // FavoriteClickListener.
        boolean flag = activity.checkedItems.get(activity.position);
        activity.checkBox.setChecked(flag);
        activity.selectedFile = new File(activity.songPaths[activity.position]);
        activity.getIntent().putExtra("filename", activity.selectedFile);
        LayoutInflater layoutinflater = activity.getLayoutInflater();
        Window window = activity.getWindow();
        // Passing false gives the view layout params from the decor view without attaching it,
        // because the dialog adopts it as content.
        View dialogView = layoutinflater.inflate( R.layout.song_dialog, (ViewGroup)window.getDecorView(), false);
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setContentView(dialogView);
        dialog.show();
        TextView textview = (TextView)dialogView.findViewById(R.id.title);
        // Titles longer than 15 chars become their first 12 chars plus "...". A 20-char title
        // shows as 15 chars, while 13 to 15 char titles stay whole.
        if (activity.titles[activity.position].length() > 15)
        {
            String s1 = (new StringBuilder(String.valueOf(activity.titles[activity.position].substring(0, 12)))).append("...").toString();
            textview.setText(AppHelper.recodeLatin1ToGbk(s1));
        } else
        {
            String s = AppHelper.recodeLatin1ToGbk(activity.titles[activity.position]);
            textview.setText(s);
        }
        Button button = (Button)dialogView.findViewById(R.id.button1);
        Button button1 = (Button)dialogView.findViewById(R.id.button2);
        Button button2 = (Button)dialogView.findViewById(R.id.button3);
        Button button3 = (Button)dialogView.findViewById(R.id.button4);
        Button button4 = (Button)dialogView.findViewById(R.id.button5);
        Button button5 = (Button)dialogView.findViewById(R.id.button6);
        button.setText("Play now");
        if (flag)
        {
            button1.setText("Remove from My Favorites");
        } else
        {
            button1.setText("Add to My Favorites");
        }
        button2.setText("Delete");
        button3.setText("Set as");
        button4.setText("Edit tags");
        button5.setText("Make a Ring");
        // When the file is missing, only Delete stays visible.
        if (!activity.selectedFile.exists())
        {
            button.setVisibility(View.GONE);
            button1.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);
            Toast.makeText(activity, "No Songs,Please Delete", Toast.LENGTH_SHORT).show();
        }
        button.setOnClickListener(new PlayNowClickListener(this, dialog));
        button1.setOnClickListener(new FavoriteClickListener(this, flag, dialog));
        button2.setOnClickListener(new DeleteClickListener(this, dialog));
        button3.setOnClickListener(new SongSetAsClickListener(this, dialog));
        button4.setOnClickListener(new EditClickListener(this, dialog));
        button5.setOnClickListener(new RingtoneEditClickListener(this, dialog));
        // Passing true also makes the dialog cancelable again, overriding setCancelable(false)
        // above.
        dialog.setCanceledOnTouchOutside(true);
    }
}
