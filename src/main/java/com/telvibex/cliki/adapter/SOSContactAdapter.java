/*
 * Lists SOS contacts stored as comma-separated strings, showing the text before the first comma.
 * Each row lets the user delete that contact after a yes/no dialog. On yes, the entry is removed
 * from the shared list, the remaining entries are saved to preferences as a string set, and the
 * list and the host activity are refreshed. The context must be a SOSSettingsAct, because
 * showAlertDialog casts it to Activity and to SOSSettingsAct.
 */
package com.telvibex.cliki.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.activity.SOSSettingsAct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SOSContactAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This is the caller's own list, so a removal made here also changes it for the caller.
     */
    ArrayList<String> contactsArrayList;
    private final LayoutInflater inflater;

    public SOSContactAdapter(Context context, ArrayList<String> contactsArrayList) {
        this.context=context;
        this.contactsArrayList = contactsArrayList;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return contactsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a removal.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        if(convertView==null)
        {
            // A new row is inflated only when no recycled view is offered. The ViewHolder stored
            // in the tag lets reused rows skip the view lookups.
            convertView = inflater.inflate(R.layout.row_contacts_list, null);
            mViewHolder = new ViewHolder();
            mViewHolder.tvName = (TextView) convertView.findViewById(R.id.row_contacts_activity_tv_name);
            mViewHolder.ivDecline = (ImageView) convertView.findViewById(R.id.row_contacts_activity_iv_decline);
            convertView.setTag(mViewHolder);


        }
        else
        {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The name shown is the text before the first comma. An entry without a comma is shown
        // whole.
        String[] contactSplit = contactsArrayList.get(position).split(",");

        mViewHolder.tvName.setText(contactSplit[0]);
        mViewHolder.ivDecline.setVisibility(View.VISIBLE);

        // The listener is set again on every bind, so a recycled row deletes the position it
        // currently shows.
        mViewHolder.ivDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAlertDialog(position);
            }
        });



        return convertView;

    }

    private class ViewHolder
    {
        TextView tvName;
        ImageView ivDecline;

    }

    private void showAlertDialog(final int position) {

        AlertDialog alertDialog = null;

        // No dialog is built when the activity is already finishing.
        if (!((Activity) context).isFinishing()) {
            if (alertDialog == null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialog = alertDialogBuilder.create();
            }

            alertDialog.setMessage("Are you sure you want to delete this contact?");

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    "NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Removes by the position captured at bind time, then saves what is
                            // left.
                            contactsArrayList.remove(position);

                            // Because the entries are stored as a HashSet, their order is not kept
                            // and duplicate entries are saved as one.
                            Set<String> set = new HashSet<>(contactsArrayList);

                            Common.setStringListPrefrences(context, context.getString(R.string.prefSosContactList), set,"cliki");

                            notifyDataSetChanged();
                            ((SOSSettingsAct) context).setListViewHeightBasedOnChildren();
                            dialog.dismiss();

                        }
                    });

            alertDialog.show();
        }


    }
}
