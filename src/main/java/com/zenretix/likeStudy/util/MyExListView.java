package com.zenretix.likeStudy.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.Grade;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.bean.Teacher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the grade / class / student picker in a plain ListView. The map holds one key, as
 * AppContext.mData does: "grades" (grade rows that open into classes), "classes" (class rows) or
 * "students" (student rows). A class opens into its students unless class expansion is turned off,
 * in which case a class is picked as a whole. Open/closed state is kept in the beans' expand
 * flags; a class whose students have not been fetched yet fetches them when it is opened.
 * Teachers given with setTeachers are listed after the map's rows (the address book).
 */
public class MyExListView {

	private static final int TYPE_GRADE = 0, TYPE_CLASS = 1, TYPE_STUDENT = 2, TYPE_TEACHER = 3;

	/** The student shown as picked, shared by every picker (see setSelect). */
	private static String selectStudentId;

	public interface MyClassOnClickListener {
		void OnClassOnClick(Clazz clazz);
	}

	public interface MyStudentOnClickListener {
		void OnStudentOnClick(Student s);
	}

	public interface MyTeacherOnClickListener {
		void OnTeacherOnClick(Teacher t);
	}

	private final HashMap<String, ArrayList<? extends MyClassTag>> data;
	private final ListView listView;
	private final Activity activity;
	private final ExAdapter adapter = new ExAdapter();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The rows as shown: Grade, Clazz, Student or Teacher objects. */
	private final ArrayList<Object> rows = new ArrayList<Object>();
	private ArrayList<Teacher> teachers;
	private MyTeacherOnClickListener teacherOnClickListener;
	private boolean classExpand = true;
	private String selectClazzId;
	private MyClassOnClickListener classOnClickListener;
	private MyStudentOnClickListener studentOnClickListener;

