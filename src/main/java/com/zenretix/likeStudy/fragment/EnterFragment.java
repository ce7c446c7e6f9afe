/*
 * Shows one student's school entry and exit records for a chosen day. onCreateView wires the views
 * and the date field, then initData picks a student and requestStudentInOutRecord posts that
 * student and date to the server. The reply refills the student's own record list, and
 * updateStudentInfo and EnterAdapter draw it as the header state and a list. The three tab views
 * filter that list into all, entry-only or exit-only views, while the name view, the date dialog
 * and the filter screen each change the student or date and request again. State is shared through
 * MainActivity's static currentStudent, clickItemDate and inOutList.
 */
package com.zenretix.likeStudy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.Config;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.EnterFilterActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.bean.InOutRecord;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.dialog.DialogHelper;
import com.zenretix.likeStudy.dialog.SelectDateDialog;
import com.zenretix.likeStudy.dialog.SlidingDialog;
import com.zenretix.likeStudy.util.DateUtil;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private LinearLayout popWindowHeightBg;
	private TextView name;
	private TextView dateView;
	private TextView inTime;
	private TextView outTime;
	private ImageView inTag;
	private ImageView outTag;
	private ImageView headView;
	/**
	 * Tab views in fixed order: index 0 shows all records, 1 entries and 2 exits; onClick and the
	 * reply handler pick them by these indexes.
	 */
	private TextView[] enterTag;
	private SlidingDialog slidingDialog;

	/**
	 * Student whose records are shown, set by initData or the sliding menu; the reply handler
	 * compares it by identity to drop replies for another student.
	 */
	private Student currentStudent;
	private EnterAdapter enterAdapter;
	/**
	 * Picture URLs of the last exit and entry records in the latest reply, reset to null at each
	 * reply; tapping the leave or enter row shows them in img_pictrue.
	 */
	private String leavePicture;
	private String enterPicture;
	private ImageView img_pictrue;

	private ListView enterList;

	/** 日期 */
	private final static int FOR_DATE = 1;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.enter_fragment, null);
		TextView title = (TextView) view.findViewById(R.id.tx_title);
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.name_enter));
		ImageView back = (ImageView) view.findViewById(R.id.img_back);
		back.setVisibility(View.VISIBLE);
		view.findViewById(R.id.rel_back).setOnClickListener(this);
		view.findViewById(R.id.rel_right).setOnClickListener(this);
		ImageView right = (ImageView) view.findViewById(R.id.img_right);
		right.setImageResource(R.drawable.filtrate);
		right.setVisibility(View.VISIBLE);

		popWindowHeightBg = (LinearLayout) view.findViewById(R.id.pop_height_bg);
		name = (TextView) view.findViewById(R.id.tx_name);
		name.setOnClickListener(this);
		dateView = (TextView) view.findViewById(R.id.tx_date);
		view.findViewById(R.id.lin_enter).setOnClickListener(this);
		view.findViewById(R.id.lin_leave).setOnClickListener(this);
		inTime = (TextView) view.findViewById(R.id.tx_etime);
		outTime = (TextView) view.findViewById(R.id.tx_ltime);
		inTag = (ImageView) view.findViewById(R.id.check_enroll);
		outTag = (ImageView) view.findViewById(R.id.check_leava);
		headView = (ImageView) view.findViewById(R.id.rimg_student);
		img_pictrue = (ImageView) view.findViewById(R.id.img_pictrue);
		enterList = (ListView) view.findViewById(R.id.list_enter);

		// Starts with a null list, which getCount reports as 0 rows, until the first reply fills
		// it.
		enterAdapter = new EnterAdapter(null);
		enterList.setAdapter(enterAdapter);

		enterTag = new TextView[3];
		enterTag[0] = (TextView) view.findViewById(R.id.tv_all);
		enterTag[1] = (TextView) view.findViewById(R.id.tv_enter);
		enterTag[2] = (TextView) view.findViewById(R.id.tv_out);
		// The All tab is selected at start, matching the unfiltered list the reply handler hands
		// the adapter.
		setSelected(enterTag[0]);

		for (int i = 0; i < enterTag.length; i++) {
			enterTag[i].setOnClickListener(this);
		}

		// A date picked on the main screen takes priority over today; this must run before
		// initData, which reads the date back from dateView.
		if (MainActivity.clickItemDate != null) {
			dateView.setText(MainActivity.clickItemDate);
		} else {
			dateView.setText(DateUtil.getCurrentDateStr());
		}

		TextView selectdate = (TextView) view.findViewById(R.id.tx_selectdate);
		selectdate.setOnClickListener(this);
		initData();

		return view;
	}

	/***
	 * 改变选中按钮
	 * 
	 * @param v
	 */
	private void setSelected(TextView v) {
		// Compared by reference, so only the exact view passed in gets the selected background and
		// white text; every other tab gets the unselected look and black text.
		for (int i = 0; i < enterTag.length; i++) {
			if (v == enterTag[i]) {
				enterTag[i].setBackground(getResources().getDrawable(R.drawable.enter_school_seleted));
				enterTag[i].setTextColor(getResources().getColor(R.color.white));
			} else {
				enterTag[i].setBackground(getResources().getDrawable(R.drawable.enter_school_unseleted));
				enterTag[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	/***
	 * 初始化数据
	 */
	private void initData() {
		// 用户类型为4时取第一个学生，否则取进出校列表中的第一条
		if (AppContext.getCurrentUser().getUserType() == 4) {
			currentStudent = RequestUtil.getFirstStudent(AppContext.mData);
		} else {
			// Other users take the first entry of the static list MainActivity holds; onDestroy
			// clears that list when this fragment goes.
			currentStudent = MainActivity.inOutList.get(0);
		}

		if (currentStudent != null) {
			requestStudentInOutRecord(currentStudent, dateView.getText().toString().trim());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_name:
			// The menu and its listener are built once, on the first tap; later taps only show it
			// again anchored at the same view.
			if (slidingDialog == null) {
				slidingDialog = DialogHelper.showSlidingMenu(getActivity(), popWindowHeightBg.getHeight(),
						view.findViewById(R.id.rel_pop));
				slidingDialog.setOnStudentClickListener(new SlidingDialog.OnStudentClickListener() {
					@Override
					public void onStudentClick(Student student) {
						// The pick is also stored in MainActivity for other screens;
						// currentStudent must be set before the request, or the reply would be
						// dropped as stale.
						MainActivity.currentStudent = student;
						currentStudent = student;
						requestStudentInOutRecord(student, dateView.getText().toString().trim());
						slidingDialog.dismiss();
					}
				});
			} else {
				slidingDialog.show(view.findViewById(R.id.rel_pop));
			}
			break;
		case R.id.rel_back:
			MainActivity.toFragment(AppContext.getInstance().fragmentback(EnterFragment.this), true, true);
			break;
		case R.id.rel_right:
			if (currentStudent != null) {
				Intent intent = new Intent(getActivity(), EnterFilterActivity.class);
				intent.putExtra("studentId", currentStudent.getStudentId());
				// FOR_DATE lets onActivityResult recognise this result; without a current student
				// the filter screen is not opened.
				startActivityForResult(intent, FOR_DATE);
			}
			break;
		case R.id.tx_selectdate:
			// The dialog opens on the date currently shown.
			SelectDateDialog selDialog = new SelectDateDialog(getActivity(), dateView.getText().toString());
			selDialog.setOnSubmitClickListener(new SelectDateDialog.OnSubmitClickListener() {
				@Override
				public void onSubmitClick(String date) {
					Date selectTime = DateUtil.getDatefromString(date);
					// compareTo gives a value <= 0 when the picked date's moment is not after now,
					// so such dates are shown and reloaded; a later one only shows a toast and
					// leaves the date and records unchanged.
					int result = selectTime.compareTo(new Date(System.currentTimeMillis()));
					if (result <= 0) {
						dateView.setText(date);
						requestStudentInOutRecord(currentStudent, date);
					} else {
						Toast.makeText(getActivity(), getActivity().getString(R.string.in_out_school_date_tips), Toast.LENGTH_LONG).show();
					}
				}
			});
			selDialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.lin_enter:
			// Shows the last entry picture of the latest reply; when that reply had no entry
			// record the value passed is null.
			MyImageLoader.setImage(enterPicture, img_pictrue);
			break;
		case R.id.lin_leave:
			MyImageLoader.setImage(leavePicture, img_pictrue);
			break;
		case R.id.tv_all:
			setSelected(enterTag[0]);
			// getInOutList hands the adapter the student's own list, while the entry and exit tabs
			// get new filtered copies, so only this tab reflects later in-place refills of that
			// list.
			enterAdapter.setInOutList(getInOutList());
			enterAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_enter:
			setSelected(enterTag[1]);
			enterAdapter.setInOutList(getInList());
			enterAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_out:
			setSelected(enterTag[2]);
			enterAdapter.setInOutList(getOutList());
			enterAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for this fragment's own request, with data, reloads; a
		// cancelled filter screen leaves date and records as they were.
		if (resultCode == Activity.RESULT_OK && requestCode == FOR_DATE && data != null) {
			String date = data.getStringExtra("date");
			dateView.setText(date);
			requestStudentInOutRecord(currentStudent, date);
		}
	}

	/**
	 * 重新请求信息（切换学生后的动态刷新）
	 * 
	 * @param student
	 * @param date
	 */
	private void requestStudentInOutRecord(final Student student, String date) {
		// The date goes to the server as shown in the date field, in the same string form the date
		// dialog and filter screen return. Without a student there is nothing to ask for.
		if (student == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", AppContext.getCurrentUser().getUserID());
		params.put("studentNo", student.getStudentNo());
		params.put("studentId", student.getStudentId());
		params.put("date", date);

		// The callback reads currentStudent when the reply arrives, which is why it compares that
		// field with the student captured for this request.
		HttpUtil.getInstance().PostData(getActivity(), null, params, "/service/InAndOutLogByStudent", new ResponseCallBack() {
			@Override
			public void callBack(String response) {
				// A reply for a student who is no longer the current one is dropped, so his records
				// never land in the current student's list.
				if (student != currentStudent) {
					return;
				}
				try {
					JSONObject jsobj = new JSONObject(response);
					JSONArray jsArray = jsobj.getJSONArray("in_out_list");
					// Records are written into the current student's own list.
					ArrayList<InOutRecord> inOutList = currentStudent.getInOutList();

					// A student without a list gets a new one; otherwise the existing list is
					// cleared and refilled in place, so an adapter already holding it sees the new
					// records after notifyDataSetChanged.
					if (inOutList == null) {
						inOutList = new ArrayList<InOutRecord>();
						currentStudent.setInOutList(inOutList);
					} else {
						inOutList.clear();
					}
					// Reset so pictures from an earlier student or date are not kept when this
					// reply has no entry or exit record.
					enterPicture = null;
					leavePicture = null;

					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject jsonObject = jsArray.getJSONObject(i);

						// Each field is read through AppContext.getvalue with the third argument
						// as its default; the inOutTime default "000" parses to time 0.
						String studentId = AppContext.getvalue(jsonObject, "studentId", "000");
						String studentName = AppContext.getvalue(jsonObject, "studentName", "name");
						String age = AppContext.getvalue(jsonObject, "age", "0");
						String birthday = AppContext.getvalue(jsonObject, "birthday", "000");
						String photo = AppContext.getvalue(jsonObject, "photo", "000");
						String marking = AppContext.getvalue(jsonObject, "MARKING", "000");
						// The raw picture value goes into the record and the list shows it as is,
						// while the header pictures below are prefixed with Config.BASE_URL.
						String picture = AppContext.getvalue(jsonObject, "picture", null);
						long inOutTime = Long.parseLong(AppContext.getvalue(jsonObject, "inOutTime", "000"));

						if (marking != null && marking.equals("入校")) {
							// Each matching record overwrites the field, so after the loop
							// enterPicture holds the picture of the last entry record in server order;
							// leavePicture below works the same way for exits.
							enterPicture = Config.BASE_URL + AppContext.getvalue(jsonObject, "picture", null);
						} else if (marking != null && marking.equals("离校")) {
							leavePicture = Config.BASE_URL + AppContext.getvalue(jsonObject, "picture", null);
						}

						inOutList.add(new InOutRecord(marking, inOutTime, photo, studentId, studentName, age, picture, birthday));
					}

					// The header is updated first, then the tab is reset to All, because the
					// adapter gets the full list whatever tab was chosen before.
					updateStudentInfo();
					setSelected(enterTag[0]);
					enterAdapter.setInOutList(inOutList);
					enterAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取入校
	 * 
	 * @return
	 */
	private ArrayList<InOutRecord> getInList() {
		// Returns null when there is no student or list, which the adapter shows as empty;
		// otherwise a new list of the entry records in original order, e.g. records entry, exit,
		// entry give a two-item list.
		ArrayList<InOutRecord> inList = null;
		if (currentStudent == null || currentStudent.getInOutList() == null) {
			inList = null;
		} else {
			inList = new ArrayList<InOutRecord>();
			for (int i = 0; i < currentStudent.getInOutList().size(); i++) {
				InOutRecord record = currentStudent.getInOutList().get(i);
				if (!TextUtils.isEmpty(record.getMarking()) && "入校".equals(record.getMarking())) {
					inList.add(record);
				}
			}
		}
		return inList;
	}

	/**
	 * 获取离校
	 * 
	 * @return
	 */
	private ArrayList<InOutRecord> getOutList() {
		// Works as getInList does, but for exit records; the caller gets a copy, so changing it
		// leaves the student's list untouched.
		ArrayList<InOutRecord> outList = null;
		if (currentStudent == null || currentStudent.getInOutList() == null) {
			outList = null;
		} else {
			outList = new ArrayList<InOutRecord>();
			for (int i = 0; i < currentStudent.getInOutList().size(); i++) {
				InOutRecord record = currentStudent.getInOutList().get(i);
				if (!TextUtils.isEmpty(record.getMarking()) && "离校".equals(record.getMarking())) {
					outList.add(record);
				}
			}
		}
		return outList;
	}

	/**
	 * 获取全部
	 * 
	 * @return
	 */
	private ArrayList<InOutRecord> getInOutList() {
		// Returns the student's own list, not a copy, so the All tab shares it with the student.
		return currentStudent == null ? null : currentStudent.getInOutList();
	}

	@Override
	public void onDestroy() {
		// Empties the static list initData read from, so records from this visit do not stay in
		// MainActivity.inOutList.
		MainActivity.inOutList.clear();
		super.onDestroy();
	}

	/**
	 * Renders whichever list setInOutList last received, treating null as empty; callers must call
	 * notifyDataSetChanged after setting a list.
	 */
	class EnterAdapter extends BaseAdapter {
		ArrayList<InOutRecord> inOutList;

		public ArrayList<InOutRecord> getInOutList() {
			return inOutList;
		}

		public void setInOutList(ArrayList<InOutRecord> inOutList) {
			this.inOutList = inOutList;
		}

		public EnterAdapter(ArrayList<InOutRecord> inOutList) {
			super();
			this.inOutList = inOutList;
		}

		@Override
		public int getCount() {
			return inOutList == null ? 0 : inOutList.size();
		}

		@Override
		public Object getItem(int position) {
			return inOutList == null ? null : inOutList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder viewholder = null;
			// A new row is inflated once and keeps its child views in a Viewholder tag; recycled
			// rows reuse them without looking the views up again.
			if (convertView == null) {
				viewholder = new Viewholder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_enter_school, null);
				viewholder.date = (TextView) convertView.findViewById(R.id.tv_date);
				viewholder.picture = (ImageView) convertView.findViewById(R.id.img_picture);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			// Each row shows the full timestamp, two spaces, then the marking text.
			String time = DateUtil.getTime(inOutList.get(position).getInOutTime(),"yyyy-MM-dd HH:mm:ss");

			viewholder.date.setText(time + "  " + inOutList.get(position).getMarking());
			String picture = inOutList.get(position).getPicture();
			// The picture is trimmed before loading; a null picture is passed on as null.
			MyImageLoader.setImage(picture == null ? null : picture.trim(), viewholder.picture);
			return convertView;
		}

		/**
		 * Rows are display-only: returning false here and in areAllItemsEnabled leaves none of
		 * them clickable or selectable.
		 */
		@Override
		public boolean isEnabled(int position) {
			
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		

	}

	/**
	 * Holds a row's child views, stored as the row's tag by getView.
	 */
	class Viewholder {
		TextView date;
		ImageView picture;
	}

	/**
	 * Called only from the reply handler after the student's list has been set, so neither
	 * currentStudent nor its list is null here.
	 */
	private void updateStudentInfo() {
		ArrayList<InOutRecord> inOutList = currentStudent.getInOutList();
		MyImageLoader.setImage(currentStudent.getPhoto(), headView, R.drawable.user_icon, 0);
		// The exit picture is shown by default; tapping the enter row switches to the entry
		// picture.
		MyImageLoader.setImage(leavePicture, img_pictrue);
		name.setText(currentStudent.getStudentName());
		// The filter is cleared first; a student with no records, or with any exit record, ends up
		// grey, all others in color.
		headView.setColorFilter(null);
		if (inOutList.size() == 0) {
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 removes all color, giving a greyscale head image.
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			headView.setColorFilter(filter);
		}
		// Both tags and times are reset to "not done" first, so state left over from the previous
		// student or date does not carry over.
		inTag.setBackgroundResource(R.drawable.enrolled_false);
		outTag.setBackgroundResource(R.drawable.leava_false);
		inTime.setText("");
		outTime.setText("");
		for (int i = 0; i < inOutList.size(); i++) {
			InOutRecord inOutRecord = inOutList.get(i);
			String marking = inOutRecord.getMarking();
			// When a marking repeats, the last record in the list sets the time shown.
			if ("入校".equals(marking)) {
				inTime.setText(DateUtil.getTime(inOutRecord.getInOutTime(), "HH:mm:ss"));
				inTag.setBackgroundResource(R.drawable.enrolled_true);
			} else if ("离校".equals(marking)) {
				outTime.setText("" + DateUtil.getTime(inOutRecord.getInOutTime(), "HH:mm:ss"));
				outTag.setBackgroundResource(R.drawable.leava_true);
				// A recorded exit also turns the head image grey.
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
				headView.setColorFilter(filter);
			}
		}
	}

}
