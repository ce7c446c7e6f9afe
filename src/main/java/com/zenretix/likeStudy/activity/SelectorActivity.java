/*
 * Shows a list of class names and returns the tapped one to the calling activity as its result.
 * The title extra sets the header and is compared with the select-class and select-student
 * strings, but the rows always come from the fixed array built in init, so both titles show the
 * same list.
 */
package com.zenretix.likeStudy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.R;

/**
 * 班级/学生选择
 */
public class SelectorActivity extends BaseActivity {
	
	private ListView selectorListView;
	private String[] data;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_activity);
		mContext = this;
		
		//head
		String title = getIntent().getStringExtra("title");
		setActivity(this, title, true ,true);
		
		init();
	}

	private void init() {
		// list
		selectorListView = (ListView)findViewById(R.id.list_selector);
		
		if (getResources().getString(R.string.select_class).equals(getIntent().getStringExtra("title"))) {
			
		} else if (getResources().getString(R.string.select_student).equals(getIntent().getStringExtra("title"))) {
			String id = getIntent().getStringExtra("id");
		}
		
		data = new String[]{ "一年级（1）班", "二年级（2）班", "二年级（3）班", "二年级（4）班", "二年级（5）班", "二年级（6）班"};
		
		// Each row is inflated from selector_activity_item, and its text goes into
		// tv_selector_item, which the click handler reads back.
		selectorListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.selector_activity_item, R.id.tv_selector_item, data));
		
		selectorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView textView = (TextView) view.findViewById(R.id.tv_selector_item);
				String dataStr =  textView.getText().toString();
				Intent data = new Intent();
				data.putExtra("selectedData", dataStr);
				// Both extras carry the row's visible text, so a caller reading id gets the class
				// name, for example 二年级（2）班.
				data.putExtra("id", dataStr);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
	}

}
