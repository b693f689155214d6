/*
 * Reads and writes string settings in one private SharedPreferences file.
 */
package kr.ac.privemex.sunmoon;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * 앱 설정값(언어, 푸시 여부 등) 저장소
 */
public class SharedPreference {

    /**
     * Every read and write uses this file name, so all keys share a single store.
     */
    static final String PREF_NAME = "ClickerPreference";

    /** 저장된 값을 읽어온다. 없으면 "" */
    public String getSharedPreference(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public void putSharedPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() writes to disk on the calling thread and blocks until it is done.
        editor.commit();
    }
}
