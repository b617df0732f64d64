/*
 * Process-wide holder of shared state: English and Japanese string tables built on first use, one
 * shared ShareObserverable, a backup-URL flag, server and local timestamps, and a loading dialog.
 * Callers reach it through getInstance and read or replace each value with plain getters and
 * setters. Nothing in this class ties the fields to one another.
 */
package com.g6677.spread.service;

import android.app.ProgressDialog;

import com.g6677.spread.observer.ShareObserverable;
import com.g6677.spread.util.LanguageUtil;

import java.util.Date;
import java.util.HashMap;

public class PubShareService {

    private HashMap<String, String> enLanguageMap;
    private HashMap<String, String> jaLanguageMap;
    private ShareObserverable observerable;
    private boolean shoudUseBackupUrl;
    private Date serverTime;
    private Date localTime;
    private ProgressDialog pubLoadingView;

    /**
     * Created on the first getInstance call; the private constructor prevents any other instance.
     */
    private static PubShareService INSTANCE = null;
    private PubShareService(){

    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance and end up
     * holding different state.
     */
    public static synchronized PubShareService getInstance(){
        if(INSTANCE == null){
            INSTANCE = new PubShareService();
        }

        return INSTANCE;
    }

    /**
     * Builds the table on the first call and returns that same map on later calls, so a change a
     * caller makes to it is seen by later LanguageUtil lookups.
     */
    public HashMap<String, String> getEnLanguageMap() {
        if(enLanguageMap == null){
            enLanguageMap = LanguageUtil.creatEnglishMap();
        }

        return enLanguageMap;
    }
    public HashMap<String, String> getJaLanguageMap() {
        if(jaLanguageMap == null){
            jaLanguageMap = LanguageUtil.creatJapaneseMap();
        }
        return jaLanguageMap;
    }

    /**
     * Created once and then reused, so every caller registers with and notifies the same
     * observable.
     */
    public ShareObserverable getObserverable() {
        if(observerable == null){
            observerable = new ShareObserverable();
        }
        return observerable;
    }

    public boolean isShoudUseBackupUrl() {
        return shoudUseBackupUrl;
    }

    public void setShoudUseBackupUrl(boolean shoudUseBackupUrl) {
        this.shoudUseBackupUrl = shoudUseBackupUrl;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    public Date getLocalTime() {
        return localTime;
    }

    public void setLocalTime(Date localTime) {
        this.localTime = localTime;
    }

    /**
     * Null until setPubLoadingView is called; this class only stores the dialog and never shows or
     * dismisses it.
     */
    public ProgressDialog getPubLoadingView() {
        return pubLoadingView;
    }

    public void setPubLoadingView(ProgressDialog pubLoadingView) {
        this.pubLoadingView = pubLoadingView;
    }
}
