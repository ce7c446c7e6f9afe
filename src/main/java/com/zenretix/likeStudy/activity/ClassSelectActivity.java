/*
 * Lets the user pick a class at registration. It loads the classes of the school whose id arrives
 * in the "sId" extra from "/service/QueryClassesSchoolIdGrid" and returns the chosen one. onCreate
 * attaches an adapter over an initially empty list, and getClazz's asynchronous callback fills
 * that list and notifies the adapter. Tapping a row returns RESULT_OK with the class name in
 * "cName" and its id in "cId", then finishes.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.ClassInfo;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时选择班级的页面
 * 
 */
public class ClassSelectActivity extends BaseActivity {

	private ListView classesListView;
	/**
	 * Created before getClazz runs, so the callback and the adapter share this one list.
	 */
	private ArrayList<ClassInfo> mClassesList;
	private MyAdapter adapter;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.class_select_activity);
		setActivity(this, getResources().getString(R.string.regist_class_select), true, false);
		classesListView = (ListView) findViewById(R.id.lv_classes);
		mClassesList = new ArrayList<ClassInfo>();
		// The callback calls adapter.notifyDataSetChanged, so the adapter created on the next line
		// must be in place before the reply arrives.
		getClazz();
		adapter = new MyAdapter();
		classesListView.setAdapter(adapter);
		classesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("cName", mClassesList.get(position).getClassesName());
				intent.putExtra("cId", mClassesList.get(position).getClassesId());
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}
	
	private void getClazz(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("schoolId", getIntent().getStringExtra("sId"));
		// A null wait message is passed for this request.
		HttpUtil.getInstance().PostData(this, null, params, "/service/QueryClassesSchoolIdGrid", new ResponseCallBack() {
			
			@Override
			public void callBack(String response) {
				MyLog.i("peach:---->response:" + response);
				try {
					JSONArray array = new JSONArray(response);
					// Clearing first means a repeated reply replaces the rows instead of
					// duplicating them.
					mClassesList.clear();
					for(int i = 0; i < array.length(); i++){
						JSONObject jsonObject = array.getJSONObject(i);
						ClassInfo info = new ClassInfo();
						info.setClassesId(AppContext.getvalue(jsonObject, "classesId", ""));
						info.setClassesName(AppContext.getvalue(jsonObject, "classesName", ""));
						info.setGradeId(AppContext.getvalue(jsonObject, "gradeId", ""));
						info.setGradeName(AppContext.getvalue(jsonObject, "gradeName", ""));
						
						mClassesList.add(info);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(mClassesList == null){
				return 0;
			}
			return mClassesList.size();
		}

		@Override
		public Object getItem(int position) {
			if(mClassesList == null){
				return null;
			}
			return mClassesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.class_select_activity_item, null);
				viewHolder.className = (TextView) convertView.findViewById(R.id.tx_class_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows the grade followed by the class in parentheses; grade "G1" with class "C2"
			// shows "G1(C2)".
			viewHolder.className.setText(mClassesList.get(position).getGradeName() + "(" +  mClassesList.get(position).getClassesName() + ")");
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's name view in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView className;
	}

}
