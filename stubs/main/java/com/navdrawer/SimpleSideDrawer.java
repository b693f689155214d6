/*
 * Stand-in for the SimpleSideDrawer library (com.navdrawer), which no registry serves.
 * Only what Main calls: the right drawer's layout is inflated into the activity's window
 * over its content (so Activity.findViewById reaches its views), hidden until toggled.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {

    private final Activity mActivity;
    private View mRightBehindView;

    public SimpleSideDrawer(Activity act) {
        mActivity = act;
    }

    public View setRightBehindContentView(int layout) {
        FrameLayout content = (FrameLayout) mActivity.findViewById(android.R.id.content);
        mRightBehindView = LayoutInflater.from(mActivity).inflate(layout, content, false);
        mRightBehindView.setVisibility(View.GONE);

        int width = mActivity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        content.addView(mRightBehindView, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        return mRightBehindView;
    }

    public void toggleRightDrawer() {
        mRightBehindView.setVisibility(mRightBehindView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
