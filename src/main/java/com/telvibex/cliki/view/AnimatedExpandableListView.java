package com.telvibex.cliki.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * An ExpandableListView whose groups can open and close with a short animation: the child rows
 * unfold from their top and fade in on expand, and fold up and fade out before the group collapses.
 * The animations need an AnimatedExpandableListAdapter; with another adapter the groups change at
 * once.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /** Length of the expand and collapse animations, in ms. */
    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof AnimatedExpandableListAdapter
                ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group; its child rows animate in as the list lays them out.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter != null && !isGroupExpanded(groupPos))
            adapter.expanding.add(groupPos);
        return expandGroup(groupPos);
    }

    /**
     * Animates the group's visible child rows out, then collapses the group. With no child row on
     * screen the group collapses at once.
     */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        final AnimatedExpandableListAdapter animatedAdapter = adapter;
        if (animatedAdapter == null || !isGroupExpanded(groupPos))
            return collapseGroup(groupPos);
        if (!animatedAdapter.collapsing.add(groupPos))
            return false; // already on its way
        boolean animated = false;
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPos) {
                getChildAt(i).startAnimation(createAnimation(false));
                animated = true;
            }
        }
        Runnable collapse = new Runnable() {
            @Override
            public void run() {
                animatedAdapter.collapsing.remove(groupPos);
                collapseGroup(groupPos);
            }
        };
        if (animated)
            postDelayed(collapse, ANIMATION_DURATION);
        else
            collapse.run();
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The rows of a just expanded group animate once, in the layout that adds them; rows bound
        // later by scrolling show plainly.
        if (adapter != null)
            adapter.expanding.clear();
    }

    private static Animation createAnimation(boolean in) {
        float from = in ? 0f : 1f;
        float to = in ? 1f : 0f;
        AnimationSet set = new AnimationSet(true);
        // Scales the height only, about the row's top edge.
        set.addAnimation(new ScaleAnimation(1f, 1f, from, to));
        set.addAnimation(new AlphaAnimation(from, to));
        set.setDuration(ANIMATION_DURATION);
        // A folded row stays hidden until the collapse removes it.
        set.setFillAfter(!in);
        return set;
    }

    /**
     * Adapter for AnimatedExpandableListView: subclasses give their child rows and counts through
     * getRealChildView and getRealChildrenCount; getChildView adds the expand animation.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /** Groups whose child rows animate in on the next layout. */
        final Set<Integer> expanding = new HashSet<Integer>();
        /** Groups whose child rows are folding up before the group collapses. */
        final Set<Integer> collapsing = new HashSet<Integer>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (expanding.contains(groupPosition)) {
                view.startAnimation(createAnimation(true));
            } else if (!collapsing.contains(groupPosition) && view.getAnimation() != null
                    && view.getAnimation().hasEnded()) {
                // A recycled row may still hold the folded state of an earlier collapse.
                view.clearAnimation();
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
