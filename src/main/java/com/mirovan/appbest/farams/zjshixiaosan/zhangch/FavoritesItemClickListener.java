/*
 * Opens the per-song action dialog when a row in the favorites list is tapped. It records the
 * tapped file on the activity, inflates song_dialog, shortens the title and hides the buttons that
 * need the file on disk. Each button gets a listener that holds this object, the row position and
 * the dialog. Those listeners reach the activity through this object, so they all share its arrays
 * and selectedFile.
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

class FavoritesItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * The activity's arrays, such as paths, titles and songIds, are indexed by list position.
		 */
		final MyFavoritiesActivity activity;

		FavoritesItemClickListener(MyFavoritiesActivity myFavoritiesActivity) {
			this.activity = myFavoritiesActivity;
		}

		@Override
        public void onItemClick(AdapterView<?> view, View v, final int position, long id) {
            // selectedFile is shared activity state that the later dialog actions read, so it is
            // set before the dialog opens.
            activity.selectedFile = new File(activity.paths[position]);
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated against the decor view only for layout parameters, not attached to it,
            // because the dialog takes the view.
            View rootView = inflater.inflate(R.layout.song_dialog, (ViewGroup) activity.getWindow().getDecorView(),
                    false);
            final Dialog dialog = new Dialog(activity, R.style.dialog);
            dialog.setCancelable(false);
            dialog.setContentView(rootView);
            dialog.show();
            TextView title = (TextView) rootView.findViewById(R.id.title);
            // Titles longer than 15 characters are cut to their first 12 plus three dots. A
            // 20-character title therefore shows as 15 characters, and a title of exactly 15 stays
            // whole.
            if (activity.titles[position].length() > 15) {
                title.setText(AppHelper.recodeLatin1ToGbk(activity.titles[position].substring(0, 12) + "..."));
            } else {
                title.setText(AppHelper.recodeLatin1ToGbk(activity.titles[position]));
            }
            Button play = (Button) rootView.findViewById(R.id.button1);
            Button favorite = (Button) rootView.findViewById(R.id.button2);
            Button delete = (Button) rootView.findViewById(R.id.button3);
            Button setAs = (Button) rootView.findViewById(R.id.button4);
            Button edit = (Button) rootView.findViewById(R.id.button5);
            Button ring = (Button) rootView.findViewById(R.id.button6);
            play.setText("Play now");
            delete.setText("Delete");
            setAs.setText("Set as");
            edit.setText("Edit tags");
            ring.setText("Make a Ring");
            // The favorite button is never shown here.
            favorite.setVisibility(View.GONE);
            // If the file is gone, only Delete stays visible, so the missing entry can still be
            // removed.
            if (!activity.selectedFile.exists()) {
                play.setVisibility(View.GONE);
                setAs.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                ring.setVisibility(View.GONE);
            }
            play.setOnClickListener(new FavoritePlayListener(this, position, dialog));
            delete.setOnClickListener(new FavoriteDeleteListener(this, position, dialog));
            // Set as gets no position and relies on the activity state set above.
            setAs.setOnClickListener(new FavoriteSetAsListener(this, dialog));
            edit.setOnClickListener(new FavoriteEditListener(this, position, dialog));
            ring.setOnClickListener(new FavoriteRingListener(this, position, dialog));
            dialog.setCanceledOnTouchOutside(true);
        }
    }
