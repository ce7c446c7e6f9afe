/*
 * Shows a pull-to-refresh list of daily food entries from /service/DailyFoodGrid and pages back
 * through older entries by date. getData posts the current user's id. Once a page has loaded, it
 * also posts the oldest realTime seen so far, held in lastDate. Its callback replaces the list
 * when lastDate was 0 and appends to it otherwise, then has MyFoodAdapter redraw the rows. Pulling
 * down resets lastDate to 0 to reload from the start, and pulling up keeps it to fetch older
 * entries. Users of type 2 also get an edit button that opens EditDietActivity and closes this
 * screen.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.DailyDiet;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日果食
 * 
 */
public class DailyDietActivity extends BaseActivity {
	private ListView listView;
	private ArrayList<DailyDiet> list;
	private MyFoodAdapter adapter;
	/**
	 * Smallest realTime from the latest loaded page. A value of 0 means nothing has loaded yet or
	 * a reload was asked for, so the next response replaces the list instead of appending to it.
	 */
	private long lastDate = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolphotos_activity);
		setActivity(this, getResources()
				.getString(R.string.name_school_cooking), true, false);
		if (AppContext.getCurrentUser().getUserType() == 2) {
			ImageView right = getRight();
			right.setBackgroundResource(R.drawable.headmaster_edit);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DailyDietActivity.this,
							EditDietActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
					// This screen closes when the editor opens, and EditDietActivity starts a new
					// DailyDietActivity when it finishes, so the list comes back rebuilt and
					// reloaded.
					finish();
				}
			});
		}
		PullToRefreshListView ptrlist = (PullToRefreshListView) findViewById(R.id.photos_ptrlist);
		// BOTH turns on pull-down and pull-up on the same list: pull-down reloads from the first
		// page and pull-up loads the next older page.
		ptrlist.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lastDate = 0;
				getData(refreshView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(refreshView);
			}
		});
		listView = ptrlist.getRefreshableView();
		listView.setDividerHeight(20);
		// The first load passes no refresh view, so its callback has no pull indicator to stop.
		getData(null);
	}

	private void getData(final PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		if (lastDate != 0)
			map.put("lastDate", DateUtil.getTime(lastDate, "yyyy-MM-dd"));
		HttpUtil.getInstance().PostData(this, getString(R.string.waitting), map, "/service/DailyFoodGrid",
				new ResponseCallBack() {

					@Override
					public void callBack(String response) {
						try {
							JSONArray array = new JSONArray(response);
							// This check runs before the loop changes lastDate, so a first load or
							// pull-down starts a new list and a pull-up appends to the existing
							// one.
							if (lastDate == 0)
								list = new ArrayList<DailyDiet>();
							for (int i = 0; i < array.length(); i++) {
								DailyDiet diet = new DailyDiet();
								JSONObject object = array.getJSONObject(i);
								diet.setContent(AppContext.getvalue(object, "content", ""));
								diet.setCreateTime(Long.parseLong(AppContext.getvalue(object, "createTime", "0")));
								diet.setRealTime(Long.parseLong(AppContext.getvalue(object, "realTime", "0")));
								diet.setTitle(AppContext.getvalue(object, "title", ""));
								diet.setImageUrl(AppContext.getvalue(object, "imageUrl", ""));
								// type and newsId default to "0" when an entry lacks them.
								diet.setType(Integer.parseInt(AppContext.getvalue(object, "type", "0")));
								diet.setNewsId(Integer.parseInt(AppContext.getvalue(object, "newsId", "0")));
								// Together with the next check, this leaves lastDate at the
								// smallest realTime in this page. For example, realTime 300, 100,
								// 200 gives 300, then 100, then stays 100. An empty page leaves
								// lastDate unchanged.
								if (i == 0)
									lastDate = diet.getRealTime();
								if (lastDate > diet.getRealTime())
									lastDate = diet.getRealTime();
								list.add(diet);
							}
							// The adapter reads the shared list field directly, so after the list
							// is replaced a notify is enough to show the new contents.
							if (adapter == null) {
								adapter = new MyFoodAdapter();
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// This runs whether or not parsing succeeds, so the pull indicator
							// always stops after a response.
							if (refreshView != null)
								refreshView.onRefreshComplete();
						}

					}
				});
	}

	class MyFoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against list still being null by counting an empty list instead.
			if (list == null)
				list = new ArrayList<DailyDiet>();
			return list.size();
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
			// A new Holder is built on each call but kept only when a row is inflated; a reused
			// row takes the Holder stored in its tag.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.dailydiet_item, null);
				holder.eat_time = (TextView) convertView.findViewById(R.id.tx_eat_time);
				holder.eat_food = (TextView) convertView.findViewById(R.id.tx_eat_food);
				holder.release_time = (TextView) convertView.findViewById(R.id.tx_release_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.eat_food.setText(list.get(position).getContent());
			holder.release_time.setText(getResources().getString(R.string.release_time)
					+ DateUtil.getTime(list.get(position).getCreateTime(),
							getResources().getString(R.string.date_ymd)));
			// The header shows the eating date from realTime, then three spaces and its weekday,
			// while the release line above uses createTime.
			holder.eat_time.setText(DateUtil.getTime(list.get(position).getRealTime(),
					getResources().getString(R.string.date_ymd))
					+ "   " + DateUtil.getWeek(list.get(position).getRealTime()));
			return convertView;
		}

	}

	/**
	 * Keeps a row's three TextViews so that a recycled row skips the findViewById lookups.
	 */
	class Holder {
		// 当天日期
		TextView eat_time;
		// 食物
		TextView eat_food;
		// 发布日期
		TextView release_time;
	}
}
