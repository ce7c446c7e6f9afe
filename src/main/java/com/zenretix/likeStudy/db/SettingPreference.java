/*
 * Keeps one process-wide instance over a private shared-preferences file, through which the socket
 * id string is saved and read back; only the context passed to the first getInstance call is used.
 */
package com.zenretix.likeStudy.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreference {

    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    private static SettingPreference mSettingPreference;
    private static final String SOCKET_ID ="socketId";

    private SettingPreference(Context context) {
        mPref = context.getSharedPreferences("CloudLoveConfig", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }

    public static SettingPreference getInstance(Context context) {
        if (mSettingPreference == null) {
            mSettingPreference = new SettingPreference(context);
        }
        return mSettingPreference;
    }

    /**
     * commit() writes synchronously, so the value is on disk when this method returns.
     */
    public void setSocketId(String socketIds){
    	mEditor.putString(SOCKET_ID,socketIds);
    	mEditor.commit();
    }
      
    public String getSocketId(){
    	return mPref.getString(SOCKET_ID, "");
    }
}
