/*
 * Lets a user compose a post with a title, description, body and one or more pictures, then upload
 * it as a multipart request. The integer "type" extra, default 1, picks the screen title, the
 * endpoint, and which id field goes with the upload; types 2 and 3 also read "id" and "name"
 * extras. Picture paths arrive through onActivityResult into a shared list that both the
 * horizontal list's adapter and the send handler read. Every close goes through the overridden
 * finish, which sets result code 100.
 */
package com.zenretix.likeStudy.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.adapter.MyHListAdapter;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;

public class EditPhotoActivity extends BaseActivity {

	/**
	 * Local file paths of the chosen pictures, in the order they were added; stays null until the
	 * first activity result creates it, and the send check treats null the same as empty.
	 */
	private ArrayList<String> list;
	private HorizontalListView hlistview;
	private MyHListAdapter adapter;
	private EditText title;
	private EditText body;
	private EditText description;
	private TextView clazz;
	/**
	 * Expected to be 1, 2 or 3; any other value shows the default title and passes the send checks
	 * but posts nothing.
	 */
	private Integer type;
	/**
	 * Class id for type 2 or student id for type 3, sent as "classesId" or "studentId"; type 1
	 * never reads it.
	 */
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_activity);
		type=getIntent().getIntExtra("type", 1);
		// This default covers type 1 and any unmatched type.
		String name=getString(R.string.name_school_trends);
		if (type==1) {
			name=getString(R.string.name_school_trends);
		} else if(type==2) {
			name=getString(R.string.contact_class_album);
		}else if (type==3) {
			name=getString(R.string.grow_person_photo);
		}
		setActivity(this, name, true, false);
		title=(EditText) findViewById(R.id.ed_title);
		body=(EditText) findViewById(R.id.ed_body);
		description=(EditText) findViewById(R.id.ed_description);
		description.setVisibility(View.VISIBLE);
		clazz=(TextView) findViewById(R.id.tx_class);
		if (type==2) {
			id=getIntent().getStringExtra("id");
			clazz.setText(getIntent().getStringExtra("name"));
		}else if (type==3) {
			id=getIntent().getStringExtra("id");
			clazz.setText(getIntent().getStringExtra("name"));
		}
		body.setHint(getResources().getString(R.string.photo_hint));
		
		hlistview=(HorizontalListView) findViewById(R.id.hlist_pictrue);
		findViewById(R.id.tx_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // Checks run in order and only the first empty field is reported. Empty means
				 // zero length after trimming, as the fields are sent, so text made only of
				 // spaces is refused here.
				 if (title.getText()==null||title.getText().toString().trim().length()<1) {
					Toast.makeText(EditPhotoActivity.this, getString(R.string.school_title), Toast.LENGTH_SHORT).show();
				}else if (description.getText()==null||description.getText().toString().trim().length()<1) {
					Toast.makeText(EditPhotoActivity.this, getString(R.string.school_description), Toast.LENGTH_SHORT).show();
				}else if (body.getText()==null||body.getText().toString().trim().length()<1) {
					Toast.makeText(EditPhotoActivity.this, getString(R.string.school_contant), Toast.LENGTH_SHORT).show();
				}else if (list==null||list.size()==0) {
					Toast.makeText(EditPhotoActivity.this, getString(R.string.school_pictrue), Toast.LENGTH_SHORT).show();
				}else{
					HashMap<String, String> params=new HashMap<String, String>();
					params.put("userId", AppContext.getCurrentUser().getUserID());
					params.put("title", title.getText().toString().trim());
					params.put("content", body.getText().toString().trim());
					params.put("description", description.getText().toString().trim());
					// The three uploads share these five fields; types 2 and 3 add one id field
					// below, and list supplies the files.
					params.put("contentType", "1");
					if (type==1) {
						HttpUtil.getInstance().PostMulti(EditPhotoActivity.this,list, params, "/service/AddSchoolActivities", new ResponseCallBack() {
							
							@Override
							public void callBack(String response) {
								Toast.makeText(EditPhotoActivity.this, getString(R.string.release_success), Toast.LENGTH_SHORT).show();
								// This runs only on success; finish goes through the override
								// below, which sets result 100.
								EditPhotoActivity.this.finish();
							}
						});
					}else if (type==2) {
						params.put("classesId", id);
						HttpUtil.getInstance().PostMulti(EditPhotoActivity.this,list, params, "/service/AddClassActive", new ResponseCallBack() {
							
							@Override
							public void callBack(String response) {
								Toast.makeText(EditPhotoActivity.this, getString(R.string.release_success), Toast.LENGTH_SHORT).show();
								EditPhotoActivity.this.finish();
							}
						});
					}else if (type==3) {
						params.put("studentId", id);
						HttpUtil.getInstance().PostMulti(EditPhotoActivity.this,list, params, "/service/AddStudentActivities", new ResponseCallBack() {
							
							@Override
							public void callBack(String response) {
								Toast.makeText(EditPhotoActivity.this, getString(R.string.release_success), Toast.LENGTH_SHORT).show();
								EditPhotoActivity.this.finish();
							}
						});
					}
				}
			}
		});
		// With no picture yet, the adapter gets a null list; after each result a new adapter
		// replaces this one.
		adapter=new MyHListAdapter(this, list);
		hlistview.setAdapter(adapter);
		
	}
	
	@Override
	public void finish() {
		// Result code 100 with no data is set whenever finish runs, whether or not a post was
		// sent, so the code alone does not show that a post succeeded.
		setResult(100, null);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is created before the result code check, so even a cancelled pick leaves an
		// empty list rather than null.
		if (list==null) {
			list=new ArrayList<String>();
		}
		if (resultCode==Activity.RESULT_OK) {
	    	switch (requestCode) {
			case 0:
				// Request 0 returns a content URI, and its MediaStore DATA column holds the file
				// path that gets uploaded.
				Uri selectedImage = data.getData();
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };
	            // managedQuery ties the cursor to the activity lifecycle, so it is not closed
	            // here.
	            Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
	            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            // No row, or an empty path column, adds no picture.
	            String picturePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
				if (picturePath != null && picturePath.length() > 0) list.add(picturePath);
				// A new adapter is built and bound rather than notifying the old one, which may
				// still hold the earlier null list.
				adapter=new MyHListAdapter(this, list);
				hlistview.setAdapter(adapter);
				break;
			case 1:
				// Request 1 carries no path in data; the path comes from the static
				// MyHListAdapter.path field and, unlike request 0, is added without an empty
				// check.
				list.add(MyHListAdapter.path);
				adapter=new MyHListAdapter(this, list);
				hlistview.setAdapter(adapter);
				break;
			default:
				break;
			
			}
		}
		 super.onActivityResult(requestCode, resultCode, data);
	}
}
