/*
 * Opens a per-song options dialog when a row of the artist list is tapped. It stores the tapped
 * file on the activity, shows the song_dialog layout with a shortened title, and gives each action
 * button a listener that holds this object, the position and the dialog. When the file is missing
 * on disk, every action except Delete is hidden.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.AppHelper;

import java.io.File;

class ArtistItemClickListener implements AdapterView.OnItemClickListener {
    final ArtistListActivity activity;

    ArtistItemClickListener(ArtistListActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // filePaths and titles are parallel arrays indexed by the row position; selectedFile is
        // what the existence check below tests.
        activity.selectedFile = new File(activity.filePaths[position]);
        LayoutInflater inflater = activity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.song_dialog, (ViewGroup) activity.getWindow().getDecorView(), false);
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setContentView(rootView);

        dialog.show();
        TextView title = (TextView) rootView.findViewById(R.id.title);
        // Titles longer than 15 characters are cut to their first 12 plus "...", so a 20-character
        // title shows as 15 characters; one of exactly 15 is shown whole.
        if (activity.titles[position].length() > 15) {
            String text = activity.titles[position].substring(0, 12) + "...";
            title.setText(AppHelper.recodeLatin1ToGbk(text));
        } else {
            title.setText(AppHelper.recodeLatin1ToGbk(activity.titles[position]));
        }

        Button button1 = (Button) rootView.findViewById(R.id.button1);
        Button button2 = (Button) rootView.findViewById(R.id.button2);
        Button button3 = (Button) rootView.findViewById(R.id.button3);
        Button button4 = (Button) rootView.findViewById(R.id.button4);
        Button button5 = (Button) rootView.findViewById(R.id.button5);
        Button button6 = (Button) rootView.findViewById(R.id.button6);

        button1.setText("Play now");
        button3.setText("Delete");
        button4.setText("Set as");
        button5.setText("Edit tags");
        button6.setText("Make a Ring");

        // button2 gets no listener here and is always hidden.
        button2.setVisibility(View.GONE);

        // With the file gone, only Delete stays visible, so the entry can still be removed.
        if (activity.selectedFile.exists() == false) {
            button1.setVisibility(View.GONE);
            button4.setVisibility(View.GONE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.GONE);
        }

        button1.setOnClickListener(new PlayPositionClickListener(this, position, dialog));
        button3.setOnClickListener(new DeleteItemClickListener(this, position, dialog));
        button4.setOnClickListener(new SetAsMenuClickListener(this, dialog));
        button5.setOnClickListener(new EditDialogClickListener(this, position, dialog));
        button6.setOnClickListener(new RingtoneDialogClickListener(this, position, dialog));
        // Runs after all listeners are attached; a touch outside the dialog then closes it.
        dialog.setCanceledOnTouchOutside(true);

    }


}
