/*
 * Builds the school tab: a banner pager whose pictures come from the server, a grid of
 * school-level entries with unread badges, and a timer that advances the banner. onCreateView
 * fills school_list through addItem, binds schoolImageList to the pager and, when that list is
 * still empty, calls requestActionViewPage, which appends banners and their indicator dots. One
 * requestCount call per badged entry sets that entry's "has" flag and refreshes the grid adapter.
 * The timer ticks on its own thread and posts each page change to the UI thread until onDestroy
 * cancels it.
 */
package com.zenretix.likeStudy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.DailyDietActivity;
import com.zenretix.likeStudy.activity.HeadmasterActivity;
import com.zenretix.likeStudy.activity.NoticeActivity;
import com.zenretix.likeStudy.activity.SchoolPhotosActivity;
import com.zenretix.likeStudy.activity.SchoolinfoActivity;
import com.zenretix.likeStudy.adapter.MyPageAdapter;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.Utils;
import com.zenretix.likeStudy.view.MyGridView;
import com.zenretix.likeStudy.view.MyViewPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>Title : SchoolFragment</strong>.<br>
 * <strong>Description : 学校Fragment</strong><br>
 * Banner plus a grid of the school-level entries: school and teacher notices, school album,
 * headmaster mailbox, daily diet and the school info page.
 */
