/*
 * Shows the written comment and overall grade for one student, picked from a student list built by
 * MyExListView over AppContext.mData. Picking a student stores its id in GrowFragment.studentId,
 * updates the header and calls getData, which fills both text views from the first entry the
 * server returns. On open, a selection already stored in GrowFragment is loaded straight away.
 * User type 3 also gets an edit button that starts EditCommentActivity, and any result from it
 * reloads the comment for the stored student.
 */
package com.zenretix.likeStudy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.EditCommentActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyExListView;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.view.RoundImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>Title : CommentFragment</strong>.<br>
 * <strong>Description : 评价Fragment</strong>.<br>
 */
public class CommentFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned after the list listener is registered; the listener reads them only on a later tap,
     * by which time they are set.
     */
    private TextView name, commemt, finalComment;
    private RoundImageView student;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.comment_fragment, null);
        TextView title = (TextView) view.findViewById(R.id.tx_title);
        // Only user type 3 sees and can tap the edit button.
        if (AppContext.getCurrentUser().getUserType() == 3) {
            ImageView right = (ImageView) view.findViewById(R.id.img_right);
            right.setVisibility(View.VISIBLE);
            right.setBackgroundResource(R.drawable.headmaster_edit);
            view.findViewById(R.id.rel_right).setOnClickListener(this);
        }
        ListView listView = (ListView) view.findViewById(R.id.list_studentlist);
        MyExListView mylistView = new MyExListView(AppContext.mData, listView, getActivity());
        mylistView.setStudentOnClickListener(new MyExListView.MyStudentOnClickListener() {

            @Override
            public void OnStudentOnClick(Student s) {
                if (s != null) {
                    // Only the id is written back; the name and photo shown on reopen come from
                    // GrowFragment.studentName and studentPhoto.
                    GrowFragment.studentId = s.getStudentId();
                    if (s.getStudentName() != null) name.setText(s.getStudentName());
                    // An empty photo value or the literal text "null" counts as no photo, so the
                    // default icon is shown.
                    if (s.getPhoto() != null && s.getPhoto().length() > 0 && !s.getPhoto().equals("null")) {
                        MyImageLoader.setImage(s.getPhoto(), student, R.drawable.user_icon);
                    } else {
                        student.setImageResource(R.drawable.user_icon);
                    }
                    getData(s.getStudentId());
                }
            }
        });
        title.setText(getResources().getString(R.string.name_comment));
        ImageView back = (ImageView) view.findViewById(R.id.img_back);
        back.setVisibility(View.VISIBLE);
        view.findViewById(R.id.rel_back).setOnClickListener(this);
        student = (RoundImageView) view.findViewById(R.id.rimg_student);
        commemt = (TextView) view.findViewById(R.id.tx_comment);
        finalComment = (TextView) view.findViewById(R.id.tx_final_comment);
        name = (TextView) view.findViewById(R.id.tx_name);

        if (GrowFragment.studentId != null) {
            name.setText(GrowFragment.studentName);
            MyImageLoader.setImage(GrowFragment.studentPhoto, student);
            getData(GrowFragment.studentId);
        }


        return view;
    }


    /**
     * Posts userId and studentId and expects an object holding a "comment" array. Only element 0
     * is shown, read through AppContext.getvalue with 无 as the default argument. An empty array
     * shows 无 for both fields, and a JSONException leaves the text unchanged.
     */
    private void getData(String studentId) {


        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", AppContext.getCurrentUser().getUserID());
        map.put("studentId", studentId);
        HttpUtil.getInstance().PostData(getActivity(), getString(R.string.waitting), map, "/service/QueryCommentGrid", new ResponseCallBack() {
            @Override
            public void callBack(String data) {
                try {
                    JSONArray comment = new JSONObject(data).getJSONArray("comment");
                    if (comment.length() > 0) {
                        commemt.setText(AppContext.getvalue(comment.getJSONObject(0), "commnet", "无"));
                        finalComment.setText("总评：" + AppContext.getvalue(comment.getJSONObject(0), "grade", "无"));
                    } else {
                        commemt.setText("无");
                        finalComment.setText("总评：无");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Request and result codes are not checked, so any return, including a cancel, reloads the
     * current student.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getData(GrowFragment.studentId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                // AppContext.getInstance().fragmentback(this) supplies the fragment to go back to.
                MainActivity.toFragment(AppContext.getInstance().fragmentback(this), true, false);
                break;
            case R.id.rel_right:
                Intent intent = new Intent(getActivity(), EditCommentActivity.class);
                // Uses request code 100, which onActivityResult does not check.
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }
}
