/*
 * Lets the user search schools by name and pick one to return to the caller. Tapping search posts
 * the trimmed text to /service/QuerySchoolNameGrid and rebuilds mList from the JSON array, which
 * SchoolAdapter shows as school name plus linkName. Tapping a row sets RESULT_OK with sId, sName
 * and domainId, the keys RegistActivity reads, and finishes.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.SchoolInfo;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyLog;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择学校页面
 *
 */
public class SchoolSelectActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private EditText searchEdit;
    private ListView lvSchool;
    private SchoolAdapter schoolAdapter;
    /**
     * Filled only by search responses and read by both the adapter and the row click handler.
     */
    private ArrayList<SchoolInfo> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_select_activity);
        mContext = this;

        findViewById(R.id.img_back).setOnClickListener(this);
        lvSchool = (ListView) findViewById(R.id.lv_school);
        // The adapter is set before mList is created, which is why its methods check for null.
        schoolAdapter = new SchoolAdapter();
        lvSchool.setAdapter(schoolAdapter);
        findViewById(R.id.img_clear).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search_school);
        findViewById(R.id.tx_search).setOnClickListener(this);
        mList = new ArrayList<SchoolInfo>();
        lvSchool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added to this ListView, so position is used directly as the mList
                // index; the extras keys match what RegistActivity reads for its SCHOOL request.
                Intent intent = new Intent();
                intent.putExtra("sId",mList.get(position).getsId());
                intent.putExtra("sName",mList.get(position).getsName());
                intent.putExtra("domainId",mList.get(position).getDomainId());
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Finishing without setResult returns RESULT_CANCELED, which RegistActivity
                // ignores, so its earlier school choice stays.
                finish();
                break;
            case R.id.img_clear:
                searchEdit.setText("");
                break;
            case R.id.tx_search:
                // An empty search box is still posted, as an empty sName.
                String sName = searchEdit.getText().toString().trim();
                MyLog.i("peach:---->sName:"+sName);
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("sName",sName);
                HttpUtil.getInstance().PostData(this,
                                                null,
												 map,
												"/service/QuerySchoolNameGrid",
                                                new ResponseCallBack() {
                    @Override
                    public void callBack(String response) {
                        MyLog.i("peach:response:"+response);
                        try {
                            JSONArray array = new JSONArray(response);
                            // An empty result only shows a toast; the previous matches stay in the
                            // list.
                            if (array.length()==0){
                                Toast.makeText(mContext, "没有查到该学校信息", Toast.LENGTH_SHORT).show();
                            }else{
                                // Old matches are cleared only once the response has at least one
                                // row; the whole list is then replaced.
                                mList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    // Missing keys fall back to the default passed here, so a row
                                    // is still built for each array entry.
                                    String sId = AppContext.getvalue(jsonObject,"sId","");
                                    String sName = AppContext.getvalue(jsonObject,"sName","");
                                    String linkName = AppContext.getvalue(jsonObject,"linkName","");
                                    String domainId = AppContext.getvalue(jsonObject,"domainId","");
                                    SchoolInfo info = new SchoolInfo(sId,sName,linkName,domainId);
                                    mList.add(info);
                                }
                                schoolAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The list may already be cleared; the adapter must know.
                            schoolAdapter.notifyDataSetChanged();
                        }
                    }
                });

                break;
        }
    }

    private class SchoolAdapter  extends BaseAdapter{
        @Override
        public int getCount() {
            // Guarded because mList may still be null when the ListView first asks for a count.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                // Rows are inflated once and then reused through the ViewHolder stored in the
                // view's tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.school_select_item, null);
                viewHolder.schoolName = (TextView) convertView.findViewById(R.id.tx_school_name);
                viewHolder.headMaster = (TextView) convertView.findViewById(R.id.tx_headmaster_name);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.schoolName.setText(mList.get(position).getsName());
            // The second line shows linkName after the headmaster label.
            viewHolder.headMaster.setText("校长："+mList.get(position).getLinkName());
            return convertView;
        }
    }

    private class ViewHolder {
        TextView schoolName;
        TextView headMaster;
    }

}