public class SchoolFragment extends BaseFragment {
    /**
     * Page of the school info site, loaded by SchoolinfoActivity on Config.BASE_URL.
     */
    private static final String SCHOOL_INFO_URL = "/schoolinfo.html";
    /**
     * Indicator row with one dot per banner; child i stands for page i, so it must gain a dot for
     * every banner added.
     */
    private LinearLayout layout;
    private ArrayList<HashMap<String, Object>> school_list;
    private MyViewPage viewPager;
    private MyPageAdapter pageAdapter;
    /**
     * Index of the last selected banner, 0 until the first page change; the tap handler uses it to
     * pick the link.
     */
    private int positon;
    /**
     * Made once per fragment instance; the null check in onCreateView keeps a recreated view from
     * starting a second timer.
     */
    private Timer timer;
    private ScrollView contentScroll;
    private MySchoolAdapter adapter;
    /**
     * Created with the fragment, so its banners outlive a recreated view; pageAdapter shares this
     * same list and sees appended items after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> schoolImageList = new ArrayList<HashMap<String, String>>();
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.school_fragment, null);

        contentScroll = (ScrollView) view.findViewById(R.id.scroll_content);
        disableAutoScrollToBottom();

        // Each entry: name, icon, the activity it opens, its title extra and the newsType whose
        // unread count sets the badge (0 = no badge). Teacher notices are for staff only.
        school_list = new ArrayList<HashMap<String, Object>>();
        addItem(getString(R.string.name_school_news), R.drawable.school_notice, NoticeActivity.class, 1);
        // Needs a logged-in user, since getCurrentUser is used without a null check. When this
        // entry is skipped, later entries move up one index, so badge updates go by the index
        // passed to requestCount.
        if (AppContext.getCurrentUser().getUserType() == 2 || AppContext.getCurrentUser().getUserType() == 3) {
            addItem(getString(R.string.name_teacher_news), R.drawable.teacher_notice, NoticeActivity.class, 14);
        }
        addItem(getString(R.string.name_school_trends), R.drawable.school_photos, SchoolPhotosActivity.class, 0);
        addItem(getString(R.string.name_school_mail), R.drawable.headmaster_mail, HeadmasterActivity.class, 0);
        addItem(getString(R.string.name_school_cooking), R.drawable.daily_diet, DailyDietActivity.class, 0);
        addItem("校务", R.drawable.school_info, SchoolinfoActivity.class, 0);

        layout = (LinearLayout) view.findViewById(R.id.lin_count);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        viewPager = (MyViewPage) view.findViewById(R.id.viewpage);

        // The banner height is the screen width divided by 2.2 and truncated; for example, 1080 px
        // wide gives 490 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (dm.widthPixels / 2.2f));
        viewPager.setLayoutParams(params);
        pageAdapter = new MyPageAdapter(schoolImageList, getActivity());
        viewPager.setAdapter(pageAdapter);
        // An empty list means no banner has been fetched yet. On a recreated view the kept banners
        // only need their dots rebuilt, so no second request adds duplicates.
        if (schoolImageList.size() == 0) {
            requestActionViewPage();
        } else {
            for (int i = 0; i < schoolImageList.size(); i++) {
                addDot(i);
            }
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                positon = position;
                // Marks only the dot whose index equals the new page and resets all the others.
                for (int i = 0; i < layout.getChildCount(); i++) {
                    if (position == i) {
                        layout.getChildAt(i).setBackgroundResource(R.drawable.viewpage_current);
                    } else {
                        layout.getChildAt(i).setBackgroundResource(R.drawable.viewpage_number);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setOnSingleTouchListener(new MyViewPage.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                // no banner loaded yet, nothing to open
                if (positon >= schoolImageList.size()) {
                    return;
                }
                // Opens the link stored with the banner that was shown last; this is page 0 before
                // any swipe.
                Utils.openBrowser(getActivity(), schoolImageList.get(positon).get("url"));
            }
        });

        MyGridView grid = (MyGridView) view.findViewById(R.id.grid_school);
        adapter = new MySchoolAdapter();
        grid.setAdapter(adapter);

        // Only entries with a newsType above 0 ask for a count. For example, school notices (1) at
        // index 0 and, for staff, teacher notices (14) at index 1.
        for (int i = 0; i < school_list.size(); i++) {
            int newsType = (Integer) school_list.get(i).get("newsType");
            if (newsType > 0) {
                requestCount(newsType, i);
            }
        }

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A grid position is also an index into school_list, because MySchoolAdapter reads
                // that list directly.
                HashMap<String, Object> item = school_list.get(position);
                Intent intent = new Intent(getActivity(), (Class<?>) item.get("target"));
                intent.putExtra("title", item.get("name").toString());
                // Compares Class objects by identity, so only the school info entry gets the page
                // path as its "url" extra.
                if (item.get("target") == SchoolinfoActivity.class) {
                    intent.putExtra("url", SCHOOL_INFO_URL);
                }
                startActivity(intent);
            }
        });

        // Together with onDestroy, keeps at most one timer per fragment instance.
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    // The timer thread can tick after the fragment has left its activity; that
                    // tick is skipped.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    // Advances one page and wraps at the end. With 3 banners, page
                                    // 2 equals count-1, so the next page is 0. With no banners, it
                                    // calls setCurrentItem(0).
                                    if (viewPager.getCurrentItem() < pageAdapter.getCount() - 1) {
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                    } else {
                                        viewPager.setCurrentItem(0);
                                    }
                                }
                            });
                }
            };
            // The first tick comes 3000 ms after scheduling, then one every 3000 ms.
            timer.schedule(task, 3000, 3000); // 3 s delay, 3 s interval
        }
        return view;
    }

    /**
     * Each entry starts with "has" false, so its badge stays hidden until requestCount reports a
     * count.
     */
    private void addItem(String name, int photo, Class<?> target, int newsType) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("photo", photo);
        map.put("target", target);
        map.put("newsType", newsType);
        map.put("has", false);
        school_list.add(map);
    }

    /**
     * Marks dot 0 as current to match the pager's first page. When the fragment is detached no dot
     * is added.
     */
    private void addDot(int i) {
        if (getActivity() == null) return;
        ImageView number = new ImageView(getActivity());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not density-scaled.
        p.setMargins(20, 0, 20, 0);
        number.setLayoutParams(p);
        if (i > 0) {
            number.setBackgroundResource(R.drawable.viewpage_number);
        } else {
            number.setBackgroundResource(R.drawable.viewpage_current);
        }
        layout.addView(number);
    }

    /**
     * Unread notices of one newsType for this school; a count above 0 shows the badge of grid item
     * index.
     */
    private void requestCount(int newsType, final int index) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", AppContext.getCurrentUser().getUserID());
        map.put("newsType", "" + newsType);
        map.put("schoolId", AppContext.getCurrentUser().getSchoolID());
        HttpUtil.getInstance().PostData(getActivity(), null, map, "/service/SchoolNoticeCount", new ResponseCallBack() {
            @Override
            public void callBack(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // Takes the integer "count" from the reply; if parsing fails, the stack trace
                    // is printed and the badge keeps its last state.
                    school_list.get(index).put("has", object.getInt("count") > 0);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * getItem and getItemId return placeholders; the click handler and getView read school_list
     * themselves.
     */
    class MySchoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return school_list.size();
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
            // A new row stores its child views as tags keyed by their own ids, so a recycled row
            // skips the findViewById lookups.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.school_item, null);
                convertView.setTag(R.id.img_photo, convertView.findViewById(R.id.img_photo));
                convertView.setTag(R.id.tx_name, convertView.findViewById(R.id.tx_name));
                convertView.setTag(R.id.img_has, convertView.findViewById(R.id.img_has));
            }
            ImageView photo = (ImageView) convertView.getTag(R.id.img_photo);
            TextView name = (TextView) convertView.getTag(R.id.tx_name);
            ImageView has = (ImageView) convertView.getTag(R.id.img_has);
            photo.setBackgroundResource((Integer) school_list.get(position).get("photo"));
            name.setText(school_list.get(position).get("name").toString());
            // The "has" value starts false in addItem and is reset in requestCount.
            if ((Boolean) school_list.get(position).get("has")) {
                has.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so showing a badge does not
                // shift the row.
                has.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Lets the ScrollView take focus before its children, so a focusable child such as the grid
     * does not take focus when laid out and scroll the view down to itself.
     */
    private void disableAutoScrollToBottom() {
        contentScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        contentScroll.setFocusable(true);
        contentScroll.setFocusableInTouchMode(true);
        contentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the event unconsumed, so scrolling and taps still work
                // after focus moves to the scroll view.
                return false;
            }
        });
    }

    /**
     * Asks for the school tab's banners. Each element's "image" becomes the page picture and its
     * "url" the tap target; a dot with the same index is added for each element.
     */
    private void requestActionViewPage() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("userId", AppContext.getCurrentUser().getUserID());
        // turnType 1 = school tab (2 = class, 3 = grow)
        hashMap.put("turnType", "1");

        HttpUtil.getInstance().PostData(getActivity(), null, hashMap, "/service/QueryTurnImageGrid", new ResponseCallBack() {
            @Override
            public void callBack(String data) {
                try {
                    JSONArray actionArray = new JSONArray(data);
                    for (int i = 0; i < actionArray.length(); i++) {
                        HashMap<String, String> actionInfo = new HashMap<String, String>();
                        actionInfo.put("photo", actionArray.getJSONObject(i).getString("image"));
                        actionInfo.put("url", actionArray.getJSONObject(i).getString("url"));
                        schoolImageList.add(actionInfo);
                        addDot(i);
                    }
                    pageAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The timer is stopped here in onDestroy, not when the view is destroyed, so banner paging
        // goes on across view recreation. Setting it to null lets a fresh instance create a new
        // one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

}
