/*
 * Shows one class's homework entries as a paged list. Classes come from
 * RequestUtil.getClass(AppContext.mData) and are shown in a MyExListView selector, and the first
 * class is loaded at start. Choosing a class, pulling to refresh, or a result of 100 from
 * EditWorkActivity clears lastDate and reloads from the first page. Load-more keeps lastDate, so
 * the next batch is appended. getData posts to /service/DailyHomeWorkGrid, fills work_list, sets
 * lastDate from the last entry and refreshes MyHomeAdapter. Rows the current user created get a
 * swipe edit menu.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.widget.PullRefreshLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.HomeWork;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyExListView;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkActivity extends BaseActivity implements View.OnClickListener {
	private PullRefreshLayout pullRefreshLayout;
	private SwipeMenuListView sListView;
	private ListView clazz;
	private ListView course;
	private MyHomeAdapter adapter;
	/**
	 * Shared by getData and MyHomeAdapter. getData replaces it on a first-page response and
	 * appends to it otherwise; getCount creates it empty if it is still null.
	 */
	private ArrayList<HomeWork> work_list;

	private String classId;
	private String className;
	/**
	 * Paging cursor. Null means the next request is a first page. Otherwise it holds the
	 * yyyy-MM-dd date of the last loaded entry and is sent as "lastDate".
	 */
	private String lastDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_fragment);
		setActivity(this, getString(R.string.name_school_homework), true, false);
		ImageView right = (ImageView) findViewById(R.id.img_right);
		clazz = (ListView) findViewById(R.id.list_class);
		HashMap<String, ArrayList<? extends MyClassTag>> hashMap = new HashMap<String, ArrayList<? extends MyClassTag>>();
		ArrayList<Clazz> clist = RequestUtil.getClass(AppContext.mData);
		hashMap.put("classes", clist);

		MyExListView myExListView = new MyExListView(hashMap, clazz,
				HomeWorkActivity.this);
		
		// With no classes, nothing is loaded and classId stays null.
		if (clist != null && clist.size() > 0) {
			Clazz clazz = clist.get(0);
			this.classId = clazz.getClazzId();
			this.className = clazz.getClazzName();
			this.lastDate = null;

			getData(null, classId);
		}

		myExListView.showClassExpand(false);
		myExListView
				.setClassOnClickListener(new MyExListView.MyClassOnClickListener() {

					@Override
					public void OnClassOnClick(Clazz clazz) {
						// The name is replaced only when non-null, but the id always is. Clearing
						// lastDate makes the response replace the list instead of being appended
						// to the old class's entries.
						if (clazz != null) {
							if (clazz.getClazzName() != null) {
								className = clazz.getClazzName();
							}

							classId = clazz.getClazzId();
							lastDate = null;

							getData(null, classId);

						}
					}
				});
		initswlist();
		
		// Only user type 3 gets the add button. It sends type 1 and no newsId, and uses request
		// code 100, which onActivityResult checks.
		if(AppContext.getCurrentUser().getUserType()==3){
			right.setBackgroundResource(R.drawable.headmaster_edit);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeWorkActivity.this, EditWorkActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("class", className);
					intent.putExtra("classid", classId);
				    startActivityForResult(intent, 100);
				}
			});
		}

	}

	private void initswlist() {

		pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullrefreshlayout);
		sListView = (SwipeMenuListView) findViewById(R.id.slist_course);
		pullRefreshLayout.setColorSchemeColors(new int[] { Color.BLACK,
				Color.BLACK, Color.BLACK, Color.BLACK });
		pullRefreshLayout.setRefreshStyle(3);
		pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing the cursor makes the response replace work_list.
				lastDate = null;
				getData(null, classId);
			}
		});

		// 设置可加载更多
		sListView.setPullLoadEnable(true);
		// 设置下啦加载时的listener
		sListView.setXOnRefreshListener(new SwipeMenuListView.XOnRefreshListener() {
			@Override
			public void onLoadMore() {
				// lastDate is left as it is, so this request asks for the page after the last
				// loaded entry and the rows are appended.
				getData(null, classId);
			}
		});

		// 创建自定义模板
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Only view type 1 gets a menu. That type marks rows created by the current user,
				// see getItemViewType. Type 0 rows cannot be swiped open.
				switch (menu.getViewType()) {
				case 1:
					createMenu1(menu);

					break;
				}
			}

			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(HomeWorkActivity.this);
				item1.setWidth(240);
				item1.setBackground(R.color.red);
				item1.setTitleColor(getResources().getColor(R.color.white));
				item1.setTitleSize(16);
				item1.setTitle("编辑");
				menu.addMenuItem(item1);
			}
		};
		// 设置创建者
		sListView.setMenuCreator(creator);
		sListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// position indexes work_list directly, and the entry's current id, title,
						// detail and time are handed to the editor with the same request code 100.
						if (menu.getViewType() == 1) {
							switch (index) {
							case 0:
								Toast.makeText(HomeWorkActivity.this, "编辑",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(HomeWorkActivity.this, EditWorkActivity.class);
								intent.putExtra("newsId", work_list.get(position).getNewsId());
								intent.putExtra("title", work_list.get(position).getTitle());
								intent.putExtra("class", className);
								intent.putExtra("classid", classId);
								intent.putExtra("content", work_list.get(position).getDetail());
								intent.putExtra("time", work_list.get(position).getTime());
								startActivityForResult(intent, 100);
								break;
							}
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Every caller here passes null for refreshView, which is only completed in finally.
	 */
	private void getData(final PullToRefreshBase<ListView> refreshView,
			String classId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		map.put("classesId", classId);
		// When lastDate is omitted, the request is for the first page.
		if (lastDate != null) {
			map.put("lastDate", lastDate);
		}

		HttpUtil.getInstance().PostData(HomeWorkActivity.this,
				getString(R.string.waitting), map, "/service/DailyHomeWorkGrid",
				new ResponseCallBack() {

					@Override
					public void callBack(String response) {

						try {
							JSONArray array = new JSONArray(response);
							// lastDate is read here before this callback updates it. A first-page
							// response therefore starts a new list, and a load-more response is
							// added to the existing one.
							if (lastDate == null) {
								work_list = new ArrayList<HomeWork>();

							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								HomeWork work = new HomeWork();
								work.setDetail(AppContext.getvalue(object,
										"detail", ""));
								work.setImageUrl(AppContext.getvalue(object,
										"imageUrl", ""));
								work.setNewsId(Integer.parseInt(AppContext
										.getvalue(object, "newsId", "0")));
								work.setTime(Long.parseLong(AppContext
										.getvalue(object, "relTime", "0")));
								work.setTitle(AppContext.getvalue(object,
										"title", ""));
								work.setType(Integer.parseInt(AppContext
										.getvalue(object, "type", "0")));
								 work.setCreUserId(AppContext.getvalue(object,
								 "creUserId", ""));
								work_list.add(work);

							}
							// The last entry's relTime is formatted to yyyy-MM-dd and becomes the
							// cursor for the next load-more. If the list is empty, lastDate stays
							// null, so load-more requests the first page again.
							if (work_list.size() > 0) {
								lastDate = DateUtil.getTime(work_list.get(work_list.size() - 1).getTime(), "yyyy-MM-dd");
							}
							// The adapter always reads the work_list field, so
							// notifyDataSetChanged is enough even after work_list is replaced by a
							// new list.
							if (adapter == null) {
								adapter = new MyHomeAdapter();
								sListView.setAdapter(adapter);

							} else {
								adapter.notifyDataSetChanged();
							}

							// Both indicators are stopped no matter which gesture started the
							// request.
							if (pullRefreshLayout != null) {
								pullRefreshLayout.setRefreshing(false);
							}
							if (sListView != null) {
								sListView.stopLoadMore();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (refreshView != null) {
								refreshView.onRefreshComplete();
							}
						}
					}
				});
	}

	/**
	 * Binds work_list rows by position. getItem and getItemId return fixed values that this class
	 * never uses.
	 */
	class MyHomeAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			// Must cover the two values from getItemViewType. SwipeMenuListView passes the type to
			// the menu creator.
			return 2;

		}

		@Override
		public int getItemViewType(int position) {
			// Missing creUserId defaults to "", which gives type 0 (no menu) unless the current
			// user id equals it.
			if (AppContext.getCurrentUser().getUserID()
					.equals(work_list.get(position).getCreUserId())) {
				return 1;
			} else {
				return 0;
			}

		}

		@Override
		public int getCount() {
			// Creating the list here lets getCount answer before the first response arrives.
			if (work_list == null) {
				work_list = new ArrayList<HomeWork>();

			}
			return work_list.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			// A fresh Holder is only used for new views. Recycled views replace it with their
			// tagged holder.
			Holder holder = new Holder();
			if (view == null) {
				view = LayoutInflater.from(HomeWorkActivity.this).inflate(
						R.layout.homework_item, null);
				holder.eat_time = (TextView) view
						.findViewById(R.id.tx_eat_time);
				holder.eat_food = (TextView) view
						.findViewById(R.id.tx_eat_food);
				holder.release_time = (TextView) view
						.findViewById(R.id.tx_release_time);
				holder.tx_edit = (TextView) view
						.findViewById(R.id.tx_edit);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.eat_time.setBackgroundResource(R.drawable.week_bg);
			
			holder.eat_time.setText(work_list.get(position).getTitle());
			holder.eat_food.setText(work_list.get(position).getDetail());
			holder.release_time.setText(DateUtil.getTime(work_list
					.get(position).getTime(), "yyyy-MM-dd"));
			// The row's edit label is always hidden, so editing is reached through the swipe menu
			// instead.
			holder.tx_edit.setVisibility(View.GONE);
			return view;
		}

	}

	class Holder {
		TextView eat_time, eat_food, release_time, tx_edit;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the first page only when both request and result code are 100 and data is
		// non-null.
		if(requestCode == 100 && resultCode == 100){
			if(data != null){
				lastDate = null;
				getData(null, classId);
			}
			
		}}
}
