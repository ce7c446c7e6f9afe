/*
 * Shows one student's point records from /service/QueryStudentDetailByIDGrid as a list of small
 * tables, with the same student picker and GrowFragment static selection as the other student
 * screens. Each response is turned into two parallel lists, titles and forms, and MyFormAdapter
 * draws item i from both. After a fully parsed reply, the first item is a 合计 table with the summed
 * points. It is followed by one numbered table per record, holding every field of that record.
 */
package com.zenretix.likeStudy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyExListView;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.view.RoundImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * <strong>Title : ResultsFragment</strong>.<br>
 * <strong>Description : 成绩Fragment</strong><br>
 * The selected student's points from QueryStudentDetailByIDGrid ("pointlist"): a total, then one
 * table per point record with every field of the record.
 */
public class ResultsFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private TextView name;
	private RoundImageView student;
	/**
	 * One entry per table: the title and its key / value rows.
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * Must stay the same length and order as titles: getCount reads titles, while getView reads
	 * both lists.
	 */
	private ArrayList<ArrayList<String[]>> forms = new ArrayList<ArrayList<String[]>>();
	private MyFormAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.results_fragment, null);
		TextView title = (TextView) view.findViewById(R.id.tx_title);
		title.setText("成绩");
		ImageView back = (ImageView) view.findViewById(R.id.img_back);
		back.setVisibility(View.VISIBLE);
		view.findViewById(R.id.rel_back).setOnClickListener(this);
		student = (RoundImageView) view.findViewById(R.id.rimg_student);
		name = (TextView) view.findViewById(R.id.tx_name);
		ListView formList = (ListView) view.findViewById(R.id.resutlslist);
		adapter = new MyFormAdapter();
		formList.setAdapter(adapter);

		ListView listView = (ListView) view.findViewById(R.id.list_studentlist);
		MyExListView mylistView = new MyExListView(AppContext.mData, listView, getActivity());
		mylistView.setStudentOnClickListener(new MyExListView.MyStudentOnClickListener() {

			@Override
			public void OnStudentOnClick(Student s) {
				if (s != null) {
					// Writes the shared selection before loading, since showStudent reads the
					// static fields.
					GrowFragment.studentId = s.getStudentId();
					GrowFragment.studentNo = s.getStudentNo();
					GrowFragment.studentName = s.getStudentName();
					GrowFragment.studentPhoto = s.getPhoto();
					showStudent();
					getData(s.getStudentId(), s.getStudentNo());
				}
			}
		});

		// A student chosen on another screen is loaded here at once.
		if (GrowFragment.studentId != null) {
			showStudent();
			getData(GrowFragment.studentId, GrowFragment.studentNo);
		}
		return view;
	}

	private void showStudent() {
		if (GrowFragment.studentName != null) name.setText(GrowFragment.studentName);
		String photo = GrowFragment.studentPhoto;
		if (photo != null && photo.length() > 0 && !photo.equals("null")) {
			MyImageLoader.setImage(photo, student, R.drawable.user_icon);
		} else {
			student.setImageResource(R.drawable.user_icon);
		}
	}

	/**
	 * Same request as GrowFragment.getData: user, student id and number, and today as yyyy-MM-dd.
	 */
	private void getData(String studentId, String studentNo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", AppContext.getCurrentUser().getUserID());
		map.put("studentId", studentId);
		map.put("studentNo", studentNo);
		map.put("date", DateUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd"));
		HttpUtil.getInstance().PostData(getActivity(), getString(R.string.waitting), map, "/service/QueryStudentDetailByIDGrid", new ResponseCallBack() {
			@Override
			public void callBack(String response) {
				// Both lists are cleared first. If "pointlist" is missing, nothing is added, not
				// even the total. A failure inside the loop keeps the earlier tables but drops the
				// total, which is inserted only after the loop.
				titles.clear();
				forms.clear();
				try {
					JSONArray array = new JSONObject(response).getJSONArray("pointlist");
					// The points are summed exactly; whole totals show without a decimal.
					BigDecimal total = BigDecimal.ZERO;
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// A missing point counts as "0". Example: "85" and "90.5" give 175.5,
						// shown as 175.5分. "80.0" and "20" give 100.0, which stripTrailingZeros
						// turns into 1E+2 and toPlainString into 100, shown as 100分.
						total = total.add(new BigDecimal(AppContext.getvalue(obj, "point", "0")));
						ArrayList<String[]> rows = new ArrayList<String[]>();
						Iterator<String> keys = obj.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// Every key becomes a row: point is relabelled 分数 and the other keys
							// are shown as they are.
							rows.add(new String[]{"point".equals(key) ? "分数" : key, obj.getString(key)});
						}
						titles.add("成绩 " + (i + 1));
						forms.add(rows);
					}
					ArrayList<String[]> sum = new ArrayList<String[]>();
					// With no records the total reads / rather than 0分.
					sum.add(new String[]{"总分", array.length() == 0 ? "/" : total.stripTrailingZeros().toPlainString() + "分"});
					// Inserted at index 0 of both lists together, which keeps titles and forms
					// aligned with the total first.
					titles.add(0, "合计");
					forms.add(0, sum);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			MainActivity.toFragment(AppContext.getInstance().fragmentback(this), true, false);
			break;
		default:
			break;
		}
	}

	class MyFormAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return forms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.form_item, null);
			}
			((TextView) convertView.findViewById(R.id.tx_itemtitle)).setText(titles.get(position));
			TableLayout table = (TableLayout) convertView.findViewById(R.id.table_form);
			// A recycled view still holds the previous item's rows, so the table is emptied before
			// new rows are added.
			table.removeAllViews();
			for (String[] row : forms.get(position)) {
				// Inflated with the table as parent but not attached, so the row gets the table's
				// layout params before addView.
				View rowView = getActivity().getLayoutInflater().inflate(R.layout.table_row_item, table, false);
				((TextView) rowView.findViewById(R.id.tx_key)).setText(row[0]);
				((TextView) rowView.findViewById(R.id.tx_value)).setText(row[1]);
				table.addView(rowView);
			}
			return convertView;
		}
	}
}
