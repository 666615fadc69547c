/*
 * Shows the tasks returned by MyClickPreferences.getTasks in a three-column grid. The
 * RecyclerGridAdapter gets mode ARG_TASK_ID and the selection listener. The listener arrives
 * through the arguments Bundle set by getNewInstance and is removed once it has been read, so the
 * instance must be created through that factory for onCreateView to find its arguments. mContext
 * comes from onAttach and is used both to read the tasks and to build the layout manager.
 */
package com.telvibex.cliki.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.adapter.RecyclerGridAdapter;
import com.telvibex.cliki.pojo.MyClickActions;

import java.util.ArrayList;

public class TaskFragment extends Fragment {
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Public and non-final; its value, 2, is the mode passed to RecyclerGridAdapter.
     */
    public static int ARG_TASK_ID = 2;
    private ArrayList<MyClickActions> mDataList;
    private static final String ARG_CALL_BACK_LISTENER = "call_back";

    public TaskFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_task, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rvTask);
        mDataList = MyClickPreferences.getTasks(mContext);
        RecyclerGridAdapter.ItemSelectListener listener = (RecyclerGridAdapter.ItemSelectListener)getArguments().getSerializable(ARG_CALL_BACK_LISTENER);
        // After this removal, a later onCreateView on the same instance would read a null
        // listener.
        getArguments().remove(ARG_CALL_BACK_LISTENER);

        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(layoutManager);

        RecyclerGridAdapter adapter = new RecyclerGridAdapter(mContext, mDataList, ARG_TASK_ID, listener);
        mRecyclerView.setAdapter(adapter);
        return v;
    }

    /**
     * The listener is stored with putSerializable, so it must be serializable.
     */
    public static TaskFragment getNewInstance(RecyclerGridAdapter.ItemSelectListener onClickListener){
        TaskFragment taskFragment = new TaskFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_CALL_BACK_LISTENER, onClickListener);
        taskFragment.setArguments(bundle);
        return taskFragment;
    }

    public interface setOnClickListener{
        void onClick();
    }
}
