/*
 * Shows a paged list of notices fetched from "/service/QueryNews" in a pull-to-refresh list. The
 * "title" extra picks the mode: class news (type 15, with a class picker), or tabs switching
 * between school (1) and teacher (14) notices. getData reads the shared newstype, lastid and
 * classId. When lastid is 0 the response replaces list; otherwise it is sent as lastNewsId and the
 * rows are appended. Tapping a row opens NoticeWebActivity and marks the row read locally. Some
 * user types get an edit button that opens EditNoticeActivity with request code 100; a result of
 * 100 reloads from the first page.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Notice;
import com.zenretix.likeStudy.dialog.DialogHelper;
import com.zenretix.likeStudy.dialog.SlidingDialog;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 *
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;

    /**
     * While null, the next successful response creates a new adapter and attaches it to listView.
     */
    private MyNoticeAdapter adapter;
    private TextView school, teacher;
    /**
     * Sent as newsType: 1 for school, 14 for teacher and 15 for class news.
     */
    private int newstype = 1;
    private String title;
    /**
     * 0 means "load the first page and replace the list". Otherwise it holds the newsId of the
     * last row received, sent as lastNewsId to get the next page.
     */
    private int lastid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_activity);
        title = getIntent().getStringExtra("title");
        // 设置标头
        setActivity(this, title, true, false);

        PullToRefreshListView ptrlListView = (PullToRefreshListView) findViewById(R.id.notice_ptrlist);

        // BOTH enables both gestures. Pull-down resets lastid to reload from the start; pull-up
        // keeps lastid so the next page is appended.
        ptrlListView.setMode(PullToRefreshBase.Mode.BOTH);
        ptrlListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        lastid = 0;
                        // This passes the classId field; getData sends it only in class-news mode.
                        getData(refreshView, classId);

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载
                        getData(refreshView, classId);
                    }
                });
        listView = ptrlListView.getRefreshableView();
        // 设置分割线的高度
        listView.setDividerHeight(15);

        school = (TextView) findViewById(R.id.tx_school);
        teacher = (TextView) findViewById(R.id.tx_teacher);
        school.setOnClickListener(this);
        teacher.setOnClickListener(this);
        school_v = findViewById(R.id.view_school);
        teacher_v = findViewById(R.id.view_teacher);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // 列表头部占一个位置
                position--;

                Intent intent = new Intent(NoticeActivity.this,
                        NoticeWebActivity.class);
                intent.putExtra("detail", list.get(position).getDetail());
                intent.putExtra("title", list.get(position).getTitle());
                intent.putExtra("toptitle", getTitleView().getText()
                        .toString().trim());
                intent.putExtra("newsId", list.get(position).getNewsId());
                intent.putExtra("userName", list.get(position).getUserName());
                intent.putExtra("isread", list.get(position).getIsRead());
                intent.putExtra("newsType", newstype);
                intent.putExtra("audioUrl", list.get(position).getAudioUrl());
                intent.putExtra("videoUrl", list.get(position).getVideoUrl());
                intent.putExtra("time", list.get(position).getTime());
                startActivity(intent);
                // The read flag is set after the extras are built, so the detail screen gets the
                // earlier value. notifyDataSetChanged redraws the row as read without a new
                // request.
                list.get(position).setIsRead(1);
                adapter.notifyDataSetChanged();
            }
        });
        // The class-news mode is chosen by comparing the title extra with the string resource
        // text.
        if (getResources().getString(R.string.name_class_news).equals(title)) {
            findViewById(R.id.layout_selector).setVisibility(View.VISIBLE);
            // The first class in AppContext.mData is preselected. Without one, nothing loads until
            // a class is picked from the selector.
            Clazz cl = RequestUtil.getFirstClazz(AppContext.mData);
            className = (TextView) findViewById(R.id.tx_selected);

            // Set before getData so the first request already uses the class-news type, and also
            // when there is no first class, so a class picked later loads its class news.
            newstype = 15;
            if (cl != null) {
                className.setText(StringUtils.show(cl));
                classId = cl.getClazzId();
                getData(null, classId);
            }
            // User type 3 gets the edit button here; the editor also receives the selected class
            // id and the displayed class name.
            if (AppContext.getCurrentUser().getUserType() == 3) {
                ImageView img = getRight();
                img.setBackgroundResource(R.drawable.headmaster_edit);
                img.setVisibility(View.VISIBLE);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(NoticeActivity.this,
                                EditNoticeActivity.class);
                        intent.putExtra("type", newstype);
                        intent.putExtra("classId", classId);
                        intent.putExtra("className", className.getText()
                                .toString());
                        startActivityForResult(intent, 100);
                    }
                });
            }
            // Class news has no school/teacher tabs, so both labels and their underline views are
            // hidden.
            school.setVisibility(View.GONE);
            teacher.setVisibility(View.GONE);
            school_v.setVisibility(View.GONE);
            teacher_v.setVisibility(View.GONE);
            TextView tx = (TextView) findViewById(R.id.tx_select);
            tx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SlidingDialog dialog = null;
                    // User type 4 gets a dialog built from RequestUtil.getClass under the
                    // "classes" key; other users get the one built by DialogHelper.
                    if (AppContext.getCurrentUser().getUserType() == 4) {
                        HashMap<String, ArrayList<? extends MyClassTag>> map = new HashMap<String, ArrayList<? extends MyClassTag>>();
                        map.put("classes", RequestUtil.getClass(AppContext.mData));

                        dialog = new SlidingDialog(NoticeActivity.this, ptrlListView.getHeight(),
                                map);
                        dialog.show(v);
                    } else {
                        dialog = DialogHelper
                                .showSlidingMenu(NoticeActivity.this,
                                        ptrlListView.getHeight(), v);
                    }

                    // The dialog is collapsed and students are hidden, so only a class can be
                    // chosen.
                    dialog.collapse();
                    dialog.setShowStudents(false);
                    dialog.setOnClassClickListener(new SlidingDialog.OnClassClickListener() {

                        @Override
                        public void onClassClick(Clazz clz) {
                            // A picked class resets lastid, so the response replaces the list
                            // instead of adding to it.
                            if (clz != null) {
                                className.setText(StringUtils.show(clz));
                                classId = clz.getClazzId();
                                lastid = 0;
                                getData(null, classId);
                            }
                        }
                    });
                }
            });

        } else if (getResources().getString(R.string.name_teacher_news)
                .equals(title)) {// 教师通知
            // In teacher-news mode the edit button goes to user type 2. onClick(teacher) below
            // then sets type 14 and loads the first page.
            if (AppContext.getCurrentUser().getUserType() == 2) {
                ImageView img = getRight();
                img.setBackgroundResource(R.drawable.headmaster_edit);
                img.setVisibility(View.VISIBLE);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(NoticeActivity.this,
                                EditNoticeActivity.class);
                        intent.putExtra("type", newstype);
                        startActivityForResult(intent, 100);
                    }
                });
            }
            onClick(teacher);
        } else {
            if (AppContext.getCurrentUser().getUserType() == 2) {
                ImageView img = getRight();
                img.setBackgroundResource(R.drawable.headmaster_edit);
                img.setVisibility(View.VISIBLE);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(NoticeActivity.this,
                                EditNoticeActivity.class);
                        intent.putExtra("type", newstype);
                        startActivityForResult(intent, 100);
                    }
                });
            }
            // The school tab is selected and its first page requested before user type 4 has the
            // tabs hidden, so the load is already under way.
            onClick(school);
            if (AppContext.getCurrentUser().getUserType() == 4) {
                school.setVisibility(View.GONE);
                teacher.setVisibility(View.GONE);
                school_v.setVisibility(View.GONE);
                teacher_v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the adapter and the response callback. A first-page response replaces it, and a
     * tab switch clears it.
     */
    private ArrayList<Notice> list;

    class MyNoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Creates an empty list on demand so the adapter can report zero rows before any data
            // has arrived.
            if (list == null) {
                list = new ArrayList<Notice>();
            }
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is built on each call, but it is replaced by the tagged one when a row
            // view is recycled. Only newly inflated rows keep their own holder.
            Hloder hloder = new Hloder();
            if (convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.notice_item, null);
                hloder.time = (TextView) convertView.findViewById(R.id.tx_time);
                hloder.read_i = (ImageView) convertView.findViewById(R.id.img_read);
                hloder.read = (TextView) convertView.findViewById(R.id.tx_read);
                hloder.body = (TextView) convertView.findViewById(R.id.tx_body);
                hloder.title = (TextView) convertView.findViewById(R.id.tx_title);

                convertView.setTag(hloder);
            } else {
                hloder = (Hloder) convertView.getTag();
            }

            hloder.title.setText(list.get(position).getTitle());
            hloder.body.setText(list.get(position).getDescription());
            hloder.time.setText(DateUtil.getTime(list.get(position).getTime(),
                    "yyyy年MM月dd日    HH:mm"));
            // Only an isRead of 1 shows the read style; any other value shows as unread.
            if (list.get(position).getIsRead() == 1) {
                hloder.read.setText(getResources().getString(
                        R.string.news_read_success));
                hloder.read.setTextColor(getResources().getColor(
                        R.color.main_color));
                hloder.read_i.setBackgroundResource(R.drawable.read);
            } else {
                hloder.read.setText(getResources().getString(
                        R.string.news_read_flag));
                hloder.read.setTextColor(getResources()
                        .getColor(R.color.red));
                hloder.read_i.setBackgroundResource(R.drawable.unread);
            }

            return convertView;
        }

        class Hloder {
            TextView title, body, time, read;
            ImageView read_i;
        }

    }

    private View school_v, teacher_v;

    @Override
    public void onClick(View v) {
        // Both tabs set their type, reset lastid and empty the list before requesting the first
        // page, so rows from the other tab are not mixed in.
        switch (v.getId()) {
            case R.id.tx_school:
                newstype = 1;
                lastid = 0;
                setTitle("学校通知");
                // Dropping the adapter makes the next response set a new one, so the old tab's
                // rows are not left on screen; the list view is told first that they went.
                if (list != null) list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                adapter = null;
                school.setTextColor(getResources().getColor(R.color.red));
                teacher.setTextColor(getResources().getColor(R.color.main_color));
                school_v.setVisibility(View.VISIBLE);
                teacher_v.setVisibility(View.INVISIBLE);
                getData(null, null);
                break;
            case R.id.tx_teacher:
                setTitle("教师通知");
                newstype = 14;
                lastid = 0;
                if (list != null) list.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                adapter = null;
                teacher.setTextColor(getResources().getColor(R.color.red));
                school.setTextColor(getResources().getColor(R.color.main_color));
                teacher_v.setVisibility(View.VISIBLE);
                school_v.setVisibility(View.INVISIBLE);
                getData(null, null);

                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A reload happens only when the request code is 100 and EditNoticeActivity also set
        // result code 100. It starts again from the first page.
        if (requestCode == 100 && resultCode == 100) {
            lastid = 0;
            getData(null, classId);
        }
    }

    private TextView className;
    /**
     * Used until a class is picked or preselected. getData sends it only in class-news mode.
     */
    private String classId = "1";

    /**
     * Example: on the first load lastid is 0, so no lastNewsId is sent and the list is replaced.
     * If the last row has newsId 42, lastid becomes 42; the next pull-up sends lastNewsId=42 and
     * adds its rows to the end.
     */
    private void getData(final PullToRefreshBase<ListView> refreshView,
                         String classId) {
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userId", AppContext.getCurrentUser().getUserID());
        if (lastid != 0) {
            params.put("lastNewsId", lastid + "");
        }
        params.put("newsType", newstype + "");
        // classesId goes only into class-news requests; the school and teacher tabs send just the
        // user, type and paging values.
        if (getResources().getString(R.string.name_class_news).equals(title)) {
            params.put("classesId", classId);

        }
        HttpUtil.getInstance().PostData(NoticeActivity.this, null, params,
                "/service/QueryNews", new ResponseCallBack() {

                    @Override
                    public void callBack(String result) {
                        JSONArray array;
                        try {
                            // The response must be a JSON array. A JSONException only ends the
                            // refresh animation and leaves the list and lastid as they were.
                            array = new JSONArray(result);

                            // lastid is checked when the response arrives, so a reset made just
                            // before the request is what makes this response replace the list.
                            if (lastid == 0) {
                                list = new ArrayList<Notice>();
                            }

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jso = array.getJSONObject(i);
                                Notice not = new Notice();
                                not.setDetail(AppContext.getvalue(jso, "detail",
                                        ""));
                                // Fields that are missing fall back to the defaults given here
                                // ("0" or empty) before they are parsed.
                                not.setTime(Long.parseLong(AppContext
                                        .getvalue(jso, "time", "0")));

                                not.setTitle(AppContext.getvalue(jso, "title",
                                        ""));
                                not.setSupportCount(Integer.parseInt(AppContext
                                        .getvalue(jso, "supportCount", "0")));
                                not.setNewsId(Integer.parseInt(AppContext
                                        .getvalue(jso, "newsId", "0")));
                                not.setReadNum(Integer.parseInt(AppContext
                                        .getvalue(jso, "readNum", "0")));
                                not.setContentType(AppContext.getvalue(jso,
                                        "contentType", "0"));
                                not.setType(Integer.parseInt(AppContext
                                        .getvalue(jso, "type", "0")));
                                not.setIsRead(Integer.parseInt(AppContext
                                        .getvalue(jso, "isRead", "0")));
                                not.setDescription(AppContext.getvalue(jso,
                                        "description", ""));
                                not.setAudioUrl(AppContext.getvalue(jso,
                                        "audioPath", ""));
                                not.setVideoUrl(AppContext.getvalue(jso,
                                        "videoPath", ""));
                                not.setUserName(AppContext.getvalue(jso,
                                        "userName", ""));
                                list.add(not);

                                // The next page starts after the last row of this page. An empty
                                // array leaves lastid unchanged, and on a first-page load it
                                // leaves the list empty.
                                if (i == array.length() - 1) {
                                    lastid = Integer.parseInt(AppContext
                                            .getvalue(jso, "newsId", "0"));
                                }
                            }
                            // A null adapter, on the first load or after a tab switch, means a new
                            // adapter is attached; otherwise the existing one is told that the
                            // list changed.
                            if (adapter == null) {
                                adapter = new MyNoticeAdapter();
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // refreshView is null for loads started from code, so only gesture
                            // loads need their refresh indicator ended.
                            if (refreshView != null)
                                refreshView.onRefreshComplete();

                        } catch (JSONException e) {
                            if (refreshView != null)
                                refreshView.onRefreshComplete();
                            e.printStackTrace();
                        }

                    }
                });
    }


}
