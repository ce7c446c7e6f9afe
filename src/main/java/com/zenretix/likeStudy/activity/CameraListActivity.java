/*
 * Lists the cameras of a class, fetched from the server, and opens a peer-to-peer video link to
 * the one the user taps. getCameraList fills data and refreshes CameraAdapter. A tap shows a
 * progress dialog and remembers the row; it then either connects at once or, for users of type 4,
 * first asks the server for its time and checks the camera's two daily windows. toCameraActivity
 * starts the native connection, states come back through BSMsgNotifyData, and PPPPMsgHandler turns
 * them into toasts, opening RealTimeVedioActivity once the link is up. Closing the screen frees
 * the native layer.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.BridgeService;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.CameraInfo;
import com.zenretix.likeStudy.dialog.DialogHelper;
import com.zenretix.likeStudy.util.ClickUtil;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.widget.sweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class CameraListActivity extends BaseActivity implements BridgeService.AddCameraInterface, BridgeService.CallBackMessageInterface, BridgeService.IpcamClientInterface {

    /**
     * Static, so every instance shares it; getCameraList overwrites it with each camera's uid in
     * turn.
     */
    public static String did = "YOUR_CAMERA_UID";
    private CameraAdapter adapter; // 列表数据适配器
    private ArrayList<CameraInfo> data; // 数据集
    private SweetAlertDialog dialog;
    /**
     * The row tapped last; PPPPMsgHandler reads it when the link comes up, to pick the description
     * passed to the video screen.
     */
    private int position;
    private String name = "admin";
    private String psd = "888888";
    /**
     * Milliseconds left in the current viewing window. verifyCamera sets it and it is sent to the
     * video screen; it keeps its previous value when a connection skips verification.
     */
    private long leftTime = 0;
    /**
     * Created with no looper argument while the activity is being built, so it handles messages on
     * that thread, where toasts and dialogs may be shown.
     */
    private Handler PPPPMsgHandler = new Handler() {

        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            // Reads what BSMsgNotifyData packed: the status code under the key msg, and the
            // message type as what.
            final int msgParam = bd.getInt("msg");
            final int msgType = msg.what;
            Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam);
            final String did = bd.getString("did");
            switch (msgType) {
                // Only type 0 is acted on; other types are logged above and then dropped.
                case 0: // P2P连接状态
                    switch (msgParam) {
                        case 0:
                            Toast.makeText(CameraListActivity.this, "连接正在连", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(CameraListActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
                            DialogHelper.dismissProgressDialog();
                            break;
                        case 7:
                            Toast.makeText(CameraListActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                            DialogHelper.dismissProgressDialog();
                            break;
                        case 4:
                            Toast.makeText(CameraListActivity.this, "断线", Toast.LENGTH_SHORT).show();
                            DialogHelper.dismissProgressDialog();
                            break;
                        case 1:
                            Toast.makeText(CameraListActivity.this, "已连接，正在初始化", Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            Toast.makeText(CameraListActivity.this, "ID无效", Toast.LENGTH_SHORT).show();
                            DialogHelper.dismissProgressDialog();
                            break;
                        // On success it closes the dialog, sends a status query to the camera and
                        // opens the video screen with the tapped camera's description and
                        // leftTime.
                        case 2:
                            Toast.makeText(CameraListActivity.this, "连接上了", Toast.LENGTH_SHORT).show();
                            DialogHelper.dismissProgressDialog();
                            String cmd = "get_status.cgi?loginuse=admin&loginpas=" + did + "&user=admin&pwd=" + psd;
                            NativeCaller.TransferMessage(did, cmd, 1);
                            Intent intent = new Intent(CameraListActivity.this,
                                    RealTimeVedioActivity.class);
                            intent.putExtra("introduce", data.get(position).getDepict());
                            intent.putExtra("leftTime", leftTime);
                            startActivity(intent);
                            break;
                        case 8:
                            Toast.makeText(CameraListActivity.this, "连接错误", Toast.LENGTH_SHORT).show();
                            DialogHelper.dismissProgressDialog();
                            break;
                        case 6:
                            Toast.makeText(CameraListActivity.this, "摄像头不在线", Toast.LENGTH_SHORT).show();
                            DialogHelper.dismissProgressDialog();
                            break;
                        default:
                            Toast.makeText(CameraListActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                            DialogHelper.dismissProgressDialog();
                            break;
                    }
                    // After success the camera's system parameters are requested as well.
                    if (msgParam == 2) {

                        NativeCaller.PPPPGetSystemParams(did,
                                4);
                    }
                    // ID无效、连接失败、不在线、超时、错误时停止连接
                    if (msgParam == 5
                            || msgParam == 3
                            || msgParam == 6
                            || msgParam == 7
                            || msgParam == 8) {
                        // Code 4 and any unlisted code close the dialog but leave the native
                        // session running.
                        NativeCaller.StopPPPP(did);
                    }
                    break;

            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_activity);
        // No right button on this screen, and the back button finishes the activity.
        setActivity(this, getString(R.string.grow_real_time), true, false);
        final ListView listView = (ListView) findViewById(R.id.lv_check);
        getCameraList(getIntent().getStringExtra("classId"));
        this.data = new ArrayList<CameraInfo>();
        adapter = new CameraAdapter();
        listView.setAdapter(adapter);
        //p2p连接
        Intent intent = new Intent();
        // The bridge service is started and this activity is registered with it before any
        // connection attempt is made.
        intent.setClass(this, BridgeService.class);
        startService(intent);
        NativeCaller.PPPPInitialOther("YOUR_PPPP_INIT_STRING");
        // Registers this activity as the receiver of BridgeService's three callback interfaces,
        // one of which carries BSMsgNotifyData.
        BridgeService.setAddCameraInterface(this);
        BridgeService.setCallBackMessage(this);
        BridgeService.setIpcamClientInterface(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps that ClickUtil reports as too fast are ignored, so a burst of taps yields
                // one dialog and one connection attempt.
                if (!ClickUtil.isFastClick()) {
                    dialog = DialogHelper.showProgressDialog(CameraListActivity.this, "连接中，请稍后");
                    // The dialog becomes cancelable only after three seconds, so the user cannot
                    // dismiss it at once but can leave a connection that hangs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setCancelable(true);
                        }
                    }, 3000);
                    // Stored for PPPPMsgHandler, which needs this row when the link comes up.
                    CameraListActivity.this.position = position;
                    // Users of type 4 must pass the server's time-window check; every other user
                    // connects without a check and with 0 as the argument.
                    if (AppContext.getCurrentUser().getUserType() == 4) {
                        verifyCamera(position);
                    } else {
                        toCameraActivity(position, 0);
                    }
                }
            }
        });
    }

    /**
     * The server's current time is used instead of the device clock. The camera opens only if that
     * time is inside beginTime1~endTime1 or beginTime2~endTime2, checked in that order, and leftTime
     * is the time left in milliseconds. Code 0, or a time outside both windows, only closes the
     * dialog.
     */
    private void verifyCamera(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", AppContext.getCurrentUser().getUserID());
        params.put("cameraId", data.get(position).getCameraId());
        HttpUtil.getInstance().PostData(CameraListActivity.this,
                null, params, "/service/VerifyCamera", new ResponseCallBack(true) {
                    @Override
                    public void callBack(String response) {

                        try {
                            // The dialog closes as soon as any answer arrives, before parsing; a
                            // JSON error is only printed.
                            if (dialog!=null)dialog.dismiss();
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 0) {
                            } else {
                                // Server time in milliseconds. The windows are built on its
                                // calendar day, not on the phone's.
                                long currentTime = object.getJSONObject("camera").getLong("currTime");
                                String endTime1 = data.get(position).getEndTime1();
                                String endTime2 = data.get(position).getEndTime2();

                                long endTime1L = getTimeLong(endTime1, currentTime);
                                long endTime2L = getTimeLong(endTime2, currentTime);
                                long beginTime1L = getTimeLong(data.get(position).getBeginTime1(), currentTime);
                                long beginTime2L = getTimeLong(data.get(position).getBeginTime2(), currentTime);
                                // Windows are half-open. With begin 08:00, end 09:00 and server
                                // time 08:45, leftTime is 15 minutes, which is 900000 ms; 09:00
                                // itself is outside. If both windows match, the first wins.
                                if (currentTime >= beginTime1L && currentTime < endTime1L) {
                                    // The field is assigned before connecting, because the value
                                    // sent to the video screen is read from the field when the
                                    // link succeeds.
                                    leftTime = endTime1L - currentTime;
                                    toCameraActivity(position, leftTime);
                                } else if (currentTime >= beginTime2L && currentTime < endTime2L) {
                                    leftTime = endTime2L - currentTime;
                                    toCameraActivity(position, leftTime);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Turns an HH:mm string into milliseconds on the server's day. A four-character time gets a
     * leading zero, so 8:30 becomes 08:30 and fits the yyyy-MM-dd HH:mm pattern; strings of other
     * lengths are used as they are.
     */
    private long getTimeLong(String date, long currentTime) {
        String currTimeStr = DateUtil.getTime(currentTime, "yyyy-MM-dd HH:mm");
        if (date.length() == 4) {
            date = "0" + date;
        }
        // The day is the part before the space in the formatted server time, so only the hour and
        // minute come from the camera's window string.
        date = currTimeStr.split(" ")[0] + " " + date;

        Date date1 = DateUtil.getDatefromString(date, new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        return date1.getTime();
    }

    /**
     * Returns once the native connection has been started; whether it succeeded arrives later
     * through BSMsgNotifyData.
     */
    private void toCameraActivity(int position, long leftTime) {
        // Init runs before every attempt, and finish pairs it with Free.
        NativeCaller.Init();
        int connectResult = NativeCaller.StartPPPP(data.get(position).getUid(), data.get(position).getAccount(), data.get(position).getPwd(), 1, "");
        // A result other than 1 only shows a toast; the progress dialog stays open until a status
        // message or the user closes it.
        if (connectResult != 1) {
            Toast.makeText(CameraListActivity.this, "连接失败", Toast.LENGTH_LONG).show();
        }
    }

    private void getCameraList(final String classId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("classesId", classId);
        HttpUtil.getInstance().PostData(CameraListActivity.this,
                null, params, "/service/QueryCameraGrid", new ResponseCallBack() {
                    @Override
                    public void callBack(String response) {

                        try {
                            JSONArray array = new JSONArray(response);
                            // Each response rebuilds the list from scratch. The array is parsed
                            // before clearing, so malformed text leaves the old list in place.
                            data.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                CameraInfo cameraInfo = new CameraInfo();
                                // Each field is read with an empty string as its default value.
                                cameraInfo.setCameraId(AppContext.getvalue(object, "cameraId", ""));
                                cameraInfo.setUid(AppContext.getvalue(object, "uid", ""));
                                // Because did is overwritten for each row, after the loop it holds
                                // the last camera's uid, or keeps its earlier value when the array
                                // is empty.
                                did = AppContext.getvalue(object, "uid", "");
                                cameraInfo.setAccount(AppContext.getvalue(object, "account", ""));
                                cameraInfo.setCameraName(AppContext.getvalue(object, "cameraName", ""));
                                cameraInfo.setPwd(AppContext.getvalue(object, "pwd", ""));
                                cameraInfo.setBeginTime1(AppContext.getvalue(object, "beginTime1", ""));
                                cameraInfo.setEndTime1(AppContext.getvalue(object, "endTime1", ""));
                                cameraInfo.setBeginTime2(AppContext.getvalue(object, "beginTime2", ""));
                                cameraInfo.setEndTime2(AppContext.getvalue(object, "endTime2", ""));
                                cameraInfo.setDepict(AppContext.getvalue(object, "depict", ""));
                                cameraInfo.setClassesId(AppContext.getvalue(object, "classesId", ""));
                                cameraInfo.setClassesName(AppContext.getvalue(object, "classesName", ""));
                                data.add(cameraInfo);
                            }
                            // Runs only if every element parsed; an error partway through leaves
                            // the rows added so far without refreshing the list.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private class CameraAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports an empty list while data has not yet been created.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused, with their child views cached in a
            // ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CameraListActivity.this).inflate(R.layout.camera_item, null);
                holder.cameraName = (TextView) convertView.findViewById(R.id.tx_name);
                holder.time1 = (TextView) convertView.findViewById(R.id.tx_time1);
                holder.time2 = (TextView) convertView.findViewById(R.id.tx_time2);
                holder.introduce = (TextView) convertView.findViewById(R.id.tx_introduce);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.layout_time);
                holder.className = (TextView) convertView.findViewById(R.id.tx_class);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The time windows show only for type 4 users, the same users whose taps go through
            // verifyCamera. Other rows hide the layout explicitly, because a recycled row may have
            // shown it.
            if (AppContext.getCurrentUser().getUserType() == 4) {
                holder.timeLayout.setVisibility(View.VISIBLE);
                holder.time1.setText(data.get(position).getBeginTime1() + "~" + data.get(position).getEndTime1());
                holder.time2.setText(data.get(position).getBeginTime2() + "~" + data.get(position).getEndTime2());
            } else {
                holder.timeLayout.setVisibility(View.GONE);
            }
            holder.cameraName.setText(data.get(position).getCameraName());
            holder.className.setText(data.get(position).getClassesName());
            holder.introduce.setText(data.get(position).getDepict());
            return convertView;
        }
    }

    private class ViewHolder {
        TextView cameraName, time1, time2, introduce, className;
        LinearLayout timeLayout;
    }

    @Override
    public void finish() {
        // Native resources are released before the activity closes, pairing with Init in
        // toCameraActivity.
        NativeCaller.Free();
        super.finish();

    }

    /**
     * Of the bridge callbacks, only BSMsgNotifyData acts; the others have empty bodies.
     */
    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr,
                                         int port) {
    }

    @Override
    public void CallBackGetStatus(String did, String resultPbuf, int cmd) {

    }

    @Override
    public void BSMsgNotifyData(String did, int type, int param) {
        // 获取回调消息，转发到主线程处理

        Log.d("ip", "type:" + type + " param:" + param);
        // type becomes what, and param and did go into the Bundle under the keys PPPPMsgHandler
        // reads.
        Message msg = PPPPMsgHandler.obtainMessage();
        msg.what = type;
        Bundle bd = new Bundle();
        bd.putInt("msg", param);
        bd.putString("did", did);
        msg.setData(bd);
        PPPPMsgHandler.sendMessage(msg);

    }

    @Override
    public void BSSnapshotNotify(String did, byte[] bImage, int len) {

    }

    @Override
    public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

    }

    @Override
    public void CameraStatus(String did, int status) {
    }
}
