/*
 * Builds a list panel from a map whose string keys give a data type (1 grades, 2 classes, 3
 * students) and whose values hold the matching beans. The constructor runs parseData first,
 * because it sets mDataType and the lists, and only then setListContentView, which inflates the
 * layout and picks the widget from that type. Student data is shown in a flat ListView filled by
 * MyListAdapter; grade and class data only switch the ExpandableListView visible. Row clicks are
 * forwarded to the listener stored in the object at click time.
 */
package com.zenretix.likeStudy.view;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.Grade;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Student;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyListContent {
	
	/**
	 * Each key is a decimal type number in text; surrounding spaces are allowed, so " 3" selects
	 * STUDENTS.
	 */
	private HashMap<String, ArrayList<? extends MyClassTag>> mData;//界面数据
	/**
	 * Stays 0 when the map is null or empty, which leads to the error toast in setListContentView.
	 */
	private int mDataType = 0;//数据类型
	public static final int GRADES = 1;//年级
	public static final int CLAZZES = 2;//班级
	public static final int STUDENTS = 3;//学生
	private View mContentView;//列表内容视图
	private Activity mContext;
	
	//显示正常数据
	private ArrayList<Grade> gradesList;
	private ArrayList<Clazz> clazzesList;
	private ArrayList<Student> studentsList;
	
	private ListView listView;//学生列表
	private ExpandableListView exListView;//班级列表
	
	private OnItemClickListener onItemClickListener;
	public interface OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
	
	/**
	 * Order matters: setListContentView reads mDataType, which parseData sets.
	 */
	public MyListContent(Activity context, HashMap<String, ArrayList<? extends MyClassTag>> data){
		mContext = context;
		mData = data;
		parseData();
		setListContentView();
	}
	
	public View getListContentView(){
		return mContentView;
	}
	
	/**
	 *设置列表内容视图
	 */
	private void setListContentView(){
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.mylistcontentview, null);
		listView =  (ListView)mContentView.findViewById(R.id.list_sliding);
		
		exListView = (ExpandableListView) mContentView.findViewById(R.id.exlistview);
		exListView.setDividerHeight(0); 
		exListView.setChildDivider(null);
		exListView.setFooterDividersEnabled(false);
		
		// Only STUDENTS gets an adapter here; the other two types just make the expandable list
		// visible.
		if(mDataType == STUDENTS){
			//班级列表 没有数据
			listView.setVisibility(View.VISIBLE);
			exListView.setVisibility(View.GONE);
			initListViewData();
		}else if(mDataType == GRADES || mDataType == CLAZZES){
			listView.setVisibility(View.GONE);
			exListView.setVisibility(View.VISIBLE);
		}else{
			// Reached for type 0 or any unknown key number; the toast shows the bad type value.
			Toast.makeText(mContext, "服务器数据有误 "+ mDataType, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 解析选择班级界面数据
	 */
	private void parseData(){
		if(mData != null){ 
			Iterator<Map.Entry<String, ArrayList<? extends MyClassTag>>> it = mData.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, ArrayList<? extends MyClassTag>> entry = it.next();
				String key = entry.getKey();
				// A non-numeric key throws NumberFormatException here. With several keys the last
				// one iterated sets mDataType, and HashMap gives no iteration order.
				mDataType = Integer.parseInt(key.trim());
				switch (mDataType) {
				case GRADES:
					// Unchecked cast: the value list is assumed to match its key's type, and a
					// mismatch fails only when an element is read.
					gradesList = (ArrayList<Grade>) entry.getValue();
					break;
				case CLAZZES:
					clazzesList = (ArrayList<Clazz>) entry.getValue();
					break;
				case STUDENTS:
					studentsList = (ArrayList<Student>) entry.getValue();
					break;
				default:
					Log.e("MyListContentView", "data数据为空！");
					break;
				}
			} 
		}
	}
	
	/**
	 * 初始化listview
	 */
	private void initListViewData() {
		// A STUDENTS key with a null list leaves the ListView visible but without an adapter.
		if(studentsList!=null)
		{
			listView.setAdapter(new MyListAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// The field is read at click time, so setOnItemClickListener can be called
					// after construction.
					if(onItemClickListener!=null){
						onItemClickListener.onItemClick(parent, view, position, id);
					}
				}
			});
		}
	}

	public class MyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list shows as an empty list instead of failing.
			return studentsList==null?0:studentsList.size();
		}

		@Override
		public Object getItem(int position) {
			return studentsList==null?null:studentsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position serves as the id, so the id passed to click listeners equals position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their holder in the view tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				viewHolder=new ViewHolder();
				convertView =LayoutInflater.from(mContext).inflate( R.layout.elist_students_item, null);
				viewHolder.tv= (TextView) convertView.findViewById(R.id.tx_students_name);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(studentsList.get(position).getStudentName());
			return convertView;
		}
		
	}
	
	/**
	 * Caches the name TextView of one row.
	 */
	private class ViewHolder{
		TextView tv;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public interface OnExListItemClickListener{
		void onExListItemClick(int groupPosition, int childPosition, int id);
	}
	
	private OnExListItemClickListener onExListItemClickListener;
	

	public OnExListItemClickListener getOnExListItemClickListener() {
		return onExListItemClickListener;
	}

	public void setOnExListItemClickListener(
			OnExListItemClickListener onExListItemClickListener) {
		this.onExListItemClickListener = onExListItemClickListener;
	}

	public interface OnExListChildClickListener{
		void onExListChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id);
	}
	
	private OnExListChildClickListener onExListChildClickListener;

	public OnExListChildClickListener getOnExListChildClickListener() {
		return onExListChildClickListener;
	}

	public void setOnExListChildClickListener(
			OnExListChildClickListener onExListChildClickListener) {
		this.onExListChildClickListener = onExListChildClickListener;
	}
	
}
