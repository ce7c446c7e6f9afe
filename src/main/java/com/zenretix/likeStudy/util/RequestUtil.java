/*
 * Static helpers fetch a school's grades, classes, teachers and students from the backend and read
 * the results back out for list screens. Each request method posts the current user's id through
 * HttpUtil and parses the JSON reply inside its callback, so results arrive later, in shared
 * static state: onlyGradeList, AppContext.tlist, or AppContext.mData. The request methods that
 * write mData clear it and give it one key, "classes", "grades" or "students", so its content
 * depends on which of those replies was handled last. The reader methods look only at the map's
 * first key and walk the matching shape: flat students, flat classes, or grades holding classes.
 * requestClassInfo and requestAllInfo also start requestStudentInfo for the first class, which
 * later fills that same Clazz object's student list, so readers see students only after that
 * second reply.
 */
package com.zenretix.likeStudy.util;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.activity.BaseActivity;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.Grade;
import com.zenretix.likeStudy.bean.InOutRecord;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.bean.Teacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the stored lists and the map they read are shared by all callers.
 */
public class RequestUtil {

    /**
     * Holds the grades from the latest requestGradeInfo reply. It is cleared when each reply
     * starts parsing, so a reply that fails partway leaves only the grades read before the
     * failure.
     */
    public static ArrayList<Grade> onlyGradeList = new ArrayList<>();
    public static final int ALL_DATA_OK = 273;
    public static final int GRADE_CLASS_DATA_OK = 546;

