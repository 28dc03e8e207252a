/*
 * Loads the MP3 named by the intent into Mp3Frames and shows its levels in DisplayView. startFrame
 * and endFrame form a half-open frame range that marker drags and typed seconds all change through
 * setFrame. refreshDisplay then pushes that range into the view, moves the marker views and
 * rewrites the time fields. Zoom changes the view's scale and brings the focused marker back into
 * sight. Saving writes the range's frames to a new file, adds it to the media library, and then
 * offers follow-up choices through helper listeners and a handler. Errors go through handleError,
 * which counts them in preferences.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovan.appbest.farams.zjshixiaosan.zhangch.R;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.search.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Cuts a part of an MP3 file (intent data = its path) between a start and an end marker into a
 * new ringtone or notification sound.
 */
public class RingdroidEditActivity extends Activity
        implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener {
    /**
     * Matched in onActivityResult to tell the contact picker's result apart.
     */
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 1;
    /**
     * At scale 6 the track is 64 view widths wide.
     */
    private static final int MAX_SCALE = 6;

    /**
     * The intent's data string, used both to read the file and to suggest the save name.
     */
    String filename;
    Mp3Frames frames;
    int startFrame;
    int endFrame;
    DisplayView displayView;
    int displayScale;
    /**
     * The marker whose position zooming keeps in view; restored from "end_focused".
     */
    View focusView;
    View startMarker;
    View endMarker;
    EditText startText;
    EditText endText;
    /** The saved file, kept while the contacts picker is open. */
    Uri savedUri;
    /**
     * Touch-down x and scroll position, so each move scrolls by the distance from where the drag
     * began.
     */
    private int dragX;
    private int dragPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor);
        filename = getIntent().getData().toString();
        ((TextView) findViewById(R.id.editor_info)).setText(new File(filename).getName());
        displayView = (DisplayView) findViewById(R.id.editor_display);
        startMarker = findViewById(R.id.editor_start_marker);
        endMarker = findViewById(R.id.editor_end_marker);
        startText = (EditText) findViewById(R.id.editor_start_text);
        endText = (EditText) findViewById(R.id.editor_end_text);
        focusView = startMarker;
        try {
            // Mp3Frames.read takes the whole file into memory.
            frames = Mp3Frames.read(new File(filename));
        } catch (IOException e) {
            handleError(getText(R.string.editor_read_error), e);
            // The views are left without listeners, since there are no frames to edit.
            return;
        }
        displayView.setFrames(frames.levels, frames.count);
        startFrame = 0;
        // By default the whole track is selected.
        endFrame = frames.count;
        int position = 0;
        if (savedInstanceState != null) {
            startFrame = savedInstanceState.getInt("start");
            endFrame = savedInstanceState.getInt("end");
            displayScale = savedInstanceState.getInt("scale");
            position = savedInstanceState.getInt("position");
            // savedUri is restored so that a contact pick finishing after recreation still knows
            // which file to assign.
            savedUri = savedInstanceState.getParcelable("saved_uri");
            if (savedInstanceState.getBoolean("end_focused")) {
                focusView = endMarker;
            }
        }
        displayView.setOnTouchListener(this);
        startMarker.setOnTouchListener(this);
        endMarker.setOnTouchListener(this);
        startMarker.setOnFocusChangeListener(this);
        endMarker.setOnFocusChangeListener(this);
        watchTime(startText, true);
        watchTime(endText, false);
        findViewById(R.id.editor_zoom_in).setOnClickListener(this);
        findViewById(R.id.editor_zoom_out).setOnClickListener(this);
        findViewById(R.id.editor_save).setOnClickListener(this);
        // Runs once the views are laid out, when their widths are known.
        displayView.post(new UiRefreshRunnable(this, position));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("start", startFrame);
        outState.putInt("end", endFrame);
        outState.putInt("scale", displayScale);
        // Read from the view, which holds the scroll position.
        outState.putInt("position", displayView.getPosition());
        outState.putBoolean("end_focused", focusView == endMarker);
        outState.putParcelable("saved_uri", savedUri);
    }

    /**
     * Typed seconds move the marker; text that is no number is ignored until it is one.
     */
    private void watchTime(EditText field, final boolean start) {
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                try {
                    // getFrame rounds to the nearest frame and clamps to 0..count. At 44100 Hz and
                    // 1152 samples a frame, 26.1 s gives frame 999.
                    setFrame(start, frames.getFrame(Double.parseDouble(s.toString())));
                } catch (NumberFormatException e) {
                    return;
                }
                // showTime leaves the focused field alone, so the text being typed is not
                // rewritten.
                refreshDisplay();
            }
        });
    }

    /**
     * The start stays between 0 and the end, the end between the start and the last frame.
     */
    void setFrame(boolean start, int frame) {
        if (start) {
            // For example, with the end at 500, asking for a start of 620 gives 500.
            startFrame = Math.max(0, Math.min(endFrame, frame));
        } else {
            endFrame = Math.max(startFrame, Math.min(frames.count, frame));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_zoom_in:
            case R.id.editor_zoom_out:
                // Zoom in adds 1 and zoom out subtracts 1, clamped to 0..MAX_SCALE.
                displayScale = Math.max(0, Math.min(MAX_SCALE, displayScale + (v.getId() == R.id.editor_zoom_in ? 1 : -1)));
                displayView.setScale(displayScale);
                // The new scale moves every frame's pixel, so the focused marker is put back in
                // view.
                handleFocus(focusView);
                break;
            case R.id.editor_save:
                showSaveDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Dragging the display scrolls it; dragging a marker moves it to the frame under the finger.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == displayView) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragX = (int) event.getX();
                dragPosition = displayView.getPosition();
            } else {
                int position = dragPosition + dragX - (int) event.getX();
                displayView.setPosition(Math.max(0, Math.min(displayView.maxPosition(), position)));
                refreshDisplay();
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Focusing the marker makes onFocusChange record it as the one zoom follows.
            v.requestFocus();
        }
        // The marker's x, which includes its translation, plus the touch x inside it gives the x
        // in the parent; adding the scroll position gives the track pixel, and its frame.
        setFrame(v == startMarker, displayView.pixelToFrame(displayView.getPosition() + (int) (v.getX() + event.getX())));
        refreshDisplay();
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus changes nothing; the last marker that gained it stays current.
        if (hasFocus) {
            focusView = v;
            handleFocus(v);
        }
    }

    /**
     * A marker out of view is scrolled to the middle, as far as the track allows.
     */
    void handleFocus(View marker) {
        int pixel = displayView.frameToPixel(marker == endMarker ? endFrame : startFrame);
        int position = displayView.getPosition();
        int width = displayView.getWidth();
        // A visible marker leaves the scroll alone. Otherwise, with the marker at pixel 5000 and a
        // width of 1080, position becomes 4460.
        if (pixel < position || pixel > position + width) {
            position = pixel - width / 2;
        }
        // Near either end of the track the clamp keeps the marker from being centred.
        displayView.setPosition(Math.max(0, Math.min(displayView.maxPosition(), position)));
        refreshDisplay();
    }

    void refreshDisplay() {
        displayView.setSelection(startFrame, endFrame);
        int position = displayView.getPosition();
        // Subtracting half the marker's width centres the marker view on its frame's pixel.
        startMarker.setTranslationX(displayView.frameToPixel(startFrame) - position - startMarker.getWidth() / 2);
        endMarker.setTranslationX(displayView.frameToPixel(endFrame) - position - endMarker.getWidth() / 2);
        showTime(startText, startFrame);
        showTime(endText, endFrame);
    }

    /**
     * A field being typed in keeps its text.
     */
    private void showTime(EditText field, int frame) {
        // The US locale gives a '.' decimal point, which Double.parseDouble reads back when the
        // field is edited.
        String text = String.format(Locale.US, "%.2f", frames.getSeconds(frame));
        // Skipping identical text also avoids firing the text watcher for nothing.
        if (!field.hasFocus() && !text.equals(field.getText().toString())) {
            field.setText(text);
        }
    }

    private void showSaveDialog() {
        final View form = getLayoutInflater().inflate(R.layout.editor_save, null);
        String name = new File(filename).getName();
        // A dot at index 0 isn't treated as an extension, so ".mp3" stays whole while "song.mp3"
        // becomes "song".
        if (name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        ((EditText) form.findViewById(R.id.editor_save_name)).setText(name);
        new AlertDialog.Builder(this)
                .setTitle(R.string.save)
                .setView(form)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveRingtone(((EditText) form.findViewById(R.id.editor_save_name)).getText().toString().trim(),
                                ((RadioButton) form.findViewById(R.id.editor_save_ringtone)).isChecked());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Writes the selected frames to a new MP3 in the storage's Ringtones or Notifications folder and
     * registers it with the media library as that kind.
     */
    void saveRingtone(String title, boolean ringtone) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                ringtone ? Environment.DIRECTORY_RINGTONES : Environment.DIRECTORY_NOTIFICATIONS);
        // Keeps only letters, digits, spaces, underscores and hyphens, so "Wake up!" becomes "Wake
        // up".
        String name = title.replaceAll("[^\\p{L}\\p{N} _-]", "").trim();
        if (name.length() == 0) {
            // A title with nothing left after cleaning falls back to the kind's name.
            name = getString(ringtone ? R.string.editor_kind_ringtone : R.string.editor_kind_notification);
        }
        File file = new File(dir, name + ".mp3");
        // Takes the first free name: name.mp3, then name 2.mp3, name 3.mp3.
        for (int i = 2; file.exists(); i++) {
            file = new File(dir, name + " " + i + ".mp3");
        }
        try {
            // The mkdirs result is ignored; a folder that can't be made shows up as the
            // IOException from write.
            dir.mkdirs();
            frames.write(file, startFrame, endFrame);
        } catch (IOException e) {
            handleError(getText(R.string.editor_write_error), e);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // The library title keeps the typed text, characters the file name dropped included.
        values.put(MediaStore.MediaColumns.TITLE, title.length() > 0 ? title : name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // Duration in milliseconds: 500 frames of 1152 samples at 44100 Hz give 13061 ms.
        values.put(MediaStore.Audio.Media.DURATION, (long) (frames.getSeconds(endFrame - startFrame) * 1000));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, !ringtone);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // getContentUriForPath picks the internal or external audio table from the file's path.
        Uri uri = getContentResolver().insert(
                MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        if (ringtone) {
            showRingtoneSaved(uri);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.editor_saved)
                    .setMessage(R.string.editor_notification_saved)
                    .setPositiveButton(R.string.editor_yes, new SetNotificationListener(this, uri))
                    .setNegativeButton(R.string.editor_no, new ActivityExitListener(this))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Each of the dialog's buttons hands its id to RingtoneChoiceHandler as arg1.
     */
    private void showRingtoneSaved(Uri uri) {
        // The handler is created on the main thread, so the choice runs there after the click
        // handler returns.
        final Handler handler = new Handler(new RingtoneChoiceHandler(this, uri));
        View buttons = getLayoutInflater().inflate(R.layout.editor_after_save, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.editor_saved)
                .setMessage(R.string.editor_ringtone_saved)
                .setView(buttons)
                .setCancelable(false)
                .show();
        View.OnClickListener choice = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first; the button's id travels as arg1.
                handler.obtainMessage(0, v.getId(), 0).sendToTarget();
            }
        };
        buttons.findViewById(R.id.button_make_default).setOnClickListener(choice);
        buttons.findViewById(R.id.button_choose_contact).setOnClickListener(choice);
        buttons.findViewById(R.id.button_do_nothing).setOnClickListener(choice);
    }

    void chooseContactForRingtone(Uri uri) {
        // Kept in a field that is also saved in state, since the activity may be recreated while
        // the picker is open.
        savedUri = uri;
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                REQUEST_CODE_CHOOSE_CONTACT);
    }

    /**
     * The picked contact gets the saved file as its ringtone; editing ends either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_CHOOSE_CONTACT) {
            return;
        }
        // A cancelled pick or one with no contact changes nothing, but editing still ends below.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, savedUri.toString());
            // The picked contact's uri is updated directly with the file's uri as its custom
            // ringtone.
            getContentResolver().update(data.getData(), values, null, null);
            Toast.makeText(this, R.string.editor_contact_success, Toast.LENGTH_SHORT).show();
        }
        finishEditing();
    }

    void finishEditing() {
        finish();
    }

    /**
     * Counts the error. Once reports are allowed it is sent; until the user has answered, from
     * err_server_check errors on, the user is first asked; otherwise it is shown.
     */
    void handleError(CharSequence message, Exception error) {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // The count is raised and committed before deciding, so every error is counted, whatever
        // the user answers.
        int errorCount = prefs.getInt("err_count", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("err_count", errorCount);
        editor.commit();
        // 1 means sending was allowed, 0 means not answered yet; any other value only shows the
        // error.
        int allowed = prefs.getInt("err_server_allowed", 0);
        if (allowed == 1) {
            new ErrorReportTask().execute(message.toString(), Log.getStackTraceString(error));
        } else if (allowed == 0 && errorCount >= prefs.getInt("err_server_check", 1)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.editor_report_title)
                    .setMessage(R.string.editor_report_message)
                    .setPositiveButton(R.string.editor_report_allow, new AllowServerListener(this, editor))
                    .setNegativeButton(R.string.editor_report_later, new DeferServerCheckListener(this, editor, errorCount))
                    .setNeutralButton(R.string.editor_report_show, new ShowErrorListener(this, message, error))
                    .setCancelable(false)
                    .show();
            // The dialog's buttons take over; its show-error button is how the message is shown on
            // this path.
            return;
        }
        // Also reached after a report is sent, so the user still sees what went wrong.
        showError(message, error);
    }

    /**
     * Shows the message; its button ends editing.
     */
    void showError(CharSequence message, Exception error) {
        // The error is logged before the dialog opens.
        DebugLog.error("Ringdroid", message.toString(), error);
        new AlertDialog.Builder(this)
                .setTitle(R.string.editor_error)
                .setMessage(message)
                .setPositiveButton(R.string.editor_ok, new ActivityExitListener(this))
                .setCancelable(false)
                .show();
    }
}
