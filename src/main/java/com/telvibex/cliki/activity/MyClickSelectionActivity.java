/*
 * Shows one of three pickers in a single container: the function grid, the app grid or the task
 * list, switched by three buttons, with the function grid first. Each picker gets this activity as
 * its ItemSelectListener. When an item is chosen, onItemSelected maps the gesture mode to a
 * preference key, saves the action with its package name or URL where one is needed, and closes
 * the screen. The mode read in onCreate is the only state shared between picking and saving.
 */
package com.telvibex.cliki.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.adapter.RecyclerGridAdapter;
import com.telvibex.cliki.fragment.GridSelectionFragment;
import com.telvibex.cliki.fragment.TaskFragment;
import com.telvibex.cliki.pojo.MyClickActions;

/**
 * Picks the action for one gesture of My Click. The "mode" extra names the gesture: 11 one click,
 * 14 double click, 17 long press. The functions, apps and tasks grids report the tapped item back
 * through the listener they are created with; it is saved under that gesture's key.
 */
public class MyClickSelectionActivity extends FragmentActivity implements View.OnClickListener,
        RecyclerGridAdapter.ItemSelectListener {

    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_click_selection);
        // A missing extra counts as one click (11), and any value other than 14 or 17 is also
        // saved under the one-click key.
        mMode = getIntent().getIntExtra("mode", 11);
        findViewById(R.id.my_click_selection_btn_functions).setOnClickListener(this);
        findViewById(R.id.my_click_selection_btn_apps).setOnClickListener(this);
        findViewById(R.id.my_click_selection_btn_tasks).setOnClickListener(this);
        // The grids read their listener once from their arguments, so a fresh grid is shown on
        // every create instead of one restored without it.
        showGrid(GridSelectionFragment.newInstance(GridSelectionFragment.FUNCTION_ID, mMode == 17, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_click_selection_btn_functions:
                // Each tap builds a new picker, and replace drops the old one, so switching
                // pickers keeps no earlier state.
                showGrid(GridSelectionFragment.newInstance(GridSelectionFragment.FUNCTION_ID, mMode == 17, this));
                break;
            case R.id.my_click_selection_btn_apps:
                showGrid(GridSelectionFragment.newInstance(GridSelectionFragment.LAUNCH_APP_ID, mMode == 17, this));
                break;
            case R.id.my_click_selection_btn_tasks:
                showGrid(TaskFragment.getNewInstance(this));
                break;
        }
    }

    /**
     * Nothing is added to the back stack, so back closes the screen instead of returning to an
     * earlier picker.
     */
    private void showGrid(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.my_click_selection_container, fragment).commit();
    }

    @Override
    public void onItemSelected(MyClickActions item) {
        String key;
        switch (mMode) {
            case 14:
                key = MyClickPreferences.DOUBLE_MY_CLICK_ID;
                break;
            case 17:
                key = MyClickPreferences.LONG_MY_CLICK_ID;
                break;
            default:
                key = MyClickPreferences.SINGLE_MY_CLICK_ID;
                break;
        }
        MyClickPreferences preferences = new MyClickPreferences(this);
        // An app choice stores its package name and a web page task stores its URL with the action
        // id; every other action stores the id alone.
        if (item.actionId == MyClickPreferences.OPEN_APPLICATION) {
            preferences.setEvent(key, item.actionId, item.packageName);
        } else if (item.actionId == MyClickPreferences.LAUNCH_WEB_PAGE_TASK_ID) {
            preferences.setEvent(key, item.actionId, item.url);
        } else {
            preferences.setEvent(key, item.actionId);
        }
        // The screen closes right after the save, with the new action already stored.
        finish();
    }
}