    /**
     * 获取年级信息
     */
    public static void requestGradeInfo(final Activity activity) {

        HashMap<String, String> params = new HashMap<String, String>();
        // The current user is read immediately, so AppContext.getCurrentUser() must return a user
        // before this is called.
        params.put("userId", AppContext.getCurrentUser().getUserID());

        final String url = "/service/QuerySchoolGradeGrid";
        // PostData returns before the reply is handled, and onlyGradeList changes only when
        // callBack runs. A caller that reads the list right after this call sees the previous
        // contents.
        HttpUtil.getInstance().PostData(activity, null, params,
                url, new ResponseCallBack() {
                    public void callBack(String res) {

                        // 解析数据
                        try {
                            // Clearing first keeps repeated calls from piling up duplicate grades.
                            // A JSONException after this point leaves the list empty or partly
                            // filled.
                            onlyGradeList.clear();
                            JSONObject resObj = new JSONObject(res);
                            // The grade rows are read from the "classes" array. getString throws
                            // JSONException when gradeId or gradeName is missing, which ends the
                            // loop for every later row.
                            JSONArray gradeArray = resObj.getJSONArray("classes");

                            for (int i = 0; i < gradeArray.length(); i++) {
                                String gradeId = gradeArray.getJSONObject(i).getString("gradeId");
                                String gradeName = gradeArray.getJSONObject(i).getString("gradeName");


                                // The grade is built with null as its third argument and no class
                                // list is set afterwards. requestAllInfo, by contrast, attaches a
                                // list with setClazzesList right after construction.
                                Grade gradeBean = new Grade(gradeId, gradeName, null);
                                onlyGradeList.add(gradeBean);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 获取所有班级
     *
     * @param activity
     */
    public static void requestClassInfo(final BaseActivity activity) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", AppContext.getCurrentUser().getUserID());

        // This is the same endpoint as requestAllInfo, but here the rows are kept as one flat
        // class list instead of being grouped under grades.
        final String url = "/service/QueryClassGrid";

        HttpUtil.getInstance().PostData(activity,
                null, params, url, new ResponseCallBack() {
                    public void callBack(String res) {

                        // 解析数据
                        try {
                            JSONObject resObj = new JSONObject(res);

                            JSONArray classArray = resObj.getJSONArray("classes");
                            // classesList becomes the value stored under "classes" once the whole
                            // array has parsed.
                            ArrayList<Clazz> classesList = new ArrayList<Clazz>();
                            // This set collects the push tags. LinkedHashSet drops repeats, so two
                            // rows with the same classId yield one tag, and it keeps the order in
                            // which tags were added.
                            Set<String> set = new LinkedHashSet<String>();
                            for (int i = 0; i < classArray.length(); i++) {

                                // Fields are read through AppContext.getvalue with an empty-string
                                // fallback. requestAllInfo uses getString instead, which throws
                                // JSONException on a missing key.
                                String classId = AppContext.getvalue(classArray.getJSONObject(i), "classesId", "");
                                String className = AppContext.getvalue(classArray.getJSONObject(i), "classesName", "");
                                String gradeId = AppContext.getvalue(classArray.getJSONObject(i), "gradeId", "");
                                String gradeName = AppContext.getvalue(classArray.getJSONObject(i), "gradeName", "");

                                // Each Clazz starts with its own empty student list.
                                // requestStudentInfo later replaces that list for the first class
                                // only.
                                Clazz c = new Clazz(classId, className, gradeId, gradeName, new ArrayList<Student>());
                                // Only index 0 starts a student request, so when both replies are
                                // in, just the first class carries students. The request is
                                // already sent even if a later row makes this parse fail.
                                if (i == 0) {
                                    // 请求第一个班级的学生信息
                                    requestStudentInfo(activity, c);
                                }
                                classesList.add(c);
                                // Class tags carry a prefix, so class id 12 becomes the tag
                                // "classesId12".
                                set.add("classesId" + classId);
                            }

                            // The school tag and the bare user id go in after all class tags. The
                            // user id has no prefix.
                            set.add("schoolId" + AppContext.getCurrentUser().getSchoolID());
                            set.add(AppContext.getCurrentUser().getUserID());

                            // 到这里之前,Set里面存放了所有参与到别名注册的tag,下面开始注册
                            if (AppContext.mData == null) {
                                AppContext.mData = new HashMap<>();
                            }

                            // 注册推送标签
                            JPushInterface.setAliasAndTags(activity, null, set, new TagAliasCallback() {
                                @Override
                                public void gotResult(int code, String alias, Set<String> tags) {
                                    // Code 0 is logged as success and 6002 as a timeout. Any other
                                    // code is logged with its number.
                                    switch (code) {
                                        case 0:
                                            MyLog.i("success");
                                            break;
                                        case 6002:
                                            MyLog.i("timeout");
                                            break;
                                        default:
                                            MyLog.i("Failed with errorCode = " + code);
                                            break;
                                    }
                                }
                            });

                            // Clearing before put keeps mData holding a single key, which
                            // getClass, getFirstClazz, getFirstStudent and getStudent depend on
                            // because they read only the first key.
                            AppContext.mData.clear();
                            // The "classes" key sends every reader method into its flat-class
                            // branch.
                            AppContext.mData.put("classes", classesList);

                        } catch (JSONException e) {
                            // clear and put come last, so on a JSONException mData keeps whatever
                            // an earlier reply stored.
                            e.printStackTrace();
                        }
                    }


                });

    }


    /**
     * 获取年级/班级/学生信息
     *
     * @param activity
     */
    public static void requestAllInfo(final BaseActivity activity) {

        // Only userId is sent; the rows are grouped into grades on this side.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", AppContext.getCurrentUser().getUserID());

        final String url = "/service/QueryClassGrid";

        HttpUtil.getInstance().PostData(activity,
                null, params, url, new ResponseCallBack() {
                    public void callBack(String res) {

                        // 解析数据
                        try {
                            JSONObject resObj = new JSONObject(res);

                            JSONArray classArray = resObj.getJSONArray("classes");

                            // gradeBean and classList track the grade currently being filled. They
                            // change only when a row's gradeId differs from the one before it.
                            Grade gradeBean = null;
                            ArrayList<Grade> gradeList = new ArrayList<Grade>();
                            ArrayList<Clazz> classList = null;
                            for (int i = 0; i < classArray.length(); i++) {

                                JSONObject jsObj = classArray.getJSONObject(i);

                                // getString throws JSONException when a key is missing. That
                                // abandons the whole reply and leaves mData unchanged, although a
                                // student request may already have started.
                                String gradeId = jsObj.getString("gradeId");
                                String gradeName = jsObj.getString("gradeName");
                                String cId = jsObj.getString("classesId");
                                String className = jsObj.getString("classesName");


                                // Grouping follows consecutive rows only. Grade ids A, A, B, A
                                // give three Grade entries: A with two classes, B with one, then a
                                // second A with one. Rows must arrive sorted by grade for each
                                // grade to appear once.
                                if (gradeBean == null || !gradeBean.getGradeId().equals(gradeId)) {
                                    gradeBean = new Grade(gradeId, gradeName, null);
                                    classList = new ArrayList<Clazz>();
                                    gradeBean.setClazzesList(classList);
                                    gradeList.add(gradeBean);
                                }

                                // The class keeps its grade id and name as well as sitting inside
                                // its Grade's list.
                                Clazz clazzBean = new Clazz(cId, className, gradeId, gradeName, new ArrayList<Student>());
                                // As in requestClassInfo, only the first class overall gets a
                                // student request. Its reply fills this same object once it is
                                // inside gradeList.
                                if (i == 0) {
                                    // 请求第一个班级的学生信息
                                    requestStudentInfo(activity, clazzBean);
                                }


                                // classList is never null here. gradeBean starts null, so the
                                // first row always goes through the branch above and creates a
                                // list.
                                classList.add(clazzBean);
                            }

                            if (AppContext.mData == null) {
                                AppContext.mData = new HashMap<>();
                            }

                            // Clearing first leaves "grades" as the only key, so readers walk from
                            // grade to class to student.
                            AppContext.mData.clear();
                            AppContext.mData.put("grades", gradeList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });

    }


    /**
     * 获取学校教师信息
     *
     * @param activity
     */
    public static void requestTeacher(final BaseActivity activity) {

        HashMap<String, String> params = new HashMap<String, String>();
        // userId is the only parameter for the teacher list.
        params.put("userId", AppContext.getCurrentUser().getUserID());


        final String url = "/service/QuerySchoolTeacherGrid";

        HttpUtil.getInstance().PostData(activity,
                null, params, url, new ResponseCallBack() {
                    public void callBack(String res) {
                        // 解析数据
                        try {
                            // tlist is cleared before parsing, so a failure partway leaves a
                            // partial teacher list.
                            AppContext.tlist.clear();
                            JSONObject jsObj = new JSONObject(res);
                            JSONArray teacherArray = jsObj.getJSONArray("teachers");
                            for (int i = 0; i < teacherArray.length(); i++) {
                                Teacher teacher = new Teacher();
                                JSONObject teacherObj = teacherArray.getJSONObject(i);
                                // Most missing text fields fall back to "无". mobile falls back to
                                // null and photo falls back to an empty string.
                                teacher.setAddress(AppContext.getvalue(teacherObj, "address", "无"));
                                teacher.setBirthday(AppContext.getvalue(teacherObj, "birthday", "无"));
                                teacher.setDuty(AppContext.getvalue(teacherObj, "duty", "无"));
                                teacher.setMobile(AppContext.getvalue(teacherObj, "mobile", null));
                                teacher.setMotto(AppContext.getvalue(teacherObj, "motto", "无"));
                                teacher.setPhoto(AppContext.getvalue(teacherObj, "photo", ""));
                                // The same "userId" field fills both teacherUserId and teacherId,
                                // with different fallbacks: "" for teacherUserId and "0" for
                                // teacherId.
                                teacher.setTeacherUserId(AppContext.getvalue(teacherObj, "userId", ""));
                                // Every teacher starts unselected after each reload.
                                teacher.setSelected(false);
                                teacher.setTeacherId(AppContext.getvalue(teacherObj, "userId", "0"));
                                teacher.setTeacherName(AppContext.getvalue(teacherObj, "realName", "无"));
                                AppContext.tlist.add(teacher);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                });

    }


    /**
     * 将参数设置成主列表中需要的类型
     *
     * @param data Clazz/Student/Grade 的 ArrayList
     * @return 主列表中需要的 ArrayList 对象
     */
    public static ArrayList<Clazz> getClass(HashMap<String, ArrayList<? extends MyClassTag>> data) {
        // The method builds new Clazz rows instead of returning the stored objects. Each row has
        // an empty student list, and only the first one is expanded. An empty map gives an empty
        // list.
        ArrayList<Clazz> classList = new ArrayList<>();

        // Only the first key is examined, which holds the whole data set as long as mData is kept
        // to a single key.
        if (!data.keySet().iterator().hasNext()) {
            //集合没有元素
        } else {
            String key = data.keySet().iterator().next();

            // Students collapse into one row per distinct class id, in order of first appearance,
            // by a linear scan of the rows built so far. Students in classes 5, 5 and 7 give two
            // rows, 5 then 7.
            if (key.equals("students")) {

                for (int i = 0; i < data.get(key).size(); i++) {
                    Student tempStudent = (Student) data.get(key).get(i);
                    boolean has = false;
                    for (int j = 0; j < classList.size(); j++) {
                        if (tempStudent.getClazzId().equals(classList.get(j).getClazzId())) {
                            has = true;
                            break;
                        }
                    }

                    if (!has) {
                        Clazz tempClazz = new Clazz();
                        tempClazz.setClazzId(tempStudent.getClazzId());
                        tempClazz.setClazzName(tempStudent.getClazzName());
                        // At i == 0 the list is empty, so a row is always created and the first
                        // row is always the expanded one.
                        if (i == 0) {
                            tempClazz.setExpand(true);
                        } else {
                            tempClazz.setExpand(false);
                        }
                        tempClazz.setStudentsList(new ArrayList<Student>());
                        classList.add(tempClazz);
                    }
                }

            } else if (key.equals("classes")) {

                for (int i = 0; i < data.get(key).size(); i++) {

                    Clazz clazz = new Clazz();
                    Clazz tempClass = (Clazz) data.get(key).get(i);
                    clazz.setClazzId(tempClass.getClazzId());
                    if (i == 0) {
                        clazz.setExpand(true);
                    } else {
                        clazz.setExpand(false);
                    }
                    clazz.setGradeId(tempClass.getGradeName());
                    clazz.setGradeName(tempClass.getGradeName());
                    clazz.setStudentsList(new ArrayList<Student>());
                    // The display name joins the grade name and class name with no separator, so
                    // "Grade 1" and "Class 2" become "Grade 1Class 2".
                    clazz.setClazzName(tempClass.getGradeName() + tempClass.getClazzName());

                    classList.add(clazz);
                }

            } else if (key.equals("grades")) {

                for (int i = 0; i < data.get(key).size(); i++) {
                    Grade tempGrade = (Grade) data.get(key).get(i);

                    for (int j = 0; j < tempGrade.getClazzesList().size(); j++) {

                        Clazz clazz = new Clazz();
                        Clazz tempClass = tempGrade.getClazzesList().get(j);
                        clazz.setClazzId(tempClass.getClazzId());
                        // Only the first class of the first grade is expanded. If the first grade
                        // has no classes, every row stays collapsed.
                        if (i == 0 && j == 0) {
                            clazz.setExpand(true);
                        } else {
                            clazz.setExpand(false);
                        }
                        clazz.setGradeId(tempClass.getGradeName());
                        clazz.setGradeName(tempClass.getGradeName());
                        clazz.setStudentsList(new ArrayList<Student>());
                        // The grade part of the name comes from the enclosing Grade, not from the
                        // class's own field.
                        clazz.setClazzName(tempGrade.getGradeName() + tempClass.getClazzName());

                        classList.add(clazz);
                    }

                }

            }


        }

        return classList;
    }

    /**
     * 根据当前传入的 classID 从后台获取的所有 classList 中 获取 Clazz 对象
     *
     * @param data    Clazz/Student/Grade 的 ArrayList
     * @param classId 当前选中的班级信息
     * @return 当前选中的班级信息中对应的班级对象
     */
    public static Clazz getClass(HashMap<String, ArrayList<? extends MyClassTag>> data, String classId) {
        // The result is null only for a null or empty classId. If the id is not found, the method
        // returns this blank Clazz, so a caller cannot test for null to detect a miss.
        Clazz tempClass = new Clazz();

        if (classId != null && classId.length() > 0) {

            if (!data.keySet().iterator().hasNext()) {
                //集合没有元素
            } else {
                String key = data.keySet().iterator().next();

                // With student data, the result is a new Clazz holding only the id and name, taken
                // from the first student in that class.
                if (key.equals("students")) {

                    for (int i = 0; i < data.get(key).size(); i++) {
                        Student tempStudent = (Student) data.get(key).get(i);
                        if (classId.equals(tempStudent.getClazzId())) {
                            tempClass.setClazzId(tempStudent.getClazzId());
                            tempClass.setClazzName(tempStudent.getClazzName());
                            return tempClass;
                        }
                    }

                } else if (key.equals("classes")) {

                    for (int i = 0; i < data.get(key).size(); i++) {

                        Clazz clazz = (Clazz) data.get(key).get(i);
                        if (classId.equals(clazz.getClazzId())) {
                            // The classes and grades branches return the stored object itself, so
                            // changes a caller makes to it also show up in mData.
                            tempClass = (Clazz) data.get(key).get(i);
                            return tempClass;
                        }
                    }

                } else if (key.equals("grades")) {

                    for (int i = 0; i < data.get(key).size(); i++) {
                        Grade tempGrade = (Grade) data.get(key).get(i);

                        for (int j = 0; j < tempGrade.getClazzesList().size(); j++) {

                            Clazz clazz = tempGrade.getClazzesList().get(j);
                            if (classId.equals(clazz.getClazzId())) {
                                tempClass = tempGrade.getClazzesList().get(j);
                                return tempClass;
                            }

                        }

                    }

                }
            }
        } else {
            tempClass = null;
        }
        return tempClass;
    }


    /**
     * Unlike requestStudentInfo, no classId is sent. Students from every class in the reply are
     * flattened into one list and stored under "students".
     */
    public static void requestStudentsByPatriarch(final Activity activity) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", AppContext.getCurrentUser().getUserID());

        final String url = "/service/QueryStudentGrid";

        HttpUtil.getInstance().PostData(activity,
                null, params, url, new ResponseCallBack() {
                    public void callBack(String res) {
                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            JSONArray classArray = jsonObj.getJSONArray("classes");

                            ArrayList<Student> studentsList = new ArrayList<>();
                            for (int i = 0; i < classArray.length(); i++) {

                                JSONObject jsobj = classArray.getJSONObject(i);
                                // Missing class fields fall back to "000" and "name", and those
                                // values are copied onto every student in the class.
                                final String classesId = AppContext.getvalue(jsobj, "classesId", "000");
                                final String classesName = AppContext.getvalue(jsobj, "classesName", "name");

                                JSONArray studentArray = jsobj.getJSONArray("list");
                                for (int j = 0; j < studentArray.length(); j++) {

                                    JSONObject jss = studentArray.getJSONObject(j);

                                    String studentId = AppContext.getvalue(jss, "studentId", "0");
                                    String studentNo = AppContext.getvalue(jss, "studentNo", "0");
                                    String father = AppContext.getvalue(jss, "father", "无");
                                    String mother = AppContext.getvalue(jss, "mother", "无");
                                    String studentName = AppContext.getvalue(jss, "studentName", "无");
                                    String age = AppContext.getvalue(jss, "age", "0");
                                    String photo = AppContext.getvalue(jss, "photo", "无");
                                    String duty = AppContext.getvalue(jss, "duty", "学生");
                                    String motto = AppContext.getvalue(jss, "motto", "无");
                                    String address = AppContext.getvalue(jss, "address", "无");
                                    String mobile = AppContext.getvalue(jss, "mobile", null);
                                    String birthday = AppContext.getvalue(jss, "birthday", "0");

                                    // Integer.parseInt throws NumberFormatException for an age
                                    // that is not a number, such as an empty string, and the
                                    // JSONException handler below does not catch it.
                                    Student student = new Student(studentId, studentNo, studentName,
                                            Integer.parseInt(age), birthday, classesId, classesName, false, father, mother,
                                            motto, address, duty, mobile, photo, new ArrayList<InOutRecord>());

                                    student.setBarcode(AppContext.getvalue(jss, "barcode", ""));
                                    // i is the class index, so every student in the first class is
                                    // marked selected, not just the first student. getFirstStudent
                                    // later narrows the selection to one.
                                    if (i == 0) {
                                        student.setSelected(true);
                                    }
                                    studentsList.add(student);
                                }

                            }
                            // The map is replaced only after the whole reply parses, and
                            // "students" sends readers into their flat-student branches.
                            AppContext.mData.clear();
                            AppContext.mData.put("students", studentsList);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获得第一个班
     *
     * @param data
     * @return
     */
    public static Clazz getFirstClazz(HashMap<String, ArrayList<? extends MyClassTag>> data) {

        // The result stays null when the map is empty, when its list is empty, or when the first
        // grade has no classes.
        Clazz clazz = null;
        if (!data.keySet().iterator().hasNext()) {
            //集合没有元素
        } else {
            String key = data.keySet().iterator().next();

            if (key.equals("students")) {

                if (data.get(key).size() > 0) {
                    Student tempStudent = (Student) data.get(key).get(0);
                    // With student data, a new collapsed Clazz is built from the first student's
                    // class id and name.
                    clazz = new Clazz();
                    clazz.setClazzId(tempStudent.getClazzId());
                    clazz.setClazzName(tempStudent.getClazzName());
                    clazz.setExpand(false);
                }

            } else if (key.equals("classes")) {

                if (data.get(key).size() > 0) {
                    // With class data, the stored first Clazz is returned itself, with no copy
                    // made.
                    clazz = (Clazz) data.get(key).get(0);
                }

            } else if (key.equals("grades")) {

                if (data.get(key).size() > 0) {
                    if (((Grade) data.get(key).get(0)).getClazzesList().size() > 0) {
                        // The stored first class of the first grade is returned, and its grade
                        // name and id are overwritten from the Grade. That change persists in
                        // mData.
                        clazz = ((Grade) data.get(key).get(0)).getClazzesList().get(0);
                        clazz.setGradeName(((Grade) data.get(key).get(0)).getGradeName());
                        clazz.setGradeId(((Grade) data.get(key).get(0)).getGradeId());
                    }
                }

            }
        }

        return clazz;
    }

    /**
     * 获得第一个学生
     *
     * @param data
     * @return
     */
    public static Student getFirstStudent(HashMap<String, ArrayList<? extends MyClassTag>> data) {

        // Besides finding the first student, the method resets flags across the whole data set.
        // Only the first group is left expanded and at most one student is left selected; the
        // result is null when no student exists.
        Student student = null;

        if (!data.keySet().iterator().hasNext()) {
            //集合没有元素
        } else {

            String key = data.keySet().iterator().next();

            // An empty list skips every branch and returns null. This check also keeps the get(0)
            // calls below from throwing.
            if (data.get(key).size() != 0) {

                if (key.equals("students")) {
                    for (int i = 0; i < data.get(key).size(); i++) {
                        if (i == 0) {
                            ((Student) data.get(key).get(i)).setSelected(true);
                        } else {
                            ((Student) data.get(key).get(i)).setSelected(false);
                        }
                    }
                    student = (Student) data.get(key).get(0);

                } else if (key.equals("classes")) {
                    for (int i = 0; i < data.get(key).size(); i++) {
                        if (i == 0) {
                            ((Clazz) data.get(key).get(i)).setExpand(true);
                        } else {
                            ((Clazz) data.get(key).get(i)).setExpand(false);
                        }
                        for (int j = 0; j < ((Clazz) data.get(key).get(i)).getStudentsList().size(); j++) {
                            if (i == 0 && j == 0) {
                                ((Clazz) data.get(key).get(i)).getStudentsList().get(j).setSelected(true);
                            } else {
                                ((Clazz) data.get(key).get(i)).getStudentsList().get(j).setSelected(false);
                            }
                        }
                    }
                    // The first class may have no students yet, for example while its student
                    // request is still pending, in which case the result stays null.
                    if (((Clazz) data.get(key).get(0)).getStudentsList().size() != 0) {
                        student = ((Clazz) data.get(key).get(0)).getStudentsList().get(0);
                    }
                } else if (key.equals("grades")) {

                    for (int i = 0; i < data.get(key).size(); i++) {
                        if (i == 0) {
                            ((Grade) data.get(key).get(i)).setExpand(true);
                        } else {
                            ((Grade) data.get(key).get(i)).setExpand(false);
                        }
                        // In grade data, the first class of the first grade is expanded, all other
                        // classes are collapsed, and only its first student stays selected.
                        for (int j = 0; j < ((Grade) data.get(key).get(i)).getClazzesList().size(); j++) {

                            if (i == 0 && j == 0) {
                                ((Grade) data.get(key).get(i)).getClazzesList().get(j).setExpand(true);
                            } else {
                                ((Grade) data.get(key).get(i)).getClazzesList().get(j).setExpand(false);
                            }

                            for (int k = 0; k < ((Grade) data.get(key).get(i)).getClazzesList().get(j).getStudentsList().size(); k++) {
                                if (i == 0 && j == 0 && k == 0) {
                                    ((Grade) data.get(key).get(i)).getClazzesList().get(j).getStudentsList().get(k).setSelected(true);
                                } else {
                                    ((Grade) data.get(key).get(i)).getClazzesList().get(j).getStudentsList().get(k).setSelected(false);
                                }
                            }


                        }
                    }
                    // Both size checks guard the get(0) calls. A first grade with no classes, or a
                    // first class with no students, returns null.
                    if (((Grade) data.get(key).get(0)).getClazzesList().size() != 0) {
                        if (((Grade) data.get(key).get(0)).getClazzesList().get(0).getStudentsList().size() != 0) {
                            student = ((Grade) data.get(key).get(0)).getClazzesList().get(0).getStudentsList().get(0);
                        }
                    }

                }
            }
        }

        return student;
    }

    /**
     * Finds the first student whose id equals stuId and marks it selected, without clearing any
     * other selection; returns null when none matches. stuId must not be null once any student is
     * compared.
     */
    public static Student getStudent(HashMap<String, ArrayList<? extends MyClassTag>> data, String stuId) {

        Student student = null;

        if (!data.keySet().iterator().hasNext()) {
            //集合没有元素
        } else {

            String key = data.keySet().iterator().next();
            // The search follows list order and stops at the first match, so with duplicate ids
            // only the earliest student is returned and selected.
            if (key.equals("students")) {

                for (int i = 0; i < data.get(key).size(); i++) {
                    if (stuId.equals(((Student) data.get(key).get(i)).getStudentId())) {
                        ((Student) data.get(key).get(i)).setSelected(true);
                        student = (Student) data.get(key).get(i);
                        return student;
                    }
                }
            } else if (key.equals("classes")) {

                for (int i = 0; i < data.get(key).size(); i++) {

                    for (int j = 0; j < ((Clazz) data.get(key).get(i)).getStudentsList().size(); j++) {

                        if (stuId.equals(((Clazz) data.get(key).get(i)).getStudentsList().get(j).getStudentId())) {
                            ((Clazz) data.get(key).get(i)).getStudentsList().get(j).setSelected(true);
                            student = ((Clazz) data.get(key).get(i)).getStudentsList().get(j);
                            return student;
                        }
                    }
                }

            } else if (key.equals("grades")) {

                // The grade branch searches grade by grade, then class by class, and returns as
                // soon as it finds a match.
                for (int i = 0; i < data.get(key).size(); i++) {
                    Grade grade = (Grade) data.get(key).get(i);
                    for (int j = 0; j < grade.getClazzesList().size(); j++) {

                        Clazz clazz = grade.getClazzesList().get(j);
                        for (int k = 0; k < clazz.getStudentsList().size(); k++) {

                            if (stuId.equals(clazz.getStudentsList().get(k).getStudentId())) {
                                clazz.getStudentsList().get(k).setSelected(true);
                                student = clazz.getStudentsList().get(k);
                                return student;
                            }
                        }
                    }
                }
            }
        }
        return student;
    }

    /**
     * 根据 clazzBean 中的班级信息,获取该班级的学生列表信息
     * 根据用户类型的不同,分别获取不同的学生列表
     *
     * @param activity
     * @param clazzBean
     */
    public static void requestStudentInfo(final Activity activity, final Clazz clazzBean) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", AppContext.getCurrentUser().getUserID());

        // For user types 3 and 2, the query also sends clazzBean's class id. Other types send only
        // userId, and whatever classes the reply lists are all flattened into clazzBean.
        if (AppContext.getCurrentUser().getUserType() == 3
                || AppContext.getCurrentUser().getUserType() == 2) {
            // 用户类型为 3 或 2 时按班级查询
            params.put("classId", clazzBean.getClazzId());
        }

        final String url = "/service/QueryStudentGrid";
        HttpUtil.getInstance().PostData(activity, null, params, url, new ResponseCallBack() {
            public void callBack(String res) {
                // The raw reply is logged before parsing, including a reply that later fails to
                // parse.
                MyLog.i("peach========学生信息：" + res);
                try {
                    JSONObject jsonObj = new JSONObject(res);
                    JSONArray classArray = jsonObj.getJSONArray("classes");

                    ArrayList<Student> studentsList = new ArrayList<>();
                    for (int i = 0; i < classArray.length(); i++) {

                        JSONObject jsobj = classArray.getJSONObject(i);
                        // Each student takes its class id and name from the reply's class entry,
                        // not from clazzBean.
                        final String classesId = AppContext.getvalue(jsobj, "classesId", "000");
                        final String classesName = AppContext.getvalue(jsobj, "classesName", "name");

                        JSONArray studentArray = jsobj.getJSONArray("list");

                        for (int j = 0; j < studentArray.length(); j++) {

                            JSONObject jss = studentArray.getJSONObject(j);

                            String studentId = AppContext.getvalue(jss, "studentId", "0");
                            String studentNo = AppContext.getvalue(jss, "studentNo", "0");
                            String father = AppContext.getvalue(jss, "father", "无");
                            String mother = AppContext.getvalue(jss, "mother", "无");
                            String studentName = AppContext.getvalue(jss, "studentName", "无");
                            String age = AppContext.getvalue(jss, "age", "0");
                            String photo = AppContext.getvalue(jss, "photo", "无");
                            String duty = AppContext.getvalue(jss, "duty", "无");
                            String motto = AppContext.getvalue(jss, "motto", "无");
                            String address = AppContext.getvalue(jss, "address", "无");
                            String mobile = AppContext.getvalue(jss, "mobile", null);
                            String birthday = AppContext.getvalue(jss, "birthday", "无");

                            // As in requestStudentsByPatriarch, a non-numeric age throws
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            Student student = new Student(studentId, studentNo, studentName,
                                    Integer.parseInt(age), birthday, classesId, classesName, false, father, mother,
                                    motto, address, duty, mobile, photo, new ArrayList<InOutRecord>());
                            // The grade name comes from clazzBean, so every student gets that
                            // class's grade name even if the reply lists several classes.
                            student.setGradeName(clazzBean.getGradeName());
                            studentsList.add(student);
                        }

                    }
                    // The new list is set on the caller's Clazz object, and only after the whole
                    // reply parses. When that object is the one stored in mData, the students
                    // become visible to the reader methods from then on.
                    clazzBean.setStudentsList(studentsList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
