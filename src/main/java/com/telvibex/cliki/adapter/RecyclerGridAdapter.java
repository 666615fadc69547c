/*
 * Shows a grid of MyClickActions, each with a label and an icon, and reports the chosen action to
 * an ItemSelectListener. mFragmentid, fixed in the constructor, picks both the row layout and what
 * a tap does. In the function and launch-app grids, a tap reports the item at once. In the task
 * grid, the web-page task first asks for a URL and reports only once it validates, while the
 * find-phone task reports directly. Task rows also take a label background from two fixed colours,
 * chosen by position.
 */
package com.telvibex.cliki.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.Utils.Utils;
import com.telvibex.cliki.fragment.GridSelectionFragment;
import com.telvibex.cliki.fragment.TaskFragment;
import com.telvibex.cliki.pojo.MyClickActions;

import java.io.Serializable;
import java.util.ArrayList;

public class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerGridAdapter.ViewHolder> {

    /**
     * The constructor replaces this default with the caller's list. getItemCount and binding read
     * that list directly, so the caller must notify the adapter after changing it.
     */
    private ArrayList<MyClickActions> mDataList = new ArrayList<>();
    private Context mContext;
    private int mFragmentid;
    /**
     * These are the label backgrounds for the task grid: row 0 gets the first colour and row 1 the
     * second.
     */
    private ArrayList<Integer> mColor = new ArrayList<>();
    private ItemSelectListener mListener;

    public RecyclerGridAdapter(Context context, ArrayList<MyClickActions> dataList, int fragmentid,
                               ItemSelectListener listener) {
        mContext = context;
        mDataList = dataList;
        mListener = listener;
        mColor.add(Color.parseColor("#1F487C"));
        mColor.add(Color.parseColor("#77933C"));
        mFragmentid = fragmentid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The task id selects row_grid_task. Every other id, including the function and launch-app
        // ids, uses grid_item.
        if (mFragmentid == TaskFragment.ARG_TASK_ID) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_grid_task, parent, false);

        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false);
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final MyClickActions clickActions = mDataList.get(position);

        holder.name.setText(clickActions.actionName);
        holder.icon.setImageDrawable(clickActions.actionIcon);

        if (mFragmentid == TaskFragment.ARG_TASK_ID) {
            holder.name.setBackgroundColor(mColor.get(position));
        }

        holder.llrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The function and launch-app grids hand the tapped item back unchanged. With no
                // listener set, the tap does nothing.
                if (mFragmentid == GridSelectionFragment.FUNCTION_ID) {
                    if (mListener != null) {
                        mListener.onItemSelected(mDataList.get(position));
                    }
                } else if (mFragmentid == GridSelectionFragment.LAUNCH_APP_ID) {

                    if (mListener != null) {
                        mListener.onItemSelected(mDataList.get(position));
                    }
                } else if (mFragmentid == TaskFragment.ARG_TASK_ID) {

                    final MyClickActions actions = mDataList.get(position);
                    // Only the two task ids below react to a tap. Any other actionId in the task
                    // grid is ignored.
                    switch (actions.actionId) {
                        case MyClickPreferences.LAUNCH_WEB_PAGE_TASK_ID:
                            // show enter url dialog.
                            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_edit_text_dialog, null);
                            final EditText input = (EditText) dialogView.findViewById(R.id.dialog_input);
                            // The positive button starts with a null listener, and its real
                            // listener is set on the button after show(). That replaces the
                            // default dismiss, so invalid input leaves the dialog open until a
                            // valid URL is entered or the user cancels.
                            final AlertDialog dialog = new AlertDialog.Builder(mContext)
                                    .setTitle("Enter web address to open")
                                    .setView(dialogView)
                                    .setPositiveButton("Done", null)
                                    .setNegativeButton(android.R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                // The handler is empty because the dialog already
                                                // closes itself when Cancel is pressed.
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                }
                                            }).create();

                            dialog.show();
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // validate web url.
                                    String url = input.getText().toString().trim();
                                    if (url.length() > 0) {
                                        if (Utils.isValidUrl(url)) {
                                            actions.url = url;
                                            actions.url = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
                                            if (mListener != null) {
                                                mListener.onItemSelected(actions);
                                            }
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(mContext, "Please enter valid URL", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext, "Enter web address to open.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            break;
                        // Find-phone needs no input, so the item is reported as it stands.
                        case MyClickPreferences.FIND_PHONE_TASK:
                            if (mListener != null) {
                                mListener.onItemSelected(actions);
                            }
                            break;
                    }

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private LinearLayout llrowLayout;

        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.grid_item_image);
            name = (TextView) view.findViewById(R.id.grid_item_label);
            llrowLayout = (LinearLayout) view.findViewById(R.id.ll_row_layout);
        }
    }

    /**
     * The listener type is Serializable, so an implementation can be stored wherever a
     * Serializable value is accepted, such as a Bundle.
     */
    public interface ItemSelectListener extends Serializable {
        public void onItemSelected(MyClickActions item);
    }
}
