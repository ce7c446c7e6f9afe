/*
 * Lists homework posts for one class, with pull-to-refresh, load-more paging and an edit screen.
 * The classes come from AppContext.mData; the first class is loaded at start, and tapping another
 * class reloads the list. getData posts the user, the class and an optional lastDate cursor, then
 * parses the JSON array reply into work_list. A null cursor rebuilds the list, and a set cursor
 * appends to it. MyHomeAdapter renders work_list and marks rows created by the current user as
 * view type 1, which is the only type with a swipe 编辑 item. Results from EditWorkActivity with
 * code 100 reload the list from the first page.
 */
package com.zenretix.likeStudy.fragment;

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
import com.zenretix.likeStudy.activity.EditWorkActivity;
import com.zenretix.likeStudy.activity.MainActivity;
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

public class HomeWorkFragment extends BaseFragment implements View.OnClickListener{
	private View view;
	private SwipeMenuListView sListView; // 作业列表
	private MyHomeAdapter adapter; // 作业适配器
	private ArrayList<HomeWork> work_list; // 班级作业列表
	/**
	 * Null means the next response replaces work_list; after each non-empty response it holds the
	 * last row's day.
	 */
	private String lastDate; // 分页用的上一次日期
	private ListView clazz, course;// 班级列表
	private String classId, className; // 班级id、名字
	private PullRefreshLayout pullRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.homework_fragment, null);
		TextView title = (TextView) view.findViewById(R.id.tx_title);
		title.setText(getResources().getString(R.string.name_school_homework));
		ImageView img_back = (ImageView) view.findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		view.findViewById(R.id.rel_back).setOnClickListener(this);
		ImageView img_right = (ImageView) view.findViewById(R.id.img_right);
		clazz = (ListView) view.findViewById(R.id.list_class);
		// MyExListView reads the class list from this map under the key "classes".
		HashMap<String, ArrayList<? extends MyClassTag>> hashMap = new HashMap<String, ArrayList<? extends MyClassTag>>();
		ArrayList<Clazz> clist = RequestUtil
				.getClass(AppContext.mData);
		hashMap.put("classes", clist);
		MyExListView myExListView = new MyExListView(hashMap, clazz,
				getActivity());
		// With no classes, no request is sent and sListView gets no adapter, because the adapter
		// is only created in the response callback.
		if (clist != null && clist.size() > 0) {
			Clazz clazz = clist.get(0);
			classId = clazz.getClazzId();
			className = clazz.getClazzName();
			lastDate = null;
			getData(null, classId);
		}
		myExListView.showClassExpand(false);
		myExListView
				.setClassOnClickListener(new MyExListView.MyClassOnClickListener() {

					@Override
					public void OnClassOnClick(Clazz clazz) {
						if (clazz != null) {
							if (clazz.getClazzName() != null)
								className = clazz.getClazzName();
							classId = clazz.getClazzId();
							lastDate = null;
							getData(null, classId);
						}
					}
				});
		// Assigns pullRefreshLayout and sListView, which the getData callback uses.
		initswlist();
		// Only users of type 3 get the add button; its intent carries type 1 and no newsId, unlike
		// the swipe edit path.
		if (AppContext.getCurrentUser().getUserType() == 3) {
			img_right.setBackgroundResource(R.drawable.headmaster_edit);
			img_right.setVisibility(View.VISIBLE);
			img_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), EditWorkActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("class", className);
					intent.putExtra("classid", classId);
					// Request code 100 is the one onActivityResult handles.
					startActivityForResult(intent, 100);
				}
			});
		}
		return view;
	}

	private void initswlist() {

		pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.pullrefreshlayout);
		sListView = (SwipeMenuListView) view.findViewById(R.id.slist_course);
		pullRefreshLayout.setColorSchemeColors(Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK);
		pullRefreshLayout.setRefreshStyle(3);
		pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing lastDate makes the response rebuild work_list instead of appending to it.
				lastDate = null;
				getData(null, classId);
			}
		});
		sListView.setPullLoadEnable(true);
		// Load-more keeps lastDate, so the request carries the cursor and the response is
		// appended.
		sListView.setXOnRefreshListener(new SwipeMenuListView.XOnRefreshListener() {
			@Override
			public void onLoadMore() {
				getData(null, classId);

			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Rows of view type 1, created by the current user, get one 编辑 item; rows of type
				// 0 get an empty menu.
				switch (menu.getViewType()) {
				case 1: // 编辑
					SwipeMenuItem editItem = new SwipeMenuItem(getActivity());
					editItem.setWidth(240);
					editItem.setBackground(R.color.red);
					editItem.setTitleColor(getResources().getColor(R.color.white));
					editItem.setTitleSize(16);
					editItem.setTitle("编辑");
					menu.addMenuItem(editItem);
					break;
				default:
					break;
				}
			}
		};
		sListView.setMenuCreator(creator);
		sListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Guards against menus that have no items, such as those on rows posted by
						// others.
						if (menu.getViewType() != 1)
							return;

						switch (index) {
						// Index 0 is the only item the creator adds.
						case 0: // 编辑
							Toast.makeText(mActivity, "编辑", Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent(getActivity(), EditWorkActivity.class);
							// The row position indexes work_list directly.
							intent.putExtra("newsId", work_list.get(position).getNewsId());
							intent.putExtra("title", work_list.get(position).getTitle());
							intent.putExtra("class", className);
							intent.putExtra("classid", classId);
							intent.putExtra("content", work_list.get(position).getDetail());
							intent.putExtra("time", work_list.get(position).getTime());
							startActivityForResult(intent, 100);
							break;

						default:
							break;
						}

					}
				});
	}

	private void getData(final PullToRefreshBase<ListView> refreshView,
			String classId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		map.put("classesId", classId);
		if (lastDate != null)
			map.put("lastDate", lastDate);
		HttpUtil.getInstance().PostData(getActivity(),
				getString(R.string.waitting), map,
				"/service/DailyHomeWorkGrid", new ResponseCallBack() {

					@Override
					public void callBack(String response) {
						try {
							// The reply must be a top-level JSON array; on a parse error the
							// method returns with work_list, lastDate and the refresh indicators
							// as they were, but the finally block still runs.
							JSONArray jsonArray = new JSONArray(response);
							// When lastDate is set, new rows are appended to the existing list.
							if (lastDate == null)
								work_list = new ArrayList<HomeWork>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								HomeWork work = new HomeWork();
								work.setDetail(AppContext.getvalue(jsonObject,
										"detail", ""));
								work.setImageUrl(AppContext.getvalue(jsonObject,
										"imageUrl", ""));
								work.setNewsId(Integer.parseInt(AppContext.getvalue(
										jsonObject, "newsId", "0")));
								// relTime is read as a millisecond timestamp, the same unit
								// DateUtil.getTime receives elsewhere, and defaults to 0.
								work.setTime(Long.parseLong(AppContext.getvalue(
										jsonObject, "relTime", "0")));
								work.setTitle(AppContext.getvalue(jsonObject,
										"title", ""));
								work.setType(Integer.parseInt(AppContext.getvalue(
										jsonObject, "type", "0")));
								work.setCreUserId(AppContext.getvalue(
										jsonObject, "creUserId", ""));
								work_list.add(work);
							}
							// The last row's day is the cursor of the next page.
							if (work_list.size() > 0)
								lastDate = DateUtil.getTime(work_list.get(work_list.size() - 1).getTime(), "yyyy-MM-dd");
							// The adapter reads the work_list field on every call, so replacing
							// the list object needs only notifyDataSetChanged.
							if (adapter == null) {
								adapter = new MyHomeAdapter();
								sListView.setAdapter(adapter);
							} else
								adapter.notifyDataSetChanged();
							if (pullRefreshLayout != null)
								pullRefreshLayout.setRefreshing(false);
							if (sListView != null)
								sListView.stopLoadMore();
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						} finally {
							if (refreshView != null)
								refreshView.onRefreshComplete();
						}
					}
				});
	}

	class MyHomeAdapter extends BaseAdapter {

		@Override
		public int getItemViewType(int position) {
			// Type 1 when the row's creUserId equals the current user's id; otherwise type 0,
			// which decides the swipe menu.
			return AppContext.getCurrentUser().getUserID()
					.equals(work_list.get(position).getCreUserId()) ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			// Covers the two values that getItemViewType returns, 0 and 1.
			return 2;
		}

		@Override
		public int getCount() {
			// Creates an empty list when no response has arrived yet, so later calls by position
			// never see null.
			if (work_list == null)
				work_list = new ArrayList<HomeWork>();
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
			// A new Holder is replaced by the tagged one when the row view is recycled.
			Holder holder = new Holder();
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.homework_item, null);
				holder.eat_time = (TextView) view
						.findViewById(R.id.tx_eat_time);
				holder.eat_food = (TextView) view
						.findViewById(R.id.tx_eat_food);
				holder.release_time = (TextView) view
						.findViewById(R.id.tx_release_time);
				holder.tx_edit = (TextView) view.findViewById(R.id.tx_edit);
				view.setTag(holder);
			} else
				holder = (Holder) view.getTag();
			
				holder.eat_time.setBackgroundResource(R.drawable.week_bg);
				holder.eat_time.setText(work_list.get(position).getTitle());
				holder.eat_food.setText(work_list.get(position).getDetail());
				holder.release_time.setText(DateUtil.getTime(
						work_list.get(position).getTime(), "yyyy-MM-dd"));
				// The inline edit label is always hidden; editing goes through the swipe menu.
				holder.tx_edit.setVisibility(View.GONE);
			
			return view;
		}

	}

	class Holder {
		TextView eat_time, eat_food, release_time, tx_edit;
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {
		case 100:
			switch (resultCode) {
			// Only result code 100 with a non-null Intent resets the cursor and reloads the first
			// page.
			case 100:
				if (data != null) {
					lastDate = null;
					getData(null, classId);
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rel_back:
			// Back goes to the fragment that AppContext.fragmentback returns for this one.
			MainActivity.toFragment(AppContext.getInstance()
					.fragmentback(this), true, true);
			break;
			
		}
		
	}
}
