/*
 * Shows a three-column grid of choices in one of two modes, set through newInstance arguments. In
 * FUNCTION_ID mode it builds a fixed list of device functions at once. In LAUNCH_APP_ID mode it
 * lists the launchable installed apps on a background AsyncTask and shows a progress bar until
 * they are loaded. The selection listener travels in the argument Bundle as a Serializable and is
 * handed to the RecyclerGridAdapter together with the mode. mContext is set in onAttach and is
 * used when the list is built.
 */
package com.telvibex.cliki.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.adapter.RecyclerGridAdapter;
import com.telvibex.cliki.pojo.MyClickActions;

import java.util.ArrayList;
import java.util.List;

public class GridSelectionFragment extends Fragment {

    /**
     * Both mode values are passed on to RecyclerGridAdapter, which receives them alongside the
     * data list.
     */
    public static final int FUNCTION_ID = 7;
    public static final int LAUNCH_APP_ID = 8;
    private static final String MODE = "grid_mode";
    private static final String ARG_CALL_BACK_LISTENER = "call_back";
    private static final String ARG_IS_LONG_CLICK = "is_long_click";
    private RecyclerView mRecyclerView;
    private ArrayList<MyClickActions> mDataList;
    private ProgressBar mProgressBar;
    private int           mSelectedMode;
    private Context       mContext;

    RecyclerGridAdapter.ItemSelectListener listener;

    public GridSelectionFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a missing mode falls back to FUNCTION_ID.
        mSelectedMode = getArguments().getInt(MODE, FUNCTION_ID);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_grid_selection, container, false);
        listener = (RecyclerGridAdapter.ItemSelectListener)getArguments().getSerializable(ARG_CALL_BACK_LISTENER);
        // The listener is read once and then removed from the arguments, so a later onCreateView
        // on the same instance gets null from this lookup.
        getArguments().remove(ARG_CALL_BACK_LISTENER);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rvTask);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        // There is no default case, so any other mode leaves the grid with no adapter.
        switch (mSelectedMode){
            case FUNCTION_ID:
                mDataList = getFunctionsList(getArguments().getBoolean(ARG_IS_LONG_CLICK));
                RecyclerGridAdapter adapter = new RecyclerGridAdapter(mContext, mDataList, FUNCTION_ID, listener);
                mRecyclerView.setAdapter(adapter);
                break;
            case LAUNCH_APP_ID:
                // The adapter for this mode is set in onPostExecute once the app list has loaded,
                // not here.
                new ApplicationLoader().execute();
                break;
        }

        return v;
    }

    private ArrayList<MyClickActions> getApplicationList() throws PackageManager.NameNotFoundException {
        ArrayList<MyClickActions> applicationsList = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        // Returns every installed application; the launchable filter below decides which ones
        // appear in the grid.
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo appInfo : packages){
            MyClickActions clickActions = new MyClickActions();
            clickActions.packageName = appInfo.packageName;
            // Only apps with a launcher intent become OPEN_APPLICATION actions, carrying their
            // icon and label.
            if(isLaunchableApp(clickActions.packageName, mContext.getPackageManager())) {
                clickActions.actionId = MyClickPreferences.OPEN_APPLICATION;
                clickActions.actionIcon = appInfo.loadIcon(pm);
                clickActions.actionName = appInfo.loadLabel(pm).toString();
                applicationsList.add(clickActions);
            }
        }
        return applicationsList;
    }

    private boolean isLaunchableApp(String packageName, PackageManager pm){
        return pm.getLaunchIntentForPackage(packageName) != null;
    }

    private ArrayList<MyClickActions> getFunctionsList(boolean isLongClick){
        // FUNCTION_NAME, FUNCTION_ICON and FUNCTION_IDS are parallel arrays matched by index, so a
        // new function must go in at the same position in all three.
        final String[] FUNCTION_NAME = {"Music\nPlay/Pause", "Music Next Song", "Walkie-Talkie",
                "Alert Phone", "Activate\nVoice Command", "Flashlight\nON/OFF", "Voice Recorder\nStart/Pause",
                "Camera\nSingle Shot", "Camera\nMulti Shot", "SOS"};
        final int[] FUNCTION_ICON = {R.drawable.ic_play_red, R.drawable.ic_next_red, R.drawable.walkitalkiselected,
                R.drawable.ic_alert, R.drawable.voicecommandselected, R.drawable.tourchselected, R.drawable.micselected,
                R.drawable.ic_single, R.drawable.ic_multi, R.drawable.sos};
        final int[] FUNCTION_IDS ={MyClickPreferences.MUSIC_PLAY_PAUSE, MyClickPreferences.MUSIC_PLAY_NEXT,
                MyClickPreferences.WAKIE_TAKIE, MyClickPreferences.TETHER_ALERT, MyClickPreferences.ACTIVATE_VOICE_COMMAND,
                MyClickPreferences.FLASH_LIGHT, MyClickPreferences.VOICE_RECORDER, MyClickPreferences.CAMERA_SINGLE_SHOT,
                MyClickPreferences.CAMERA_MULTI_SHOT, MyClickPreferences.SOS_ALERT_ID};

        ArrayList<MyClickActions> functionsList = new ArrayList<>();
        // The bound is the shorter of the names and icons arrays, both 10 long, so FUNCTION_IDS
        // must hold at least that many entries.
        for(int i=0; i< Math.min(FUNCTION_NAME.length, FUNCTION_ICON.length); i++){
            MyClickActions clickActions = new MyClickActions();
            clickActions.actionId = FUNCTION_IDS[i];
            clickActions.actionName = FUNCTION_NAME[i];
            // getActivity() must be attached here, which holds while onCreateView is running.
            clickActions.actionIcon = getActivity().getResources().getDrawable(FUNCTION_ICON[i]);
            // Indices 2, 3, 8 and 9 (Walkie-Talkie, Alert Phone, Camera Multi Shot, SOS) are
            // offered only for a long click: a long click lists all 10 functions, any other gets
            // 6.
            if(isLongClick || ((i!=2 && i!=3 && i!=8 && i!=9))){
                functionsList.add(clickActions);
            }

        }
        return functionsList;
    }

    public static GridSelectionFragment newInstance(int mode, boolean isLongClick, RecyclerGridAdapter.ItemSelectListener listener){
        GridSelectionFragment gridSelectionFragment = new GridSelectionFragment();
        Bundle b = new Bundle();
        b.putInt(MODE, mode);
        b.putBoolean(ARG_IS_LONG_CLICK, isLongClick);
        // The listener is stored with putSerializable, so the object passed in must be
        // serializable.
        b.putSerializable(ARG_CALL_BACK_LISTENER, listener);
        gridSelectionFragment.setArguments(b);
        return gridSelectionFragment;
    }


    private class ApplicationLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs off the main thread and writes mDataList, which onPostExecute then reads on
                // the main thread. If the lookup throws, mDataList keeps its previous value.
                mDataList = getApplicationList();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressBar.setVisibility(View.GONE);
            RecyclerGridAdapter adapter = new RecyclerGridAdapter(mContext, mDataList, LAUNCH_APP_ID, listener);
            mRecyclerView.setAdapter(adapter);
        }
    }
}
