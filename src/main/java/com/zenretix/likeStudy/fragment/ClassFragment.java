/*
 * Builds a class home screen with two parts: a banner pager fed by a server request, and a grid of
 * feature tiles that open other screens. classImageList is shared by the pager adapter, the row of
 * indicator dots in layout and the tap handler, so the dots stay index-aligned with the banners.
 * school_list is shared by the grid adapter and the notice-count callback, which sets a badge flag
 * and refreshes the grid. A Timer created in onCreateView advances the pager every 3 s on the UI
 * thread until onDestroy cancels it.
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
import com.zenretix.likeStudy.activity.ClassPhotosActivity;
import com.zenretix.likeStudy.activity.EnterLeaveActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.NoticeActivity;
import com.zenretix.likeStudy.adapter.MyPageAdapter;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.RequestUtil;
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
 * <strong>Title : ClassFragment</strong>.<br>
 * <strong>Description : 班级Fragment</strong><br>
 */
public class ClassFragment extends BaseFragment {
    /**
     * Holds one dot ImageView per banner, in the same order as classImageList; onPageSelected
     * repaints the dots by child index.
     */
    private LinearLayout layout;
    /**
     * Parallel with photo: index i gives the label and drawable of grid tile i, and the click
     * switch relies on this order.
     */
    private String[] name;
    private int[] photo;
    private ArrayList<HashMap<String, Object>> school_list;
    private MyViewPage viewPager;
    private MyPageAdapter pageAdapter;
    /**
     * Last page reported by onPageSelected; it starts at 0 and is read by the single-tap handler.
     */
    private int positon;
    /**
     * Created only while null, so building the view again on the same instance does not start a
     * second timer.
     */
    private Timer timer;
    private ScrollView contentScroll;
    private ArrayList<HashMap<String, String>> list;
    private MySchoolAdapter adapter;
    /**
     * Initialised at construction, so it outlives a rebuilt view; when it already has banners,
     * onCreateView redraws the dots instead of fetching again.
     */
    private ArrayList<HashMap<String, String>> classImageList = new ArrayList<HashMap<String, String>>();
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.school_fragment, null);


        contentScroll = (ScrollView) view.findViewById(R.id.scroll_content);
        disableAutoScrollToBottom();

        // User type 3 gets seven tiles, with the notice-receive tile at index 5 and contacts moved
        // to 6; other users get six tiles with contacts at 5.
        if (AppContext.getCurrentUser().getUserType() == 3) {
            name = new String[]{getResources().getString(R.string.contact_class_album), getResources().getString(R.string.name_class_news), getResources().getString(R.string.contact_course), getResources().getString(R.string.name_school_homework), getResources().getString(R.string.name_enter), getResources().getString(R.string.name_notice_receive), getResources().getString(R.string.name_person_contacts)};
            photo = new int[]{R.drawable.class_photos, R.drawable.class_notice, R.drawable.week_course, R.drawable.daily_homework, R.drawable.enter_school, R.drawable.lx_icon, R.drawable.address_book};
        } else {
            name = new String[]{getResources().getString(R.string.contact_class_album), getResources().getString(R.string.name_class_news), getResources().getString(R.string.contact_course), getResources().getString(R.string.name_school_homework), getResources().getString(R.string.name_enter), getResources().getString(R.string.name_person_contacts)};
            photo = new int[]{R.drawable.class_photos, R.drawable.class_notice, R.drawable.week_course, R.drawable.daily_homework, R.drawable.enter_school, R.drawable.address_book};
        }

        layout = (LinearLayout) view.findViewById(R.id.lin_count);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        viewPager = (MyViewPage) view.findViewById(R.id.viewpage);

        // The pager is half as tall as the screen is wide, divided by 2.2; for example, 1080 px
        // wide gives (int) 490.9 = 490 px tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (dm.widthPixels / 2.2f));
        viewPager.setLayoutParams(params);
        // The adapter wraps this same list object, so banners appended later by
        // requestActionViewPage appear after notifyDataSetChanged.
        pageAdapter = new MyPageAdapter(classImageList, getActivity());
        viewPager.setAdapter(pageAdapter);
        // An empty list triggers the request, whose callback adds the dots; otherwise the cached
        // banners get fresh dots here, and the first dot is marked current.
        if (classImageList.size() == 0) {
            requestActionViewPage();
        } else {
            for (int i = 0; i < classImageList.size(); i++) {
                // Skips building the dot when the fragment is detached, since an ImageView needs a
                // Context.
                if (getActivity() == null) continue;

                ImageView number = new ImageView(getActivity());
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.setMargins(20, 0, 20, 0);
                number.setLayoutParams(p);
                if (i > 0) {
                    number.setBackgroundResource(R.drawable.viewpage_number);
                } else {
                    number.setBackgroundResource(R.drawable.viewpage_current);
                }
                layout.addView(number);
            }

        }


        // On each page change, the dot whose index equals the page gets the current drawable and
        // every other dot gets the plain one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                positon = position;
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
        // A single tap opens the "url" of the banner at positon.
        viewPager.setOnSingleTouchListener(new MyViewPage.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                // no banner loaded yet, nothing to open
                if (positon >= classImageList.size()) {
                    return;
                }
                String url = classImageList.get(positon).get("url");
                Utils.openBrowser(getActivity(), url);
            }
        });

        MyGridView grid = (MyGridView) view.findViewById(R.id.grid_school);

        // Every tile starts with "has" false; only the notice-count callback turns the badge on.
        school_list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < name.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", name[i]);
            map.put("photo", photo[i]);
            map.put("has", false);
            school_list.add(map);
        }
        adapter = new MySchoolAdapter();
        grid.setAdapter(adapter);

        // The badge count is requested only when a first class exists, keyed by user, class and
        // school with newsType 15.
        Clazz clazz = RequestUtil.getFirstClazz(AppContext.mData);
        if (clazz != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", AppContext.getCurrentUser().getUserID());
            map.put("newsType", "15");
            map.put("classesId", clazz.getClazzId());
            map.put("schoolId", AppContext.getCurrentUser().getSchoolID());
            HttpUtil.getInstance().PostData(getActivity(), null, map, "/service/SchoolNoticeCount", new ResponseCallBack() {
                @Override
                public void callBack(String data) {
                    try {
                        JSONObject object = new JSONObject(data);
                        int count = object.getInt("count");
                        if (count > 0) {
                            // Index 1 is the class-news tile in both tile layouts, so the badge
                            // always lands on that tile.
                            school_list.get(1).put("has", true);
                        } else {
                            school_list.get(1).put("has", false);
                        }
                        // getView reads "has" on redraw, so the map change shows only after this
                        // notify.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        // The position is the tile index, so each case must match the order of the name array
        // built above.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent;
                switch (position) {
                    case 1:

                        intent = new Intent(getActivity(), NoticeActivity.class);
                        intent.putExtra("title", getResources().getString(R.string.name_class_news));
                        startActivity(intent);
                        break;
                    case 2:

                        MainActivity.toFragment(new WeekCourseFragment(), true, true);
                        break;
                    case 3:
                        MainActivity.toFragment(new HomeWorkFragment(), true, true);
                        break;
                    case 4:
                        // Types 2 and 3 get EnterSchoolFragment and type 4 gets EnterFragment; any
                        // other user type does nothing on this tile.
                        if (AppContext.getCurrentUser().getUserType() == 2 || AppContext.getCurrentUser().getUserType() == 3) {
                            MainActivity.toFragment(new EnterSchoolFragment(), true, true);
                        } else if (AppContext.getCurrentUser().getUserType() == 4) {
                            MainActivity.toFragment(new EnterFragment(), true, true);
                        }
                        break;
                    case 5:
                        // For type 3, index 5 is the notice-receive tile; for other users it is
                        // contacts, which is why both branches exist.
                        if (AppContext.getCurrentUser().getUserType() == 3) {
                            intent = new Intent(getActivity(), EnterLeaveActivity.class);
                            intent.putExtra("title", getResources().getString(R.string.name_notice_receive));
                            startActivity(intent);
                        } else {
                            MainActivity.toFragment(new AddressBookFragment(), false, true);
                        }
                        break;
                    case 0:
                        intent = new Intent(getActivity(), ClassPhotosActivity.class);
                        intent.putExtra("title", getResources().getString(R.string.contact_class_album));
                        startActivity(intent);
                        break;
                    // Only type 3 users have a seventh tile, so this case is reached only for
                    // them.
                    case 6:
                        MainActivity.toFragment(new AddressBookFragment(), false, true);
                        break;
                    default:

                        break;
                }

            }
        });

        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    // Runs on the Timer thread; after detach there is no Activity to post to, so
                    // the tick is skipped.
                    if (getActivity() == null) {
                        return;
                    }
                    // Paging touches views, so the step is posted to the UI thread.
                    getActivity().runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    // Steps forward and wraps to the start; with 3 banners the
                                    // items go 0, 1, 2, 0. With no banners, getCount() - 1 is -1,
                                    // so it calls setCurrentItem(0).
                                    if (viewPager.getCurrentItem() < pageAdapter.getCount() - 1) {
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                    } else {
                                        viewPager.setCurrentItem(0);
                                    }
                                }
                            });
                }
            };
            // The first advance happens 3 s after creation, then one every 3 s.
            timer.schedule(task, 3000, 3000); // 3 s delay, 3 s interval
        }
        return view;
    }

    /**
     * Renders school_list tiles. getItem and getItemId return placeholders because the click
     * listener works from position alone.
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
            // A newly inflated cell stores its three child views as tags keyed by their ids, so
            // recycled cells skip findViewById.
            if (convertView == null) {
                ImageView photo;
                TextView name;
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.school_item, null);
                photo = (ImageView) convertView.findViewById(R.id.img_photo);
                name = (TextView) convertView.findViewById(R.id.tx_name);
                ImageView has = (ImageView) convertView.findViewById(R.id.img_has);
                convertView.setTag(R.id.img_photo, photo);
                convertView.setTag(R.id.tx_name, name);
                convertView.setTag(R.id.img_has, has);
            }
            ImageView photo = (ImageView) convertView.getTag(R.id.img_photo);
            TextView name = (TextView) convertView.getTag(R.id.tx_name);
            ImageView has = (ImageView) convertView.getTag(R.id.img_has);
            // The casts rely on onCreateView storing an Integer under "photo" and a Boolean under
            // "has".
            photo.setBackgroundResource((Integer) school_list.get(position).get(
                    "photo"));
            name.setText(school_list.get(position).get("name").toString());
            if ((Boolean) school_list.get(position).get("has")) {
                has.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's space, so cells with and without a badge keep the
                // same layout.
                has.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Makes the ScrollView take focus before its descendants, so a child such as the grid does not
     * take focus and scroll the content to itself. A touch moves focus to the scroll view, and
     * returning false lets the touch still scroll normally.
     */
    private void disableAutoScrollToBottom() {
        contentScroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        contentScroll.setFocusable(true);
        contentScroll.setFocusableInTouchMode(true);
        contentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }


    /**
     * Posts userId with turnType "2" and expects a JSON array of objects with "image" and "url".
     * Each object becomes a map with keys "photo" and "url" and is appended to classImageList with
     * a matching dot.
     */
    private void requestActionViewPage() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("userId", AppContext.getCurrentUser().getUserID());
        hashMap.put("turnType", "2");

        HttpUtil.getInstance().PostData(getActivity(), null, hashMap, "/service/QueryTurnImageGrid", new ResponseCallBack() {
            @Override
            public void callBack(String data) {
                try {

                    JSONArray actionArray = new JSONArray(data);

                    // Guards against a null list before appending.
                    if (classImageList == null) {
                        classImageList = new ArrayList<HashMap<String, String>>();
                    }

                    for (int i = 0; i < actionArray.length(); i++) {
                        HashMap<String, String> actionInfo = new HashMap<String, String>();
                        actionInfo.put("photo", actionArray.getJSONObject(i).getString("image"));
                        actionInfo.put("url", actionArray.getJSONObject(i).getString("url"));
                        classImageList.add(actionInfo);


                        // The banner data is already appended at this point; only the dot is
                        // skipped when detached.
                        if (getActivity() == null) continue;
                        ImageView number = new ImageView(getActivity());
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        p.setMargins(20, 0, 20, 0);
                        number.setLayoutParams(p);
                        if (i > 0) {
                            number.setBackgroundResource(R.drawable.viewpage_number);
                        } else {
                            number.setBackgroundResource(R.drawable.viewpage_current);
                        }
                        layout.addView(number);
                    }
                    // Called once after the loop so the pager rebuilds its pages with all parsed
                    // banners.
                    pageAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks; setting the field to null means a later onCreateView on
        // this instance would create a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

}
