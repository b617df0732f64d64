/*
 * Looks up localized UI strings by key. The English and Japanese tables are built here, cached in
 * the PubShareService singleton, and chosen by the system language. When the table has no entry,
 * the lookup falls back to the key itself, so a non-null key always yields a non-null string.
 */
package com.g6677.spread.util;

import com.g6677.spread.service.PubShareService;

import java.util.HashMap;

public class LanguageUtil {

    /**
     * Both maps use the same keys so that a key resolves in either language; a key present in only
     * one table shows as raw key text in the other language.
     */
    public static HashMap<String, String> creatJapaneseMap(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ok", "はい");
        map.put("cancel", "キャンセル");
        map.put("wait", "しばらくお待ち下さい...");
        map.put("loading", "読み込み中");
        map.put("updateToVersion", "バージョン更新:");
        map.put("Error", "エラー");
        map.put("connection_error", "アプリ情報を読み込みに失敗しました!");
        map.put("back", "戻る");
        map.put("free", "無料");
        map.put("more_app", "もっとアプリ");
        return map;
    }

    public static HashMap<String, String> creatEnglishMap(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ok", "OK");
        map.put("cancel", "Cancel");
        map.put("wait", "Please wait...");
        map.put("loading", "Loading");
        map.put("updateToVersion", "Update to version: ");
        map.put("Error", "Error");
        map.put("connection_error", "Get app list error!");
        map.put("back", "Back");
        map.put("free", "FREE");
        map.put("more_app", "More Apps");
        return map;
    }

    /**
     * Only the exact code "ja" selects Japanese; any other code, such as "en" or "fr", gets
     * English. getSystemLanguage must return a non-null value here.
     */
    public static String getStringByKey(String key){
        String localeString = SpreadUtil.getSystemLanguage();
        if(localeString.equals("ja")){
            return getJapaneseStringByKey(key);
        }else{
            return getEnglishStringByKey(key);
        }
    }
    /**
     * Reads the singleton's cached map: key "back" gives 戻る, while an unknown key "retry" returns
     * "retry".
     */
    public static String getJapaneseStringByKey(String key){
        String string = PubShareService.getInstance().getJaLanguageMap().get(key);
        if(string != null){
            return string;
        }
        return key;
    }

    /**
     * Same fallback as the Japanese lookup, applied to the English table.
     */
    public static String getEnglishStringByKey(String key){
        String string = PubShareService.getInstance().getEnLanguageMap().get(key);
        if(string != null){
            return string;
        }
        return key;
    }
}
