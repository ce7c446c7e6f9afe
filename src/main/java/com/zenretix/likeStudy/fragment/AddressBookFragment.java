/*
 * Shows a contact card for a student or teacher picked from a list built over AppContext.mData
 * with AppContext.tlist added, and under it a list of contact rows that open the dialer. A pick
 * goes to showStudent or showTeacher, which fill the card through showCard and replace the rows
 * through setCalls. CallAdapter reads the same calls list, so every change ends with
 * notifyDataSetChanged. Until the first pick the card shows only a prompt and no rows.
 */
package com.zenretix.likeStudy.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.bean.Teacher;
import com.zenretix.likeStudy.util.MyExListView;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <strong>Title : AddressBookFragment</strong>.<br>
 * <strong>Description : 通讯录Fragment</strong><br>
 * A card for one person with contact rows that open the dialer. The list at the top holds the
 * user's students (AppContext.mData) and the school's teachers (AppContext.tlist); picking one shows
 * the card, a student's with father and mother, a teacher's with the teacher's own number.
 */
public class AddressBookFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private RoundImageView photo;
	private TextView name, clazz, position, birthday, motto, address, message;
	/**
	 * One map per contact row: relation (shown) and phone (dialled).
	 */
	private ArrayList<HashMap<String, Object>> calls = new ArrayList<HashMap<String, Object>>();
	private CallAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.addressbook_fragment, null);
		TextView title = (TextView) view.findViewById(R.id.tx_title);
		title.setText(getResources().getString(R.string.name_person_contacts));
		ImageView back = (ImageView) view.findViewById(R.id.img_back);
		back.setVisibility(View.VISIBLE);
		view.findViewById(R.id.rel_back).setOnClickListener(this);

		photo = (RoundImageView) view.findViewById(R.id.rimg_student);
		name = (TextView) view.findViewById(R.id.tx_name);
		clazz = (TextView) view.findViewById(R.id.tx_class);
		position = (TextView) view.findViewById(R.id.tx_position);
		birthday = (TextView) view.findViewById(R.id.tx_birthday);
		motto = (TextView) view.findViewById(R.id.tx_motto);
		address = (TextView) view.findViewById(R.id.tx_address);
		message = (TextView) view.findViewById(R.id.tx_message);

		ListView callList = (ListView) view.findViewById(R.id.list_call);
		adapter = new CallAdapter();
		callList.setAdapter(adapter);
		// A row whose phone is empty does nothing on tap; row() stores an empty phone for a null
		// or "null" number.
		callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Only opens the dialer with the number; the user places the call.
				String number = calls.get(pos).get("phone").toString();
				if (number.length() > 0) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
				}
			}
		});

		ListView listView = (ListView) view.findViewById(R.id.list_studentlist);
		MyExListView mylistView = new MyExListView(AppContext.mData, listView, getActivity());
		mylistView.setStudentOnClickListener(new MyExListView.MyStudentOnClickListener() {

			@Override
			public void OnStudentOnClick(Student s) {
				// A null student is ignored, so the card keeps what it showed before.
				if (s != null) {
					showStudent(s);
				}
			}
		});
		mylistView.setTeachers(AppContext.tlist);
		mylistView.setTeacherOnClickListener(new MyExListView.MyTeacherOnClickListener() {

			@Override
			public void OnTeacherOnClick(Teacher t) {
				showTeacher(t);
			}
		});

		// Start state: the prompt is visible and the contact list is empty. showCard hides the
		// prompt on the first pick.
		message.setText("请选择学生或老师");
		setCalls(null);
		return view;
	}

	/**
	 * Fills the card. An empty photo URL, or the text "null", shows the default icon instead of
	 * going to the loader. Birthday, motto and address pass through text(), so a blank value reads
	 * as 无.
	 */
	private void showCard(String photoUrl, String n, String c, String p, String b, String m, String a) {
		message.setVisibility(View.GONE);
		if (photoUrl != null && photoUrl.length() > 0 && !photoUrl.equals("null")) {
			MyImageLoader.setImage(photoUrl, photo, R.drawable.user_icon);
		} else {
			photo.setImageResource(R.drawable.user_icon);
		}
		name.setText(n);
		clazz.setText(c);
		position.setText(p);
		birthday.setText("生日：" + text(b));
		motto.setText("座右铭：" + text(m));
		address.setText("地址：" + text(a));
	}

	/**
	 * A student with no duty is labelled 学生. Father and mother each get a row, and both rows dial
	 * the student's single mobile number. With neither name set, one 家长 row carries that number,
	 * so a student always has at least one row. Example: father set and mother empty gives one
	 * row, 父亲 followed by the name.
	 */
	private void showStudent(Student s) {
		String duty = s.getDuty();
		showCard(s.getPhoto(), s.getStudentName(), s.getClazzName(),
				duty == null || duty.length() == 0 ? "学生" : duty,
				s.getBirthday(), s.getMotto(), s.getAddress());
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		if (s.getFather() != null && s.getFather().length() > 0) {
			rows.add(row("父亲 " + s.getFather(), s.getMobile()));
		}
		if (s.getMother() != null && s.getMother().length() > 0) {
			rows.add(row("母亲 " + s.getMother(), s.getMobile()));
		}
		if (rows.size() == 0) {
			rows.add(row("家长", s.getMobile()));
		}
		setCalls(rows);
	}

	/**
	 * A teacher gets no class text and exactly one row, named after the teacher and dialling the
	 * teacher's mobile.
	 */
	private void showTeacher(Teacher t) {
		showCard(t.getPhoto(), t.getTeacherName(), "", text(t.getDuty()),
				t.getBirthday(), t.getMotto(), t.getAddress());
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(row(t.getTeacherName(), t.getMobile()));
		setCalls(rows);
	}

	/**
	 * Replaces the rows rather than appending, so each pick shows only that person's contacts;
	 * null clears them.
	 */
	private void setCalls(ArrayList<HashMap<String, Object>> rows) {
		calls.clear();
		if (rows != null) {
			calls.addAll(rows);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stores "" for a null or "null" phone, so the toString() calls in the click listener and in
	 * the adapter always have a value. The adapter shows 无电话 for it.
	 */
	private HashMap<String, Object> row(String relation, String phone) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("relation", relation);
		map.put("phone", phone == null || phone.equals("null") ? "" : phone);
		return map;
	}

	/**
	 * Maps null, empty and the literal "null" to 无; any other value is returned unchanged.
	 */
	private String text(String s) {
		return s == null || s.length() == 0 || s.equals("null") ? "无" : s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			MainActivity.toFragment(AppContext.getInstance().fragmentback(this), false, true);
			break;
		default:
			break;
		}
	}

	class CallAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return calls.size();
		}

		@Override
		public Object getItem(int position) {
			return calls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row view is refilled from calls on every call, so the view keeps no state of
		 * its own.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.call_item, null);
			}
			TextView relation = (TextView) convertView.findViewById(R.id.tx_relatives);
			TextView phone = (TextView) convertView.findViewById(R.id.tx_phone);
			relation.setText(calls.get(pos).get("relation").toString());
			String number = calls.get(pos).get("phone").toString();
			phone.setText(number.length() == 0 ? "无电话" : number);
			return convertView;
		}
	}
}
