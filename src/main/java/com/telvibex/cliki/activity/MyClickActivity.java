/*
 * Shows which action is set for each of three button gestures (one click, two clicks and long
 * press). A long press on a row opens a selection screen to change that gesture's action. onResume
 * reloads all three actions from MyClickPreferences each time the screen comes to the front, so a
 * choice made in the selection screen appears on return. The chosen gesture is passed to that
 * screen as a numeric mode extra.
 */
package com.telvibex.cliki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.pojo.MyClickActions;

public class MyClickActivity extends FragmentActivity implements View.OnLongClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclick);
        // Only long presses are handled on these rows, so a plain tap does nothing.
        findViewById(R.id.rl_one_click).setOnLongClickListener(this);
        findViewById(R.id.rl_two_click).setOnLongClickListener(this);
        findViewById(R.id.rl_long_press).setOnLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyClickPreferences myClickPreferences = new MyClickPreferences(this);
        // Each key selects the stored action for one gesture, and that action's icon and name fill
        // the matching row.
        MyClickActions singleMyClickAction = myClickPreferences.getEvent("1_click_at_home");
        ((ImageView) findViewById(R.id.one_click_icon)).setImageDrawable(singleMyClickAction.actionIcon);
        ((TextView) findViewById(R.id.one_click_text)).setText(singleMyClickAction.actionName);
        MyClickActions doubleMyClickAction = myClickPreferences.getEvent("2_click_at_home");
        ((ImageView) findViewById(R.id.two_click_icon)).setImageDrawable(doubleMyClickAction.actionIcon);
        ((TextView) findViewById(R.id.two_click_text)).setText(doubleMyClickAction.actionName);
        MyClickActions longMyClickAction = myClickPreferences.getEvent("long_click_at_home");
        ((ImageView) findViewById(R.id.long_click_icon)).setImageDrawable(longMyClickAction.actionIcon);
        ((TextView) findViewById(R.id.long_click_text)).setText(longMyClickAction.actionName);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.rl_one_click:
                Intent intent=new Intent(this,MyClickSelectionActivity.class);
                // Each row sends its own mode value (11, 14 or 17), which the selection screen
                // receives under the key mode.
                intent.putExtra("mode", 11);
                startActivity(intent);
                break;
            case R.id.rl_two_click:
                Intent intent1=new Intent(this,MyClickSelectionActivity.class);
                intent1.putExtra("mode", 14);
                startActivity(intent1);
                break;
            case R.id.rl_long_press:
                Intent intent2=new Intent(this,MyClickSelectionActivity.class);
                intent2.putExtra("mode",17);
                startActivity(intent2);
                break;
        }
        // Returning false leaves the long press unconsumed by this listener.
        return false;
    }
}
