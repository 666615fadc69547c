/*
 * Home screen showing the action assigned to each of three gestures: one click, two clicks and a
 * long press. Each row reads its action's icon and name from MyClickPreferences, using the keys
 * "1_click_at_home", "2_click_at_home" and "long_click_at_home". Tapping any row opens
 * MyClickSelectionActivity with mode 11. onResume re-reads all three rows, so a change made in
 * that activity shows up when the user comes back. The rows are therefore filled twice on first
 * display, once in onCreateView and again in onResume.
 */
package com.telvibex.cliki.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.MyClickPreferences;
import com.telvibex.cliki.activity.MyClickSelectionActivity;
import com.telvibex.cliki.pojo.MyClickActions;

public class MyClickFragment extends Fragment implements View.OnClickListener{

    private TextView mOneClickText;
    private TextView mTwoClickText;
    private TextView mLongClickText;

    private ImageView mOneClickImage;
    private ImageView mTwoClickImage;
    private ImageView mLongClickImage;
    /**
     * Set in onAttach and used to build MyClickPreferences on every refresh.
     */
    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.fragment_home, container, false);
        RelativeLayout oneClickRL = (RelativeLayout)v.findViewById(R.id.rl_one_click);
        RelativeLayout twoClickRL = (RelativeLayout)v.findViewById(R.id.rl_two_click);
        RelativeLayout longPressRL = (RelativeLayout)v.findViewById(R.id.rl_long_press);
        oneClickRL.setOnClickListener(this);
        twoClickRL.setOnClickListener(this);
        longPressRL.setOnClickListener(this);

        mOneClickImage = (ImageView)v.findViewById(R.id.one_click_icon);
        mTwoClickImage = (ImageView)v.findViewById(R.id.two_click_icon);
        mLongClickImage = (ImageView)v.findViewById(R.id.long_click_icon);

        mOneClickText = (TextView)v.findViewById(R.id.one_click_text);
        mTwoClickText = (TextView) v.findViewById(R.id.two_click_text);
        mLongClickText = (TextView)v.findViewById(R.id.long_click_text);

        TextView titleTv = (TextView) v.findViewById(R.id.txt_title);
        ImageView titleIv = (ImageView) v.findViewById(R.id.img_title);

        titleTv.setText(R.string.at_home);
        titleIv.setImageResource(R.drawable.ic_launcher);

        // set all views according to preferences
        setClickEvents();

        return v;
    }

    /**
     * Call this only after onCreateView has assigned the image and text views, because each helper
     * writes straight into them.
     */
    public void setClickEvents(){
        setSingleClickEvent();
        setDoubleClickEvent();
        setLongClickEvent();
    }

    private void setSingleClickEvent(){
        // A fresh MyClickPreferences is created on each refresh, so the current stored assignment
        // is read every time.
        MyClickActions clickActions = new MyClickPreferences(mContext).getEvent("1_click_at_home");
        mOneClickImage.setImageDrawable(clickActions.actionIcon);
        mOneClickText.setText(clickActions.actionName);
    }

    private void setDoubleClickEvent(){
        MyClickActions clickActions = new MyClickPreferences(mContext).getEvent("2_click_at_home");
        mTwoClickImage.setImageDrawable(clickActions.actionIcon);
        mTwoClickText.setText(clickActions.actionName);
    }

    private void setLongClickEvent(){
        MyClickActions clickActions = new MyClickPreferences(mContext).getEvent("long_click_at_home");
        mLongClickImage.setImageDrawable(clickActions.actionIcon);
        mLongClickText.setText(clickActions.actionName);
    }

    public static MyClickFragment newInstance(){
        MyClickFragment fragment = new MyClickFragment();
        return fragment;
    }

    /**
     * All three rows share this handler, and the intent carries only the mode, not which row was
     * tapped.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mContext, MyClickSelectionActivity.class);
        intent.putExtra("mode", 11);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        setClickEvents();
    }
}