	public MyExListView(HashMap<String, ArrayList<? extends MyClassTag>> data, ListView lv,
			Activity ctx) {
		this.data = data;
		this.listView = lv;
		this.activity = ctx;
		// the first class starts as the picked one, as the class screens load it first
		Clazz first = firstClazz();
		if (first != null) {
			selectClazzId = first.getClazzId();
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(rows.get(position));
			}
		});
		refresh();
	}

	/**
	 * Marks the student picked in every picker shown from now on.
	 */
	public static void setSelect(String studentId) {
		selectStudentId = studentId;
	}

	/**
	 * false: classes do not open into students; a class tap only picks the class.
	 */
	public void showClassExpand(boolean expand) {
		classExpand = expand;
		refresh();
	}

	public void setClassOnClickListener(MyClassOnClickListener listener) {
		classOnClickListener = listener;
	}

	public void setStudentOnClickListener(MyStudentOnClickListener listener) {
		studentOnClickListener = listener;
	}

	/**
	 * Lists these teachers after the map's rows.
	 */
	public void setTeachers(ArrayList<Teacher> list) {
		teachers = list;
		refresh();
	}

	public void setTeacherOnClickListener(MyTeacherOnClickListener listener) {
		teacherOnClickListener = listener;
	}

	/**
	 * Closes every grade and class.
	 */
	public void collapse() {
		ArrayList<? extends MyClassTag> list = list();
		if (list != null) {
			for (MyClassTag tag : list) {
				if (tag instanceof Grade) {
					((Grade) tag).setExpand(false);
					if (((Grade) tag).getClazzesList() != null) {
						for (Clazz c : ((Grade) tag).getClazzesList()) {
							c.setExpand(false);
						}
					}
				} else if (tag instanceof Clazz) {
					((Clazz) tag).setExpand(false);
				}
			}
		}
		refresh();
	}

	/**
	 * Rebuilds the rows from the map, which may have been refilled since.
	 */
	public void refresh() {
		rows.clear();
		ArrayList<? extends MyClassTag> list = list();
		if (list != null) {
			for (MyClassTag tag : list) {
				if (tag instanceof Grade) {
					Grade grade = (Grade) tag;
					rows.add(grade);
					if (grade.isExpand() && grade.getClazzesList() != null) {
						for (Clazz c : grade.getClazzesList()) {
							addClazz(c);
						}
					}
				} else if (tag instanceof Clazz) {
					addClazz((Clazz) tag);
				} else if (tag instanceof Student) {
					rows.add(tag);
				}
			}
		}
		if (teachers != null) {
			rows.addAll(teachers);
		}
		adapter.notifyDataSetChanged();
	}

	private void addClazz(Clazz c) {
		rows.add(c);
		if (classExpand && c.isExpand() && c.getStudentsList() != null) {
			rows.addAll(c.getStudentsList());
		}
	}

	/** The list under the map's only key. */
	private ArrayList<? extends MyClassTag> list() {
		if (data == null || data.isEmpty()) {
			return null;
		}
		return data.get(data.keySet().iterator().next());
	}

	private Clazz firstClazz() {
		ArrayList<? extends MyClassTag> list = list();
		if (list == null || list.isEmpty()) {
			return null;
		}
		MyClassTag first = list.get(0);
		if (first instanceof Clazz) {
			return (Clazz) first;
		}
		if (first instanceof Grade && ((Grade) first).getClazzesList() != null
				&& ((Grade) first).getClazzesList().size() > 0) {
			return ((Grade) first).getClazzesList().get(0);
		}
		return null;
	}

	private void onRowClick(Object row) {
		if (row instanceof Grade) {
			Grade grade = (Grade) row;
			grade.setExpand(!grade.isExpand());
			refresh();
		} else if (row instanceof Clazz) {
			Clazz clazz = (Clazz) row;
			selectClazzId = clazz.getClazzId();
			if (classExpand) {
				clazz.setExpand(!clazz.isExpand());
				if (clazz.isExpand()
						&& (clazz.getStudentsList() == null || clazz.getStudentsList().isEmpty())) {
					loadStudents(clazz);
				}
			}
			refresh();
			if (classOnClickListener != null) {
				classOnClickListener.OnClassOnClick(clazz);
			}
		} else if (row instanceof Student) {
			Student student = (Student) row;
			selectStudentId = student.getStudentId();
			adapter.notifyDataSetChanged();
			if (studentOnClickListener != null) {
				studentOnClickListener.OnStudentOnClick(student);
			}
		} else if (row instanceof Teacher) {
			if (teacherOnClickListener != null) {
				teacherOnClickListener.OnTeacherOnClick((Teacher) row);
			}
		}
	}

	/**
	 * Asks the server for the class's students. RequestUtil replaces the class's student list when
	 * the reply arrives, so the rows are rebuilt once the list object has changed (checked for up
	 * to 10 s).
	 */
	private void loadStudents(final Clazz clazz) {
		final ArrayList<Student> before = clazz.getStudentsList();
		RequestUtil.requestStudentInfo(activity, clazz);
		handler.postDelayed(new Runnable() {
			private int tries = 0;

			@Override
			public void run() {
				if (clazz.getStudentsList() != before) {
					refresh();
				} else if (++tries < 50) {
					handler.postDelayed(this, 200);
				}
			}
		}, 200);
	}

	private class ExAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			Object row = rows.get(position);
			if (row instanceof Grade) {
				return TYPE_GRADE;
			}
			if (row instanceof Teacher) {
				return TYPE_TEACHER;
			}
			return row instanceof Clazz ? TYPE_CLASS : TYPE_STUDENT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			Object row = rows.get(position);
			switch (getItemViewType(position)) {
			case TYPE_GRADE: {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.elist_grade_item, parent, false);
				}
				Grade grade = (Grade) row;
				((TextView) convertView.findViewById(R.id.tx_grade_name)).setText(grade.getGradeName());
				((CheckBox) convertView.findViewById(R.id.check_grade_open)).setChecked(grade.isExpand());
				break;
			}
			case TYPE_CLASS: {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.elist_class_item, parent, false);
				}
				Clazz clazz = (Clazz) row;
				CheckBox open = (CheckBox) convertView.findViewById(R.id.check_class_open);
				open.setText(clazz.getClazzName());
				open.setChecked(classExpand && clazz.isExpand());
				boolean picked = !classExpand && clazz.getClazzId() != null
						&& clazz.getClazzId().equals(selectClazzId);
				convertView.setSelected(picked);
				open.setTextColor(picked ? 0xFF3BA8E0 : 0xFF333333);
				break;
			}
			case TYPE_STUDENT: {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.elist_students_item, parent, false);
				}
				Student student = (Student) row;
				TextView name = (TextView) convertView.findViewById(R.id.tx_students_name);
				name.setText(student.getStudentName());
				boolean picked = student.getStudentId() != null
						&& student.getStudentId().equals(selectStudentId);
				convertView.setSelected(picked);
				name.setTextColor(picked ? 0xFF3BA8E0 : 0xFF333333);
				break;
			}
			case TYPE_TEACHER: {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.elist_students_item, parent, false);
				}
				Teacher teacher = (Teacher) row;
				TextView name = (TextView) convertView.findViewById(R.id.tx_students_name);
				name.setText(teacher.getTeacherName());
				name.setTextColor(0xFF333333);
				break;
			}
			}
			return convertView;
		}
	}
}
