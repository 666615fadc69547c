/*
 * Lists the .mp3 files in the Cliki/Audio folder under the public Pictures directory, lets the
 * user tick entries, and deletes the ticked files in the background. onCreate scans the folder
 * into mp3FilesList and hands that same list to AudioFilesListAdapter. The select-all box and
 * setCheckedValue change or read each entry's checked flag, and showDeleteButton shows the delete
 * icon whenever at least one entry is ticked. DeleteFileTask deletes the checked files off the UI
 * thread, then rescans the folder and resets the list, the empty-state text and the controls.
 */
package com.telvibex.cliki.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.adapter.AudioFilesListAdapter;
import com.telvibex.cliki.model.Mp3Files;

import java.io.File;
import java.util.ArrayList;

public class VoiceListActivity extends Activity {
    ListView lvFiles;
    /**
     * Holds one Mp3Files per .mp3 found, each with its own checked flag. The adapter is built on
     * this same object, so onPostExecute clears and refills it in place rather than replacing it,
     * and then calls notifyDataSetChanged.
     */
    ArrayList<Mp3Files> mp3FilesList = new ArrayList<>();
    private TextView tvFiles;
    private AudioFilesListAdapter audioFilesListAdapter;
    private ImageView ivDelete;
    private CheckBox cb_select_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar() can return null when the theme has no action bar, and the catch keeps the
        // resulting exception from stopping onCreate.
        try {
            getActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_voice_list);

        NotificationManager nMgr = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, each time the list screen is created.
        nMgr.cancelAll();

        lvFiles = (ListView) findViewById(R.id.voice_list_lv_files);
        tvFiles = (TextView) findViewById(R.id.voice_list_tv_files);
        ivDelete = (ImageView) findViewById(R.id.deleteFiles);
        cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
        // The path is <public Pictures>/Cliki/Audio. onPostExecute builds the same path again, so
        // both places must change together.
        File f = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Cliki" + File.separator + "Audio");

        // listFiles() is null when the audio folder does not exist yet
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                // The match is case-sensitive, so "memo.mp3" is listed but "memo.MP3" is skipped.
                if (file.getName().endsWith(".mp3")) {
                    Mp3Files mp3Files = new Mp3Files();
                    mp3Files.setChecked(false);
                    mp3Files.setFile(file);
                    mp3FilesList.add(mp3Files);
                }
            }
        }

        // When no file matched, the empty-state text replaces the list and the select-all box is
        // hidden.
        if (mp3FilesList.size() > 0) {
            tvFiles.setVisibility(View.GONE);
            lvFiles.setVisibility(View.VISIBLE);
            cb_select_all.setVisibility(View.VISIBLE);
        } else {
            tvFiles.setVisibility(View.VISIBLE);
            lvFiles.setVisibility(View.GONE);
            cb_select_all.setVisibility(View.GONE);
        }

        audioFilesListAdapter = new AudioFilesListAdapter(VoiceListActivity.this, mp3FilesList);
        lvFiles.setAdapter(audioFilesListAdapter);

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteFileTask().execute();
            }
        });

        cb_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the box's new state to every entry, so ticking it with three files marks
                // all three. The delete icon then follows through showDeleteButton.
                if (mp3FilesList!=null && mp3FilesList.size()>0) {
                    for (int i = 0; i < mp3FilesList.size(); i++){
                        mp3FilesList.get(i).setChecked(cb_select_all.isChecked());
                    }
                    audioFilesListAdapter.notifyDataSetChanged();
                    showDeleteButton();
                }
            }
        });

    }

    /**
     * Stops at the first checked entry and shows the icon. If nothing is checked, or the list is
     * empty, the icon is hidden.
     */
    public void showDeleteButton(){

        boolean showButton = false;
        for (int i = 0 ; i < mp3FilesList.size();i++){
            if (mp3FilesList.get(i).isChecked()){
                showButton = true;
                break;
            }
        }

        if (showButton){
            ivDelete.setVisibility(View.VISIBLE);
        }else {
            ivDelete.setVisibility(View.GONE);
        }

    }

    /**
     * Points mp3FilesList at the given list, then ticks select-all only when every entry is
     * checked. For example, 2 of 3 checked leaves it unticked, and an empty list ticks it because
     * 0 equals 0.
     */
    public void setCheckedValue(@NonNull ArrayList<Mp3Files> fileArrayList){

        mp3FilesList = fileArrayList;
        int checkedCount = 0;
        for (int i = 0;i<fileArrayList.size();i++){
            if (fileArrayList.get(i).isChecked()){
                checkedCount++;
            }
        }

        if (checkedCount==fileArrayList.size()){
            cb_select_all.setChecked(true);
        }else {
            cb_select_all.setChecked(false);
        }

    }

    /**
     * Deletes the checked files on a worker thread while a progress dialog is shown, then rebuilds
     * the list on the UI thread.
     */
    private class DeleteFileTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here on the UI thread and dismissed at the start of
            // onPostExecute.
            progressDialog = new ProgressDialog(VoiceListActivity.this);
            progressDialog.setMessage("Deleting file/s...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int pos = 0; pos < mp3FilesList.size(); pos++) {
                Mp3Files mp3file = mp3FilesList.get(pos);
                if (mp3file.isChecked()) {
                    // One attempt: a file that is already gone or cannot be deleted stays as it
                    // is, and the rebuild in onPostExecute shows what is left.
                    mp3file.getFile().delete();
                    // The entry is unchecked, so a later pass does not count it as pending. The
                    // list itself is left to the UI thread, which the adapter reads from.
                    mp3file.setChecked(false);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            // If any entry is still checked after the pass, another task is started. Otherwise the
            // folder is scanned again from scratch.
            boolean delete = false;
            for (int i =0 ; i < mp3FilesList.size();i++){
                if (mp3FilesList.get(i).isChecked()){
                    delete = true;
                    break;
                }
            }

            if (delete){
                new DeleteFileTask().execute();
            }else {
                // The list is cleared and refilled in place, so the adapter that was given this
                // object in onCreate sees the new contents.
                mp3FilesList.clear();
                File f = new File(
                        Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "Cliki" + File.separator + "Audio");

                for (File file : f.listFiles()) {
                    if (file.getName().endsWith(".mp3")) {
                        Mp3Files mp3Files = new Mp3Files();
                        mp3Files.setChecked(false);
                        mp3Files.setFile(file);
                        mp3FilesList.add(mp3Files);
                    }
                }

                audioFilesListAdapter.notifyDataSetChanged();

                showDeleteButton();
                // After a rescan every entry is new and unchecked, so the select-all box is
                // cleared to match.
                cb_select_all.setChecked(false);

                if (mp3FilesList.size() > 0) {
                    tvFiles.setVisibility(View.GONE);
                    lvFiles.setVisibility(View.VISIBLE);
                    cb_select_all.setVisibility(View.VISIBLE);

                } else {

                    tvFiles.setVisibility(View.VISIBLE);
                    lvFiles.setVisibility(View.GONE);
                    cb_select_all.setVisibility(View.GONE);

                }

            }

        }
    }

}
