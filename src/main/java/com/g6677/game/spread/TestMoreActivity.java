/*
 * Styles a spread "more" list screen: overrides return the main and top-bar backgrounds and the
 * close button image from this app's drawables, and the style hooks leave the given views
 * untouched.
 */
package com.g6677.game.spread;

import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TextView;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.activity.SpreadMoreListActivity;

public class TestMoreActivity extends SpreadMoreListActivity {
    @Override
    public Drawable getMainBG() {
        return getResources().getDrawable(R.drawable.dt_bg);
    }

    @Override
    public Drawable getTopbarBG() {
        return getResources().getDrawable(R.drawable.slt_bg);
    }

    @Override
    public Drawable getCloseButtonImage() {
        return getResources().getDrawable(R.drawable.ht_btn);
    }

    @Override
    public void setCloseButtonStyle(Button button) {
    }

    @Override
    public void setAppNameStyle(TextView tv) {
    }

    @Override
    public void setFreeButtonStyle(Button button) {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, not only at creation, so the API is handed this activity each time
        // it returns to the foreground.
        SpreadApi.changeContext(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
