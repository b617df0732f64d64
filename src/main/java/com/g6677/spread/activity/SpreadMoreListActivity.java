/*
 * Shows a list of promoted apps fetched from the server and opens the store page of the app a user
 * taps, with subclasses supplying the backgrounds and text styles. onCreate builds the views and
 * wires the adapter before requestMore sends the list request. The response handler filters and
 * orders the entries into applist, which MoreAdapter reads for every row. A tap sends a click
 * report through NetService and opens the store page on whichever comes first: the report's reply,
 * failure or cancel, or a 3-second timer. The startedOpenUrl flag lets only the first of these
 * open the page for that tap.
 */
package com.g6677.spread.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.g6677.game.spread.R;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpreadMoreListActivity extends Activity {
    protected ViewGroup root = null;
    protected ViewGroup topbar = null;
    protected Button closeButton = null;
    protected TextView titleTextView = null;
    protected ListView contentListView = null;
    protected MoreAdapter adapter = null;
    /**
     * Stays null until the first successful list response, so getCount reports 0 until then;
     * resortAndPickApp appends to it and nothing in this class clears it.
     */
    protected List<JSONObject> applist = null;

    /**
     * Each of these hooks is called from setupViews or from MoreAdapter.getView, so subclasses
     * decide the look while this class keeps the behaviour.
     */
    public abstract Drawable getMainBG();

    public abstract Drawable getTopbarBG();

    public abstract Drawable getCloseButtonImage();

    public abstract void setCloseButtonStyle(Button button);

    public abstract void setAppNameStyle(TextView tv);

    public abstract void setFreeButtonStyle(Button button);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must run before requestMore, because the response callback calls
        // adapter.notifyDataSetChanged and would fail on a null adapter.
        setContentView(R.layout.spread_more_list_acitivity);
        setupViews();
        requestMore();
    }

    private void setupViews() {
        root = (ViewGroup) findViewById(R.id.main_bg);
        topbar = (ViewGroup) findViewById(R.id.topbar);
        closeButton = (Button) findViewById(R.id.close_button);
        titleTextView = (TextView) findViewById(R.id.title_textview);
        contentListView = (ListView) findViewById(R.id.content_listview);

        root.setBackgroundDrawable(getMainBG());
        topbar.setBackgroundDrawable(getTopbarBG());
        closeButton.setBackgroundDrawable(getCloseButtonImage());

        closeButton.setText(LanguageUtil.getStringByKey("back"));
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            /*                                              
                           * 点击button时在分用程序的按钮点上半透明的黑色图片
                            */@Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Tints the current background black at alpha 0x77 while pressed and clears the
                // tint on release; SRC_ATOP tints only the drawable's opaque pixels.
                Drawable d = closeButton.getBackground();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    d.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    d.setColorFilter(0x00000000, PorterDuff.Mode.SRC_ATOP);
                }
                closeButton.setBackgroundDrawable(d);
                // Returning false leaves the event unconsumed, so the click listener below still
                // receives the tap and calls finish.
                return false;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setCloseButtonStyle(closeButton);

        titleTextView.setText(LanguageUtil.getStringByKey("more_app"));

        adapter = new MoreAdapter();
        contentListView.setAdapter(adapter);
        contentListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos,
                                            long id)
                    {
                        // pos indexes applist directly, matching the positions MoreAdapter uses
                        // for its rows.
                        final JSONObject app = applist.get(pos);
                        // Reset for every tap, so the first of the timer or the three report
                        // callbacks opens the page and the rest do nothing.
                        startedOpenUrl = false;
                        // The timer runs its task on its own thread, so the task posts the app to
                        // openUrlHandler instead of calling openUrl there.
                        final Timer timer = new Timer();
                        // Opens the store page anyway if the click report takes too long
                        TimerTask tt = new TimerTask() {
                            public void run()
                            {
                                Message msg = new Message();
                                msg.obj = app;
                                openUrlHandler.sendMessage(msg);
                            }
                        };
                        NetService netService = new NetService();
                        NetServiceDelegate delegate = new NetServiceDelegate() {

                            @Override
                            public void didFailToReceiveResponse(String errorMessage,
                                                                 NetService service)
                            {

                                // Cancelling stops the fallback from firing later; even if it had
                                // already fired, startedOpenUrl makes the second openUrl call a
                                // no-op.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                openUrl(app);
                            }

                            @Override
                            public void didCancelUrlConnectiong(NetService service)
                            {
                                if (timer != null) {
                                    timer.cancel();
                                }
                                openUrl(app);
                            }

                            @Override
                            public void didReceiveResponse(String responseContent,
                                                           NetService service)
                            {
                                if (timer != null) {
                                    timer.cancel();
                                }
                                openUrl(app);

                            }
                        };

                        netService.setDelegate(delegate);
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The click report carries alertType 4, action adsClick and the app's
                        // appID; if appID is missing the exception is printed and the report is
                        // sent without clickAppId.
                        params.put("alertType", "4");
                        params.put("action", "adsClick");
                        try {
                            params.put("clickAppId", app.getString("appID"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String urlString = NetService
                                .getCommonRequestStringComponent(SpreadMoreListActivity.this);
                        urlString = NetService.appendUrlWithParams(urlString, params);
                        netService.sendHttpRequest(urlString,
                                Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
                        // The 3000 ms fallback is independent of the HTTP timeout, so a slow
                        // report delays the store page by at most about three seconds.
                        timer.schedule(tt, 3000);
                        // The indicator shown here is dismissed in openUrl, whichever path reaches
                        // it first.
                        SpreadUtil.showLoadingIndicatorInView(
                                SpreadMoreListActivity.this,
                                LanguageUtil.getStringByKey("loading"),
                                LanguageUtil.getStringByKey("wait"));
                    }

                });
    }

    /**
     * Created on the activity's thread, so handleMessage runs there and openUrl can touch the UI.
     */
    private Handler openUrlHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            JSONObject app = (JSONObject) msg.obj;
            openUrl(app);
        };
    };

    private boolean startedOpenUrl = false;

    private void openUrl(JSONObject app)
    {

        // Only the first call after a tap proceeds; the flag is set true even when opening fails.
        if (startedOpenUrl == false) {
            SpreadUtil.dismissLoadingIndicatorFromView(this);
            try {

                String appAdd = app.getString("appAddress");
                if (!appAdd.startsWith("market://details?id=")) {
                    appAdd = "market://details?id=" + app.getString("appID");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(appAdd));
                startActivity(intent);
            } catch (JSONException | ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, LanguageUtil.getStringByKey("Error"), Toast.LENGTH_LONG).show();
            }
            startedOpenUrl = true;
        }

    }

    /**
     * Shows the loading indicator, then sends the list request; each of the three callbacks below
     * dismisses it.
     */
    private void requestMore()
    {
        SpreadUtil.showLoadingIndicatorInView(this,
                LanguageUtil.getStringByKey("loading"),
                LanguageUtil.getStringByKey("wait"));
        String url = NetService.getMoreRequestUrl(this);
        NetService ns = new NetService();
        NetServiceDelegate delegate = new NetServiceDelegate() {

            @Override
            public void didFailToReceiveResponse(String errorMessage,
                                                 NetService service)
            {
                SpreadUtil.dismissLoadingIndicatorFromView(SpreadMoreListActivity.this);
                Toast.makeText(SpreadMoreListActivity.this,
                        LanguageUtil.getStringByKey("connection_error"),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void didCancelUrlConnectiong(NetService service)
            {
                SpreadUtil.dismissLoadingIndicatorFromView(SpreadMoreListActivity.this);
            }

            @Override
            public void didReceiveResponse(String responseContent,
                                           NetService service)
            {
                try {
                    JSONObject json = new JSONObject(responseContent);
                    // Only status 1 is treated as success; any other status, or a body that does
                    // not parse, shows the connection_error toast and leaves the list unchanged.
                    if (json.getInt("status") == 1) {
                        JSONArray list = json.getJSONArray("appList");
                        resortAndPickApp(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SpreadMoreListActivity.this, LanguageUtil
                                .getStringByKey("connection_error"), Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SpreadMoreListActivity.this, LanguageUtil
                            .getStringByKey("connection_error"), Toast.LENGTH_LONG)
                            .show();
                }

                SpreadUtil.dismissLoadingIndicatorFromView(SpreadMoreListActivity.this);
            }

        };
        ns.setDelegate(delegate);
        ns.sendHttpRequest(url,
                Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
    }

    // Skips installed apps and shuffles each run of equal appWeight
    private void resortAndPickApp(JSONArray list)
    {
        if (applist == null) {
            applist = new ArrayList<JSONObject>();
        }
        // A weight of -1 means no app has been kept yet, so the first kept app starts a run
        // without flushing anything.
        int weight = -1;
        List<JSONObject> temp = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject app = list.getJSONObject(i);
                String appid = app.getString("appID");
                // Installed apps are skipped without touching weight, so they never split a run:
                // with weights 5, 3, 5 where the 3 is installed, both 5s land in one group.
                if (!SpreadUtil.checkApkExist(this, appid)) {
                    if (weight == -1) {
                    } else {
                        // Only consecutive equal weights are grouped, and the groups keep the
                        // server's order. Weights 5, 5, 3, 3, 1 give groups {5,5}, {3,3} and {1},
                        // each shuffled. Weights 5, 3, 5 give three separate groups.
                        if (weight != app.getInt("appWeight")) {
                            // shuffle returns temp itself, so addAll copies the entries before
                            // clear empties the list.
                            applist.addAll(shuffle(temp));
                            temp.clear();
                        }
                    }
                    temp.add(app);
                    weight = app.getInt("appWeight");
                }
            }
            // Flushes the last run; for an empty array or one with only installed apps this adds
            // nothing.
            applist.addAll(shuffle(temp));
            temp.clear();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shuffles the given list in place and returns that same list.
     */
    private List<JSONObject> shuffle(List<JSONObject> list)
    {
        Collections.shuffle(list);
        return list;
    }

    /**
     * Builds one row per applist entry; the three drawables are loaded once in the constructor and
     * shared by every row.
     */
    private class MoreAdapter extends BaseAdapter {
        Drawable cellBGImage = null;
        Drawable cellBGImage2 = null;
        Drawable freeButtonImage = null;

        public MoreAdapter()
        {
            cellBGImage = getResources().getDrawable(R.drawable.tw1_bg);
            cellBGImage2 = getResources().getDrawable(R.drawable.tw2_bg);
            freeButtonImage = getResources().getDrawable(R.drawable.free_btn);
        }

        @Override
        public int getCount()
        {
            return applist != null ? applist.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return applist != null ? applist.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a view is inflated only when the list has none to reuse, so every
            // field below must be set again for each position.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.spread_more_list_item, null);
            }

            JSONObject app = applist.get(position);
            try {
                ViewGroup cell = (ViewGroup) convertView.findViewById(R.id.cell);
                // Rows alternate backgrounds, tw1_bg for even positions and tw2_bg for odd ones.
                cell.setBackgroundDrawable(position % 2 == 0 ? cellBGImage
                        : cellBGImage2);

                WebImageView iv = (WebImageView) convertView.findViewById(R.id.icon);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // reset is called before the new URL is set because a recycled row may still hold
                // the previous row's image.
                iv.reset();
                iv.setImageUrl(app.getString("moreIconUrl"));
                iv.loadImage();

                TextView name = (TextView) convertView.findViewById(R.id.app_name);
                name.setText(app.getString("appName"));
                setAppNameStyle(name);
                Button free = (Button) convertView.findViewById(R.id.free_button);
                free.setBackgroundDrawable(freeButtonImage);
                free.setText(LanguageUtil.getStringByKey("free"));
                setFreeButtonStyle(free);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }
}
