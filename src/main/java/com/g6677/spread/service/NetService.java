/*
 * Builds request URLs from app and device fields and fetches one of them over HTTP on an Android
 * AsyncTask, reporting the outcome to a delegate. The static helpers assemble a server address
 * plus a query string, and callers pass the result to sendHttpRequest with a connect timeout. The
 * inner task reads the response body on a background thread and then calls the delegate on the
 * main thread. The delegate must be set before a result arrives, and cancel dereferences the task
 * created by sendHttpRequest, so it needs a prior send.
 */
package com.g6677.spread.service;

import android.content.Context;
import android.os.AsyncTask;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.util.SpreadUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class NetService {

    private NetServiceDelegate delegate;
    private SpreadHttpRequest request;
    /**
     * Connect timeout handed to HttpURLConnection.setConnectTimeout, so it is in milliseconds;
     * written by sendHttpRequest and read by the background task.
     */
    private int timeoutInterval;

    public NetServiceDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(NetServiceDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns a base address followed by a query holding appId, appVersion, the device ID under
     * both deviceMAC and deviceID, deviceType, language and country, with the values concatenated
     * as they are.
     */
    public static String getCommonRequestStringComponent(Context ctx){
        String appId = SpreadUtil.getAppID(ctx);
        String appVersion = SpreadUtil.getAppVersion(ctx);

        String deviceID = SpreadUtil.getDeviceID(ctx);
        String deviceType = SpreadUtil.getDeviceType();

        // The server is always queried with a fixed language and country
        String language = "en";
        String country = "US";

        String str = "appId=" + appId +
                "&appVersion=" + appVersion +
                "&deviceMAC=" + deviceID +
                "&deviceID=" + deviceID +
                "&deviceType=" + deviceType +
                "&language=" + language + "&country=" + country;

        PubShareService pubService = PubShareService.getInstance();
        // The backup flag is read on every call, so switching it affects the next URL built.
        if(pubService.isShoudUseBackupUrl()){
            return Constance.SPREAD_SERVER_BACKUP_ADDRESS + str;
        }else{
            return Constance.SPREAD_SERVER_ADDRESS + str;
        }
    }



    /**
     * Same fields as the common component, but the device ID is sent under mac instead of
     * deviceMAC, and the reward upload address is always used, with no backup choice.
     */
    public static String getRewardUploadCommonRequestStringComponent(Context ctx){
        String appId = SpreadUtil.getAppID(ctx);
        String appVersion = SpreadUtil.getAppVersion(ctx);

        String deviceID = SpreadUtil.getDeviceID(ctx);
        String deviceType = SpreadUtil.getDeviceType();

        String language = "en";
        String country = "US";

        String str = "appId=" + appId +
                "&appVersion=" + appVersion +
                "&mac=" + deviceID +
                "&deviceID=" + deviceID +
                "&deviceType=" + deviceType +
                "&language=" + language + "&country=" + country;

        return Constance.SPREAD_SERVER_REWARD_UPLOAD_ADDRESS + str;
    }


    /**
     * Identical query to the reward upload one, prefixed with the reward check address.
     */
    public static String getRewardCheckRequestStringComponent(Context ctx){
        String appId = SpreadUtil.getAppID(ctx);
        String appVersion = SpreadUtil.getAppVersion(ctx);

        String deviceID = SpreadUtil.getDeviceID(ctx);
        String deviceType = SpreadUtil.getDeviceType();

        String language = "en";
        String country = "US";

        String str = "appId=" + appId +
                "&appVersion=" + appVersion +
                "&mac=" + deviceID +
                "&deviceID=" + deviceID +
                "&deviceType=" + deviceType +
                "&language=" + language + "&country=" + country;

        return Constance.SPREAD_SERVER_REWARD_CHECK_ADDRESS + str;
    }



    /**
     * Identical query again, prefixed with the reward address.
     */
    public static String getRewardCommonRequestStringComponent(Context ctx){
        String appId = SpreadUtil.getAppID(ctx);
        String appVersion = SpreadUtil.getAppVersion(ctx);

        String deviceID = SpreadUtil.getDeviceID(ctx);
        String deviceType = SpreadUtil.getDeviceType();

        String language = "en";
        String country = "US";

        String str = "appId=" + appId +
                "&appVersion=" + appVersion +
                "&mac=" + deviceID +
                "&deviceID=" + deviceID +
                "&deviceType=" + deviceType +
                "&language=" + language + "&country=" + country;

        return Constance.SPREAD_SERVER_REWARD_ADDRESS + str;
    }

    /**
     * The base must already carry a query, because every pair is joined with "&" and never "?".
     * For example, a base ending in "country=US" plus {action=startMore} gives
     * "country=US&action=startMore". Pair order follows HashMap iteration, not insertion, and an
     * empty map returns the base unchanged.
     */
    public static String appendUrlWithParams(String baseUrl, HashMap<String, String> params){
        StringBuffer urlBuffer = new StringBuffer(baseUrl);
        for(String key : params.keySet()){
            urlBuffer.append("&");
            urlBuffer.append(key);
            urlBuffer.append("=");
            urlBuffer.append(params.get(key));
        }

        return urlBuffer.toString();
    }

    public static String getMoreRequestUrl(Context ctx){
        String commonUrl = NetService.getCommonRequestStringComponent(ctx);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "startMore");

        String url = appendUrlWithParams(commonUrl, params);
        return url;
    }

    /**
     * Each call replaces request with a fresh task, since an AsyncTask runs only once, so cancel
     * only reaches the most recent request.
     */
    public void sendHttpRequest(String url, int interval){
        this.timeoutInterval = interval;
        request = new SpreadHttpRequest();
        request.execute(url);
    }

    public void cancel(){
        // Passing true interrupts the background thread, and AsyncTask then calls onCancelled
        // rather than onPostExecute.
        request.cancel(true);
    }

    class SpreadHttpRequest extends AsyncTask<String, Integer, Boolean>{

        private String responseString;

        /**
         * Each line is followed by '\r', so the original line endings are replaced with that
         * character. Cancellation is checked once per line and surfaces as an IOException that
         * sendRequest turns into false.
         */
        private String readStream(InputStream is) throws IOException{
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while((line = rd.readLine()) != null){
                if(isCancelled()){
                    throw new IOException();
                }
                response.append(line);
                response.append('\r');
            }
            rd.close();
            return response.toString();
        }

        /**
         * Returns true only after a 200 response whose body was fully read into responseString;
         * any IOException is printed and yields false.
         */
        private boolean sendRequest(String url){
            HttpURLConnection urlConn = null;
            try {
                URL aURL = new URL(url);
                urlConn = (HttpURLConnection) aURL.openConnection();
                urlConn.setConnectTimeout(timeoutInterval);
                urlConn.connect();
                // A status other than 200 is thrown as IOException so it takes the same failure
                // path as a network error.
                if(urlConn.getResponseCode() != 200){
                    throw new IOException();
                }

                this.responseString = readStream(urlConn.getInputStream());
                return true;

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }finally{
                // Runs on success and failure alike, releasing the connection.
                if(urlConn != null){
                    urlConn.disconnect();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With no URL argument the task reports false, which becomes a failure callback.
            if(params.length > 0){
                String requestUrl = params[0];
                return sendRequest(requestUrl);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result == true){
                if(this.responseString != null){
                    delegate.didReceiveResponse(this.responseString,NetService.this);
                }
            }else{
                if(this.isCancelled()){
                    delegate.didCancelUrlConnectiong(NetService.this);
                }else{
                    // A false result that was not cancelled reaches the delegate with this fixed
                    // message.
                    delegate.didFailToReceiveResponse("Failed to get response.",NetService.this);
                }
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            // Runs on the main thread after cancel, telling the delegate that this service's
            // request ended without a response.
            delegate.didCancelUrlConnectiong(NetService.this);
        }
    }
}
