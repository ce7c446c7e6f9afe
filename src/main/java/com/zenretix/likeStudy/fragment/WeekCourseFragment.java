/*
 * Shows this week's lessons for one class. A class list built from AppContext.mData picks the
 * class, and a second list shows one row per lesson. getData posts the class id with the first and
 * last day of the current week to DailyLessonGrid, rebuilds course_list from the returned JSON
 * array and installs a fresh adapter. The first class is loaded on creation, another one whenever
 * the class list reports a click, and users of type 3 get an edit button whose result reloads the
 * current class. classId and className hold the selection that the edit button and the reload both
 * read.
 */
package com.zenretix.likeStudy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.EditWorkActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.Course;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyExListView;
import com.zenretix.likeStudy.util.MyExListView.MyClassOnClickListener;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekCourseFragment extends BaseFragment implements OnClickListener {

    private View view;
    private ListView clazz,course;
    private MyWeekAdapter adapter;
    private ArrayList<Course> course_list;
    /**
     * The selected class, set to the first class on creation and on each class click; it stays
     * null when there are no classes.
     */
    private String classId,className;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.weekcourse_fragment, null);
        TextView title = (TextView) view.findViewById(R.id.tx_title);
        title.setText(getResources().getString(R.string.contact_course));
        ImageView back = (ImageView) view.findViewById(R.id.img_back);
        back.setVisibility(View.VISIBLE);
        view.findViewById(R.id.rel_back).setOnClickListener(this);
        // Only user type 3 gets the edit button in the title bar.
        if (AppContext.getCurrentUser().getUserType()==3) {
            ImageView right = (ImageView) view.findViewById(R.id.img_right);
            right.setBackgroundResource(R.drawable.headmaster_edit);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), EditWorkActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("class", className);
                    intent.putExtra("classid", classId);
                    // Request code 100 is the one onActivityResult checks; the id and name sent
                    // are those selected at the moment of the click.
                    startActivityForResult(intent, 100);
                }
            });
        }
        clazz = (ListView) view.findViewById(R.id.list_class);
        HashMap<String, ArrayList<? extends MyClassTag>> hashMap = new HashMap<String, ArrayList<? extends MyClassTag>>();
        // With a null or empty class list nothing is selected and no lessons are requested, so the
        // lesson list stays empty.
        ArrayList<Clazz> clist = RequestUtil.getClass(AppContext.mData);
        hashMap.put("classes", clist);
        if (clist!=null&&clist.size()>0) {
            classId = clist.get(0).getClazzId();
            className = clist.get(0).getClazzName();
            getData(classId);
        }
        MyExListView myExListView = new MyExListView(hashMap, clazz, getActivity());
        myExListView.showClassExpand(false);
        myExListView.setClassOnClickListener(new MyClassOnClickListener() {

            @Override
            public void OnClassOnClick(Clazz clazz) {
                // A null class from the listener is ignored and keeps the current selection.
                if (clazz!=null) {
                    classId = clazz.getClazzId();
                    className = clazz.getClazzName();
                    getData(classId);
                }
            }
        });
        course = (ListView) view.findViewById(R.id.list_course);
        adapter = new MyWeekAdapter();
        // Set before any data arrives; getCount creates an empty course_list on demand, so the
        // list starts with no rows.
        course.setAdapter(adapter);
        return view;
    }
    private void getData(String classesId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", AppContext.getCurrentUser().getUserID());
        map.put("classesId", classesId);
        // start and end limit the query to the current week as DateUtil computes it.
        map.put("start", DateUtil.getFirstDayOfWeek());
        map.put("end", DateUtil.getLastDayOfWeek());
        HttpUtil.getInstance().PostData(getActivity(),
                getString(R.string.waitting), map, "/service/DailyLessonGrid", new ResponseCallBack() {

                    @Override
                    public void callBack(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            // Each response builds a new list and a new adapter, so a later class
                            // click fully replaces the previous class's lessons.
                            course_list = new ArrayList<Course>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Course course = new Course();
                                course.setContent(AppContext.getvalue(object, "content", ""));
                                course.setDetailUrl(AppContext.getvalue(object, "detailUrl", ""));
                                course.setImageUrl(AppContext.getvalue(object, "imageUrl", ""));
                                course.setTitle(AppContext.getvalue(object, "title", ""));
                                // Absent newsId or Date fall back to "0", so such a lesson gets id
                                // 0 and time 0.
                                course.setNewsId(Integer.parseInt(AppContext.getvalue(object, "newsId", "0")));
                                course.setDate(Long.parseLong(AppContext.getvalue(object, "Date", "0")));
                                course_list.add(course);
                            }
                            adapter = new MyWeekAdapter();
                            // Here course is the ListView field, since the loop's local Course is
                            // out of scope after the loop.
                            course.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload also needs a non-null data intent.
        if (requestCode==100&&resultCode==100) {
            if (data!=null) {
                getData(classId);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                MainActivity.toFragment(AppContext.getInstance().fragmentback(this),
                        true, true);
                break;

            default:
                break;
        }
    }
    class MyWeekAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Creates an empty list when asked before the first response, so the count is 0.
            if (course_list==null) {
                course_list = new ArrayList<Course>();
            }
            return course_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is built on each call but replaced by the tagged one when a row view is
            // recycled.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.dailydiet_item, null);
                holder.eat_time = (TextView) convertView
                        .findViewById(R.id.tx_eat_time);
                holder.eat_food = (TextView) convertView
                        .findViewById(R.id.tx_eat_food);
                holder.release_time = (TextView) convertView
                        .findViewById(R.id.tx_release_time);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.eat_time.setBackgroundResource(R.drawable.week_bg);
            // The date is the "Date" value parsed as a long, 0 when absent, and DateUtil.getWeek
            // turns it into the weekday label.
            holder.eat_time.setText(DateUtil.getWeek(course_list.get(position).getDate()));
            holder.eat_food.setText(course_list.get(position).getContent());
            holder.release_time.setVisibility(View.GONE);
            return convertView;
        }

    }
    /**
     * Caches the row's three text views in the view tag so recycled rows skip findViewById.
     */
    class Holder {
        TextView eat_time, eat_food, release_time;
    }
}
