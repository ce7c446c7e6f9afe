/*
 * Shows one class's students in a grid for a chosen date and greys each photo according to that
 * day's "入校" and "离校" records; the user can switch class or date, or open one student's records.
 * onCreateView fills the date and class labels, then initData picks a starting student and date
 * through the static fields MainActivity.currentStudent and MainActivity.clickItemDate and calls
 * requestInOutList. That request's callback rebuilds inOutStudents from the grid response, merges
 * the entry and exit records into it, moves some students to the front and refreshes MyAdapter,
 * which reads the same list. A grid tap posts a per-student request; its reply fills that
 * student's records, adds the student to MainActivity.inOutList and hands a new EnterFragment to
 * MainActivity.toFragment. The class picker and date picker in onClick both end by calling
 * requestInOutList again.
 */
package com.zenretix.likeStudy.fragment;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.InOutRecord;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Student;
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
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入校
 */
public class EnterSchoolFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Root of the inflated layout; onClick reads it as this.view to find the rel_pop anchor,
     * because its own parameter named view shadows this field.
     */
    private View view;

    private GridView gridView;
    /**
     * classView holds either the chosen class name or the "select class" prompt, and the date
     * dialog compares its text with that prompt to decide whether a class has been picked.
     */
    private TextView classView, dateView;
    // 选择日期dialoh
    private SelectDateDialog selDialog;
    private ArrayList<Student> inStudents, outStudents;
    // 筛选
    private SlidingDialog slidingDialog;
    // 选择班级
    private String selectedClassId;
    /**
     * Backing list for MyAdapter and for grid positions; a LinkedList so the reorder pass can call
     * addFirst, and it is replaced by each grid response.
     */
    private LinkedList<Student> inOutStudents;
    /**
     * Copied onto every Student built from the grid response, since that response carries only
     * class id and class name.
     */
    private String gradeName;
    private LinearLayout layoutSelect;

    /**
     * Wires the header, back button, class label and date label, then calls initData; dateView
     * must already hold its text by then because initData reads the date from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // the container.
        view = inflater.inflate(R.layout.enterschool_fragment, null);
        layoutSelect = (LinearLayout) view.findViewById(R.id.layout_select);

        TextView title = (TextView) view.findViewById(R.id.tx_title);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.name_enter));
        ImageView back = (ImageView) view.findViewById(R.id.img_back);
        back.setVisibility(View.VISIBLE);
        view.findViewById(R.id.rel_back).setOnClickListener(this);


        classView = (TextView) view.findViewById(R.id.tx_class);
        classView.setOnClickListener(this);
        dateView = (TextView) view.findViewById(R.id.tx_date);
        // A date stored by an earlier visit wins over today; this branch only fills the label and
        // does not write MainActivity.clickItemDate.
        if (MainActivity.clickItemDate == null || MainActivity.clickItemDate.isEmpty()) {
            dateView.setText(DateUtil.getCurrentDateStr());
        } else {
            dateView.setText(MainActivity.clickItemDate);
        }

        TextView selectdate = (TextView) view.findViewById(R.id.tx_selectdate);
        selectdate.setOnClickListener(this);

        gridView = (GridView) view.findViewById(R.id.grid_student);
        initData();
        // Runs after initData so that a student chosen there also sets the label; when no student
        // exists the prompt text is shown, which later blocks date-driven requests.
        if (MainActivity.currentStudent != null) {
            classView.setText(MainActivity.currentStudent.getGradeName() + MainActivity.currentStudent.getClazzName());
        } else {
            classView.setText(getString(R.string.in_out_school_select_class));
        }
        return view;
    }

    /**
     * Allocates the lists, resolves the starting student and date, fires the first grid request
     * and installs the tap handler that opens a single student's records.
     */
    private void initData() {
        inOutStudents = new LinkedList<Student>();
        inStudents = new ArrayList<Student>();
        outStudents = new ArrayList<Student>();
        // 初始化数据
        if (MainActivity.currentStudent==null) {
            // With no current student, the first student in AppContext.mData is taken and the
            // label's date is saved as the shared date, so both shared fields are set for later
            // screens.
            MainActivity.currentStudent= RequestUtil.getFirstStudent(AppContext.mData);
            MainActivity.clickItemDate=dateView.getText().toString().trim();
            if (MainActivity.currentStudent!=null) {
                gradeName = MainActivity.currentStudent.getGradeName();
                classView.setText(gradeName + MainActivity.currentStudent.getClazzName());
            }

        } else {
            // An existing current student only supplies the grade name; its class id drives the
            // request below.
            gradeName = MainActivity.currentStudent.getGradeName();
        }

        // The first request needs both a student for the class id and a stored date; if either is
        // missing the grid stays empty until the user picks a class.
        if (MainActivity.currentStudent!=null&&MainActivity.clickItemDate!=null) {
            requestInOutList(MainActivity.currentStudent.getClazzId(), MainActivity.clickItemDate);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view, final int position, long id) {

                // The position indexes inOutStudents directly, which matches the adapter because
                // getItem reads the same list.
                final Student student = inOutStudents.get(position);

                // Both shared fields are updated before the request so that EnterFragment, and
                // this screen when shown again, start from this student and date.
                MainActivity.currentStudent = inOutStudents.get(position);
                MainActivity.clickItemDate = dateView.getText().toString();
                final String studentNo = student.getStudentNo();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userId", AppContext.getCurrentUser().getUserID());
                params.put("studentNo", studentNo);
                params.put("studentId", student.getStudentId());
                params.put("date", dateView.getText().toString());

                // Posts userId, studentNo, studentId and the shown date; the reply is handled only
                // in the callback, with the waiting text passed along.
                HttpUtil.getInstance().PostData(getActivity(),
                        getString(R.string.waitting), params,
                        "/service/InAndOutLogByStudent",
                        new ResponseCallBack() {

                            @Override
                            public void callBack(String response) {
                                try {
                                    JSONObject jsobj = new JSONObject(response);
                                    JSONArray jsArray = jsobj
                                            .getJSONArray("in_out_list");
                                    // The student is read again through the adapter at the same
                                    // position, so the records are attached to whatever sits there
                                    // when the reply arrives.
                                    Student student = (Student) parent
                                            .getAdapter().getItem(position);
                                    ArrayList<InOutRecord> inOutList = new ArrayList<InOutRecord>();
                                    for (int i = 0; i < jsArray.length(); i++) {
                                        JSONObject jsonObject = jsArray.getJSONObject(i);
                                        // Missing fields fall back to placeholder strings from
                                        // AppContext.getvalue rather than failing the parse.
                                        String studentId = AppContext.getvalue(jsonObject, "studentId", "000");
                                        String studentName = AppContext.getvalue(jsonObject, "studentName", "name");
                                        String age = AppContext.getvalue(jsonObject, "age", "0");
                                        String birthday = AppContext.getvalue(jsonObject, "birthday", "000");
                                        String photo = AppContext.getvalue(jsonObject, "photo", "000");
                                        String marking = AppContext.getvalue(jsonObject, "MARKING", "000");
                                        // A missing time defaults to "000", which parses to 0; a
                                        // non-numeric value throws NumberFormatException, which
                                        // the JSONException handler below does not catch.
                                        long inOutTime = Long.parseLong(AppContext.getvalue(jsonObject, "inOutTime", "000"));
                                        // picture is the one field defaulting to null instead of a
                                        // placeholder.
                                        String picture = AppContext.getvalue(jsonObject, "picture", null);
                                        InOutRecord inOutRecord = new InOutRecord(marking, inOutTime, photo, studentId, studentName, age, picture, birthday);
                                        inOutList.add(inOutRecord);
                                    }
                                    // This replaces any records the grid response placed on the
                                    // student with the full list from this reply.
                                    student.setInOutList(inOutList);
                                    // The student is appended to the shared list before the screen
                                    // switch, so EnterFragment can find it there.
                                    MainActivity.inOutList.add(student);
                                    MainActivity.toFragment(new EnterFragment(), true, true);

                                } catch (JSONException e) {
                                    // On malformed JSON only the stack trace is printed; no
                                    // navigation happens and the shared fields keep the values set
                                    // before the request.
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Fetches the students and the day's entry and exit times for one class and date, then
     * rebuilds the grid; selectedClassId and gradeName should already match the class asked for.
     */
    private void requestInOutList(String classId, String date) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", AppContext.getCurrentUser().getUserID());
        map.put("classId",classId);
        map.put("date", date);

        HttpUtil.getInstance().PostData(getActivity(),
                getString(R.string.waitting), map,
                "/service/InAndOutLogGrid",
                new ResponseCallBack() {

                    public void callBack(String response) {
                        // Each response gets a new adapter bound before parsing; it reads
                        // inOutStudents live, so the final notify shows whatever the list holds.
                        final MyAdapter adapter = new MyAdapter();
                        gridView.setAdapter(adapter);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Clearing first means a JSON failure further down leaves the grid
                            // without the previous class's students rather than mixing old and
                            // new.
                            inOutStudents.clear();
                            adapter.notifyDataSetChanged();
                            // Students arrive grouped by class, each group carrying classesId,
                            // classesName and its own list.
                            JSONArray classStudentList = json.getJSONArray("class_student_list");
                            for (int i = 0; i < classStudentList.length(); i++) {
                                JSONObject jsobj = classStudentList.getJSONObject(i);
                                String classesId = AppContext.getvalue(jsobj, "classesId", "0");
                                String classesName = AppContext.getvalue(jsobj, "classesName", "");
                                JSONArray studentList = jsobj.getJSONArray("list");
                                for (int j = 0; j < studentList.length(); j++) {
                                    JSONObject student = studentList.getJSONObject(j);
                                    String studentId = AppContext.getvalue(student, "studentId", "0");
                                    String studentNo = AppContext.getvalue(student, "studentNo", "0");
                                    String studentName = AppContext.getvalue(student, "studentName", "0");
                                    String age = AppContext.getvalue(student, "age", "0");
                                    String birthday = AppContext.getvalue(student, "birthday", "2011-1-1");
                                    Student studentBean = new Student();
                                    studentBean.setStudentId(studentId);
                                    studentBean.setStudentNo(studentNo);
                                    studentBean.setStudentName(studentName);
                                    // Age defaults to "0"; a non-numeric age throws
                                    // NumberFormatException, which the JSONException catch does
                                    // not handle.
                                    studentBean.setAge(Integer.parseInt(age));
                                    studentBean.setBirthday(birthday);
                                    studentBean.setClazzId(classesId);
                                    studentBean.setClazzName(classesName);
                                    studentBean.setGradeName(gradeName);
                                    // 入校时间 离校时间
                                    studentBean.setInOutList(new ArrayList<InOutRecord>());
                                    inOutStudents.add(studentBean);
                                }
                                // Ends holding the id of the last group in the response; an empty
                                // class_student_list leaves the earlier value untouched.
                                selectedClassId = classesId;
                            }
                            // Merges each "入校" time into the matching student so that each student
                            // keeps at most one entry record, holding the latest time seen.
                            JSONArray inStudents = json
                                    .getJSONArray("in_list");
                            for (int i = 0; i < inStudents.length(); i++) {
                                JSONObject inStudent = inStudents
                                        .getJSONObject(i);
                                String studentId = AppContext.getvalue(inStudent,
                                        "studentId", "000");
                                long time = Long.parseLong(AppContext.getvalue(
                                        inStudent, "inOutTime", "0"));
                                // 找到已有的入校记录后不再查找其他学生
                                inSearch:
                                for (int j = 0; j < inOutStudents.size(); j++) {
                                    // Students are matched by id only; a student missing from the
                                    // class list is skipped silently.
                                    if (studentId
                                            .equals(inOutStudents.get(j)
                                                    .getStudentId())) {
                                        if (inOutStudents.get(j)
                                                .getInOutList().size() > 0) {
                                            for (int k = 0; k < inOutStudents
                                                    .get(j).getInOutList()
                                                    .size(); k++) {
                                                if (inOutStudents.get(j)
                                                        .getInOutList().get(k)
                                                        .getMarking().equals("入校")) {
                                                    // Keeps the later time: a stored entry at 800 and an
                                                    // incoming 900 become 900, while an incoming 700
                                                    // leaves 800.
                                                    if (inOutStudents.get(j)
                                                            .getInOutList().get(k)
                                                            .getInOutTime() < time) {
                                                        inOutStudents.get(j)
                                                                .getInOutList().get(k)
                                                                .setInOutTime(time);
                                                    }
                                                    // The labelled break leaves the student loop as
                                                    // well, so after an update no other student is
                                                    // checked for this entry.
                                                    break inSearch;
                                                } else if (k == inOutStudents.get(j).getInOutList().size() - 1) {
                                                    InOutRecord inOutRecord = new InOutRecord();
                                                    inOutRecord.setMarking("入校");
                                                    inOutRecord.setInOutTime(time);
                                                    inOutStudents.get(j).getInOutList().add(inOutRecord);
                                                }
                                            }
                                        } else {
                                            // An empty list just gets the new record; there is no
                                            // break here, so the student loop goes on and any
                                            // later student with the same id also receives it.
                                            InOutRecord inOutRecord = new InOutRecord();
                                            inOutRecord.setMarking("入校");
                                            inOutRecord.setInOutTime(time);
                                            inOutStudents.get(j).getInOutList().add(inOutRecord);
                                        }
                                    }
                                }
                            }

                            // Same merge as above for "离校", so each student ends with at most one
                            // entry and one exit record and a list size of 0, 1 or 2.
                            JSONArray outStudents = json.getJSONArray("out_list");
                            for (int i = 0; i < outStudents.length(); i++) {
                                JSONObject outStudent = outStudents
                                        .getJSONObject(i);
                                String studentId = AppContext.getvalue(outStudent, "studentId", "000");
                                long inOutTime = Long.parseLong(AppContext.getvalue(outStudent, "inOutTime", "0"));
                                // 找到已有的离校记录后不再查找其他学生
                                outSearch:
                                for (int j = 0; j < inOutStudents.size(); j++) {
                                    if (studentId.equals(inOutStudents.get(j)
                                            .getStudentId())) {
                                        if (inOutStudents.get(j)
                                                .getInOutList().size() > 0) {
                                            for (int k = 0; k < inOutStudents
                                                    .get(j).getInOutList()
                                                    .size(); k++) {
                                                if (inOutStudents.get(j)
                                                        .getInOutList().get(k)
                                                        .getMarking()
                                                        .equals("离校")) {
                                                    if (inOutStudents.get(j)
                                                            .getInOutList().get(k)
                                                            .getInOutTime() < inOutTime) {
                                                        inOutStudents.get(j)
                                                                .getInOutList().get(k)
                                                                .setInOutTime(inOutTime);
                                                    }
                                                    break outSearch;
                                                } else if (k == inOutStudents.get(j).getInOutList().size() - 1) {
                                                    InOutRecord inOutRecord = new InOutRecord();
                                                    inOutRecord.setMarking("离校");
                                                    inOutRecord.setInOutTime(inOutTime);
                                                    inOutStudents.get(j).getInOutList().add(inOutRecord);
                                                }
                                            }
                                        } else {
                                            InOutRecord inOutRecord = new InOutRecord();
                                            inOutRecord.setMarking("离校");
                                            inOutRecord.setInOutTime(inOutTime);
                                            inOutStudents.get(j).getInOutList().add(inOutRecord);
                                        }
                                    }
                                }
                            }
                            // Moves chosen students to the front: addFirst pushes the one at i to
                            // i+1, and remove(i+1) drops that copy, so the next i is the next
                            // unvisited student and later moves land ahead of earlier ones.
                            for (int i = 0; i < inOutStudents.size(); i++) {
                                switch (inOutStudents.get(i).getInOutList().size()) {
                                    // A single record moves the student forward only when it is an
                                    // entry; a lone exit keeps its place.
                                    case 1:
                                        if ("入校".equals(inOutStudents.get(i).getInOutList().get(0).getMarking())) {
                                            inOutStudents.addFirst(inOutStudents.get(i));
                                            inOutStudents.remove(i + 1);
                                        }
                                        break;
                                    // With two records the later time decides; on equal times the
                                    // second record is the one checked, and a later "离校" moves the
                                    // student forward.
                                    case 2:
                                        InOutRecord first = inOutStudents.get(i).getInOutList().get(0);
                                        InOutRecord second = inOutStudents.get(i).getInOutList().get(1);
                                        if (first.getInOutTime() > second.getInOutTime()) {
                                            if ("离校".equals(first.getMarking())) {
                                                inOutStudents.addFirst(inOutStudents.get(i));
                                                inOutStudents.remove(i + 1);
                                            }
                                        } else {
                                            if ("离校".equals(second.getMarking())) {
                                                inOutStudents.addFirst(inOutStudents.get(i));
                                                inOutStudents.remove(i + 1);
                                            }
                                        }
                                        break;
                                }
                            }
                            // Lists of 0 records fall through the switch and keep their order;
                            // this notify then shows the merged and reordered list.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // On malformed JSON the stack trace is printed and the grid keeps
                            // whatever was cleared or added before the failure.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Handles the back button, the class label that opens the class picker and the date button
     * that opens the date picker; both pickers end in requestInOutList.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.rel_back:
                // The target comes from AppContext.fragmentback for this fragment and is handed to
                // MainActivity.toFragment.
                MainActivity.toFragment(AppContext.getInstance().fragmentback(this), true, true);
                break;
            case R.id.tx_class://班级
                // The picker receives its classes under the key "classes", built from
                // AppContext.mData on every click.
                HashMap<String, ArrayList<? extends MyClassTag>> hashMap = new HashMap<>();
                ArrayList<Clazz> clist = RequestUtil.getClass(AppContext.mData);
                hashMap.put("classes", clist);
                // The dialog is built on the first click only; later clicks reuse it, so the map
                // built above reaches it just that once.
                if (slidingDialog == null) {
                    // The grid's current height is passed as the dialog height, so it depends on
                    // the grid already being laid out.
                    slidingDialog = new SlidingDialog(getActivity(),
                            gridView.getHeight(), hashMap);
                    slidingDialog.show(this.view.findViewById(R.id.rel_pop));

                    // Shown collapsed and limited to classes, so choosing an entry fires
                    // onClassClick rather than picking a student.
                    slidingDialog.collapse();
                    slidingDialog.setShowStudents(false);
                    slidingDialog.setOnClassClickListener(new SlidingDialog.OnClassClickListener() {

                        @Override
                        public void onClassClick(Clazz clazz) {
                            // A class without an id is only logged and the dialog stays open.
                            if (clazz.getClazzId() == null) {
                                Log.e("EnterSchoolFragment", "班级ID为空");
                            } else {
                                // Shows just the class name, unlike onCreateView which prefixes
                                // the grade; gradeName is updated too so new Student beans carry
                                // the right grade.
                                classView.setText(clazz.getClazzName());
                                selectedClassId = clazz.getClazzId();
                                slidingDialog.dismiss();
                                gradeName = clazz.getGradeName();
                                // Reloads with the date already on screen, so switching class
                                // keeps the chosen day.
                                requestInOutList(selectedClassId, dateView.getText().toString().trim());
                            }
                        }
                    });
                } else {
                    slidingDialog.show(this.view.findViewById(R.id.rel_pop));
                }
                break;
            case R.id.tx_selectdate://日期
                // Created once, starting at today's date; later taps reuse the same dialog and
                // listener.
                if (selDialog == null) {

                    selDialog = new SelectDateDialog(getActivity(),
                            DateUtil.getCurrentDateStr());
                    selDialog
                            .setOnSubmitClickListener(new SelectDateDialog.OnSubmitClickListener() {

                                @Override
                                public void onSubmitClick(String date) {
                                    // Dates up to the current moment are accepted; a future date
                                    // only shows a tip and leaves the label and grid unchanged.
                                    if (DateUtil.getDatefromString(date).compareTo(new Date(System.currentTimeMillis())) <= 0) {
                                        dateView.setText(date);
                                        // While the class label still shows the prompt, the user
                                        // is asked to pick a class and nothing is requested.
                                        if (classView.getText().toString().trim().equals(getString(R.string.in_out_school_select_class).trim())) {
                                            Toast.makeText(getActivity(), getString(R.string.in_out_school_select_class), Toast.LENGTH_LONG).show();
                                        } else if (selectedClassId == null) {
                                            Log.e("EnterSchoolFragment", "班级ID为空");
                                        } else {
                                            requestInOutList(selectedClassId, date);
                                        }
                                    } else{
                                        Toast.makeText(getActivity(), getString(R.string.in_out_school_date_tips), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                    // view here is the clicked button passed to onClick, used only as the window
                    // token for showing the dialog at the bottom.
                    selDialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                } else {
                    selDialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
                break;
        }
    }

    /**
     * Grid adapter reading inOutStudents directly; counts and items change as soon as that list
     * changes, even before notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return inOutStudents.size();
        }

        @Override
        public Object getItem(int position) {
            return inOutStudents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift whenever the reorder pass moves students.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Inflates a new row on every call and ignores contentView, so each bind starts from a
            // photo with no colour filter.
            View view = getActivity().getLayoutInflater().inflate(
                    R.layout.enterschool_item, null);
            ImageView student = (ImageView) view
                    .findViewById(R.id.rimg_student);
            TextView name = (TextView) view.findViewById(R.id.tx_name);

            name.setText(inOutStudents.get(position).getStudentName());
            // Beans built from the grid response never set a photo, so in that case the loader
            // gets whatever getPhoto returns, with user_icon as the fallback image.
            MyImageLoader.setImage(inOutStudents.get(position).getPhoto(), student,
                    R.drawable.user_icon, 0);
            // The photo stays in colour only when the student's latest record is an entry; no
            // records, a lone exit, or an exit with the later time all grey it out.
            switch (inOutStudents.get(position).getInOutList().size()) {
                case 0:
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 turns the matrix into a greyscale filter.
                    matrix.setSaturation(0.0f);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    student.setColorFilter(filter);
                    break;
                case 1:
                    if ("离校".equals(inOutStudents.get(position).getInOutList().get(0).getMarking())) {
                        ColorMatrix matrix1 = new ColorMatrix();
                        matrix1.setSaturation(0.0f);
                        ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(matrix1);
                        student.setColorFilter(filter1);
                    }
                    break;
                // As in the reorder pass, the record with the later time decides, and on equal
                // times the second record is checked.
                case 2:
                    InOutRecord first = inOutStudents.get(position).getInOutList().get(0);
                    InOutRecord second = inOutStudents.get(position).getInOutList().get(1);
                    if (first.getInOutTime() > second.getInOutTime()) {
                        if ("离校".equals(first.getMarking())) {
                            ColorMatrix matrix1 = new ColorMatrix();
                            matrix1.setSaturation(0.0f);
                            ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(
                                    matrix1);
                            student.setColorFilter(filter1);
                        }
                    } else {
                        if ("离校".equals(second.getMarking())) {
                            ColorMatrix matrix1 = new ColorMatrix();
                            matrix1.setSaturation(0.0f);
                            ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(
                                    matrix1);
                            student.setColorFilter(filter1);
                        }
                    }
                    break;
            }


            return view;
        }

    }
}
