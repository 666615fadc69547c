package com.telvibex.cliki.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.activity.VoiceListActivity;
import com.telvibex.cliki.model.Mp3Files;

import java.util.ArrayList;

/**
 * One row per recording: its file name and a check box bound to the entry. A change of the box
 * updates the entry and tells the activity, which shows the delete button and the select-all state.
 */
public class AudioFilesListAdapter extends BaseAdapter {

    private final VoiceListActivity activity;
    private final ArrayList<Mp3Files> mp3FilesList;
    private final LayoutInflater inflater;

    public AudioFilesListAdapter(VoiceListActivity activity, ArrayList<Mp3Files> mp3FilesList) {
        this.activity = activity;
        this.mp3FilesList = mp3FilesList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mp3FilesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mp3FilesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_audio_files_list, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.tvName = (TextView) convertView.findViewById(R.id.row_audio_files_tv_name);
            mViewHolder.cbChecked = (CheckBox) convertView.findViewById(R.id.row_audio_files_cb_checked);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final Mp3Files mp3Files = mp3FilesList.get(position);
        mViewHolder.tvName.setText(mp3Files.getFile().getName());
        // The listener goes before setChecked, so binding a recycled row does not change its old
        // entry.
        mViewHolder.cbChecked.setOnCheckedChangeListener(null);
        mViewHolder.cbChecked.setChecked(mp3Files.isChecked());
        mViewHolder.cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mp3Files.setChecked(isChecked);
                activity.showDeleteButton();
                activity.setCheckedValue(mp3FilesList);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        CheckBox cbChecked;
    }
}
