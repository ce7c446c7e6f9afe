/*
 * Turns the JSON body of an HTTP response message into a callBack call. handleMessage always
 * closes the wait dialog first, then acts only on HttpUtil.RESPONSE messages. A code of 1 delivers
 * the "list" array when present, otherwise the whole object. Other codes go to callBack only for a
 * code-0 opt-in, else show the "error" text as a toast.
 */
package com.zenretix.likeStudy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenretix.likeStudy.dialog.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装json解析操作
 */
public abstract class ResponseCallBack extends Handler{
    private boolean isNeedErrorCode = false;
    /**
     * Shared by every instance and set only by init, so init must run before any error toast is
     * shown.
     */
    private static Context appContext;
    public ResponseCallBack() {
        super();
    }

    /**
     * Passing true lets a response with code 0 reach callBack instead of raising a toast.
     */
    public ResponseCallBack(boolean isNeedErrorCode) {
        super();
        this.isNeedErrorCode = isNeedErrorCode;
    }

    public static void init(Context context){
        appContext = context;
    }
    public abstract void callBack(String result);
    @Override
    public void handleMessage(Message msg) {
    	// Runs for every message, including ones that are not HttpUtil.RESPONSE.
    	DialogHelper.dismissWaitDialog();
        if(msg.what == HttpUtil.RESPONSE){
            try {

                JSONObject resp = new JSONObject(msg.obj.toString());
                MyLog.i("json:" +  msg.obj.toString());
                if(resp.getInt("code") == 1){
                    // A missing or JSON-null "list" falls back to passing the whole object.
                    if(!resp.isNull("list")){
                          callBack(resp.getJSONArray("list").toString());
                    }else{
                        callBack(resp.toString());
                    }
                }else {
                    if(isNeedErrorCode && resp.getInt("code") == 0){
                        callBack(resp.toString());
                    }else{
                        // A nonzero arg1 suppresses the toast, so the failure is then silent.
                        if(msg.arg1 == 0)
                            Toast.makeText(appContext, resp.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing "code" or "error" key, ends here without calling
                // callBack.
                e.printStackTrace();
            }
        }
    }


}
