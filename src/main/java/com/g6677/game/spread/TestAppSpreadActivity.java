/*
 * On creation, shows the normal and update alert observers' dialogs against this activity, starts
 * the spread API with it, and then opens TestMoreActivity, all within this one onCreate call.
 */
package com.g6677.game.spread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.observer.NormalAlertObserver;
import com.g6677.spread.observer.UpdateAlertObserver;

public class TestAppSpreadActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        NormalAlertObserver alertObserver = new NormalAlertObserver();
        alertObserver.showAlert(TestAppSpreadActivity.this);

        UpdateAlertObserver updateObserver = new UpdateAlertObserver();
        updateObserver.showAlert(TestAppSpreadActivity.this);

        // The spread API is started with this activity before TestMoreActivity opens, and that
        // screen later hands the API its own context.
        SpreadApi.startSpread(this);
        Intent intent = new Intent(this, TestMoreActivity.class);
        startActivity(intent);
    }
}
