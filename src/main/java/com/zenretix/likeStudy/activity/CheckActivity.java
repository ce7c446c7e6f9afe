/*
 * Lists users awaiting audit for the current user and lets type 4 users approve or refuse pending
 * ones. getCheckList posts the user id to /service/QueryAuditUserGrid and rebuilds mCheckList from
 * the returned array. CheckAdapter renders each entry and maps status codes and the card flag to
 * labels. The approve and refuse buttons call checkUser, which posts to /service/AuditUser. Based
 * on the reply's code, it rewrites that entry's status in place and refreshes the list, so no
 * reload is needed.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.CheckInfo;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户审核列表页面
 *
 */

public class CheckActivity extends BaseActivity {

	private ListView checkListView;
	/**
	 * Created before mCheckList exists; the adapter's null checks make it report zero rows until
	 * the list is assigned.
	 */
	private CheckAdapter mCheckAdapter;
	private ArrayList<CheckInfo> mCheckList;
	private Context mContext;
	
	/**
	 * Status codes as the server sends them; any other value shows an empty state label.
	 */
	private static final String WAIT_PASS = "01";
	private static final String PASS = "02";
	private static final String REFUSE_PASS = "03";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.check_activity);
		setActivity(this, getResources().getString(R.string.me_parents_check), true, false);
		checkListView = (ListView) findViewById(R.id.lv_check);
		mCheckAdapter = new CheckAdapter();
		checkListView.setAdapter(mCheckAdapter);
		mCheckList = new ArrayList<CheckInfo>();
		getCheckList();
	}

	public void getCheckList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		HttpUtil.getInstance().PostData(this, "", map,
				"/service/QueryAuditUserGrid", new ResponseCallBack() {
					public void callBack(String response) {
						MyLog.i("peach:---->response:" + response);
						// Cleared before parsing, so each reply replaces the rows instead of
						// adding to them.
						mCheckList.clear();
						try {
							JSONArray array = new JSONArray(response);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								CheckInfo info = new CheckInfo();
								// Each field is read with an empty-string default.
								info.setUserId(AppContext.getvalue(object, "userId", ""));
								info.setUserName(AppContext.getvalue(object, "userName", ""));
								info.setRealName(AppContext.getvalue(object, "realName", ""));
								info.setStudentId(AppContext.getvalue(object, "studentId", ""));
								info.setStudentName(AppContext.getvalue(object, "studentName", ""));
								info.setRelationShip(AppContext.getvalue(object, "relationShip", ""));
								info.setIsCard(AppContext.getvalue(object, "isCard", ""));
								info.setStatus(AppContext.getvalue(object, "status", ""));
								info.setcTime(AppContext.getvalue(object, "cTime", ""));
								mCheckList.add(info);
							}
							mCheckAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private class CheckAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCheckList == null ? 0 : mCheckList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCheckList == null ? null : mCheckList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder;
			// A row is inflated only when none can be recycled; its views are looked up once and
			// kept in the tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.check_item, null);
				viewholder.checkName = (TextView) convertView.findViewById(R.id.tx_check_name);
				viewholder.checkRelationship = (TextView) convertView.findViewById(R.id.tx_check_relationship);
				viewholder.checkAccount = (TextView) convertView.findViewById(R.id.tx_check_account);
				viewholder.checkState = (TextView) convertView.findViewById(R.id.tx_check_state);
				viewholder.checkCard = (TextView) convertView.findViewById(R.id.tx_check_card);
				viewholder.checkTime = (TextView) convertView.findViewById(R.id.tx_check_time);
				viewholder.checkConfirm = (Button) convertView.findViewById(R.id.btn_check_confirm);
				viewholder.unCheckConfirm = (Button) convertView.findViewById(R.id.btn_check_unconfirm);
				viewholder.checkLayout = (RelativeLayout)convertView.findViewById(R.id.line_check_btn);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder)convertView.getTag();
			}
			
			viewholder.checkName.setText(mCheckList.get(position).getRealName());
			viewholder.checkRelationship.setText("关系：" + mCheckList.get(position).getRelationShip());
			viewholder.checkAccount.setText("账号：" +  mCheckList.get(position).getUserName());
			
			String state = "";
			// Each known status maps to one label, e.g. 02 shows 审核通过; an unknown or empty status
			// leaves the label blank.
			if(WAIT_PASS.equals(mCheckList.get(position).getStatus())){
				state = "待审核";
			}else if(PASS.equals(mCheckList.get(position).getStatus())){
				state = "审核通过";
			}else if(REFUSE_PASS.equals(mCheckList.get(position).getStatus())){
				state = "审核拒绝";
			}
			
			String isNeedCard = "";
			// isCard 1 and 0 map to the yes and no labels; anything else leaves it blank.
			if("1".equals(mCheckList.get(position).getIsCard())){
				isNeedCard = "是";
			}else if("0".equals(mCheckList.get(position).getIsCard())){
				isNeedCard = "否";
			}
			viewholder.checkState.setText("审核状态：" + state);
			viewholder.checkCard.setText("是否发卡：" + isNeedCard);
			
			// cTime is numeric milliseconds.
			String dateStr = "";
			try {
				dateStr = DateUtil.getTime(
					Long.parseLong(mCheckList.get(position).getcTime()),
					"yyyy-MM-dd HH:mm");
			} catch (NumberFormatException e) {
				// An empty or non-numeric cTime leaves the time blank.
			}
			viewholder.checkTime.setText(dateStr);
			
			
			if(AppContext.getCurrentUser().getUserType() == 4 
					&& WAIT_PASS.equals(mCheckList.get(position).getStatus())){ 
				//用户类型为4且待审核时显示审核按钮
				viewholder.checkLayout.setVisibility(View.VISIBLE);
				// Listeners are set again on every bind, because a recycled row would otherwise
				// act on the position it was first bound to.
				viewholder.checkConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						checkUser(position,PASS);
					}
				}); 
				
				viewholder.unCheckConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						checkUser(position,REFUSE_PASS);
					}
				});
				
			}else{
				// Hidden explicitly, because a recycled row may still show the buttons from an
				// earlier pending entry.
				viewholder.checkLayout.setVisibility(View.GONE);
			}
			
			
			return convertView;
		}
		
		/**
		 * Posts the target user as rUserId, the acting user and the chosen status; the list
		 * changes only after the reply arrives.
		 */
		private void checkUser(final int position, final String status){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("rUserId", mCheckList.get(position).getUserId());
			params.put("userId", AppContext.getCurrentUser().getUserID());
			params.put("status", status);
			HttpUtil.getInstance().PostData(CheckActivity.this, "审核中", params, "/service/AuditUser", 
					new ResponseCallBack(true){
				
				public void callBack(String response) {
					try {
						JSONObject object = new JSONObject(response);
						int code = object.getInt("code");
						// Code 1 applies the requested status locally, e.g. refusing turns 01 into
						// 03 and the buttons disappear on refresh; code 0 shows the server's error
						// and resets the entry to 01; any other code changes nothing.
						if (1 == code && PASS.equals(status)) {
							// getString throws when error is absent, which jumps to the catch and
							// skips the status update.
							Toast.makeText(mContext, object.getString("error"), Toast.LENGTH_LONG).show();
							mCheckList.get(position).setStatus(PASS);
							mCheckAdapter.notifyDataSetChanged();
						}else if (1 == code && REFUSE_PASS.equals(status)) {
							Toast.makeText(mContext, "已经拒绝该用户！", Toast.LENGTH_LONG).show();
							mCheckList.get(position).setStatus(REFUSE_PASS);
							mCheckAdapter.notifyDataSetChanged();
						}else if (0 == code) {
							Toast.makeText(mContext, object.getString("error"), Toast.LENGTH_LONG).show();
							mCheckList.get(position).setStatus(WAIT_PASS);
							mCheckAdapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Holds a row's looked-up views so that recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView checkName;  //待审核的用户姓名
		TextView checkRelationship;
		TextView checkAccount;
		TextView checkState;
		TextView checkCard;
		TextView checkTime;
		Button checkConfirm;
		Button unCheckConfirm;
		RelativeLayout checkLayout;
	}
	

}
