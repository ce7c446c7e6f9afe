/*
 * Runs the app's main screen: a five-page pager (school, class, grow, shop, me) switched by a
 * bottom bar, plus a frame where other fragments are pushed through the static toFragment and
 * tracked as a stack in AppContext's fragmentlist. Page 3 is never shown in place; selecting it
 * opens ShopActivity, and on return the pager goes back to the page the user came from. On
 * creation it sends requests chosen by user type, requests teacher data and checks the server for
 * a newer APK. The back key pops the fragment stack, or exits on a second press within two
 * seconds. Static views and the fragment manager are shared with toFragment, so they are usable
 * only after onCreate has run.
 */
package com.zenretix.likeStudy.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.MyActivityManager;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.ChildEntity;
import com.zenretix.likeStudy.bean.ParentEntity;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.dialog.DialogHelper;
import com.zenretix.likeStudy.dialog.SimpleDialog;
import com.zenretix.likeStudy.dialog.SlidingDialog;
import com.zenretix.likeStudy.fragment.ClassFragment;
import com.zenretix.likeStudy.fragment.GrowFragment;
import com.zenretix.likeStudy.fragment.MeFragment;
import com.zenretix.likeStudy.fragment.SchoolFragment;
import com.zenretix.likeStudy.fragment.ShopFragment;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.RequestUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.Utils;
import com.zenretix.likeStudy.view.MyNewViewPager;
import com.zenretix.likeStudy.view.SlidingView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	private MeFragment meFragment;
	private  SchoolFragment schoolFragment;
	private  ClassFragment classFragment;
	private  ShopFragment shopFragment;
	public static ArrayList<Student> inOutList;
	/**
	 * Order fixes the page indices 0 to 4 used by onClick and updateUI, and must match the order
	 * of the bottom bar's children in lin_all.
	 */
	private static ArrayList<Fragment> fragmentList;
	/**
	 * Static so that the static toFragment can reach these; all are assigned in onCreate.
	 */
	private  static FragmentManager manager;
	private static MyNewViewPager myNewViewPager;
	private static LinearLayout lin_all,lin_page;
	private TextView title;
	private ImageView right;
	private View view;
	private static GrowFragment growFragment;
	private static FrameLayout frameLayout;
	public static Student currentStudent;
	public static String clickItemDate;
	/**
	 * Index of the previously selected page; handed to ShopActivity so the pager can return there.
	 */
	private int lastPage;
	protected static final int TO_SHOP = 1;
	/**
	 * Created with the activity on the main thread, so messages from the download thread are
	 * handled on the UI thread: 273 follows a finished download and 275 a failed one, and both
	 * close the progress dialog.
	 */
	private Handler myhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				DialogHelper.dismissProgressDialog();
				Toast.makeText(MainActivity.this, getString(R.string.app_loadend_update), Toast.LENGTH_SHORT).show();
				break;
			case 275:
				DialogHelper.dismissProgressDialog();
				Toast.makeText(MainActivity.this, getString(R.string.app_load_fail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		findViewById(R.id.lin_school).setOnClickListener(this);
		findViewById(R.id.lin_calzz).setOnClickListener(this);
		findViewById(R.id.lin_grow).setOnClickListener(this);
		findViewById(R.id.lin_find).setOnClickListener(this);
		findViewById(R.id.lin_me).setOnClickListener(this);
		lin_all = (LinearLayout) findViewById(R.id.lin_all);
		view = findViewById(R.id.in_title);
		myNewViewPager = (MyNewViewPager) findViewById(R.id.mynewviewpager);
		lin_page = (LinearLayout) findViewById(R.id.lin_page);
		title = (TextView) findViewById(R.id.tx_title);
		// Matches page 0, which the pager shows first.
		title.setText("学校");
		right = (ImageView) findViewById(R.id.img_right);
		frameLayout = (FrameLayout) findViewById(R.id.fragment);
		manager = getSupportFragmentManager();
		manager.openTransaction();
		meFragment = new MeFragment();
		schoolFragment = new SchoolFragment();
		growFragment = new GrowFragment();
		classFragment = new ClassFragment();
		shopFragment = new ShopFragment();
		inOutList = new ArrayList<Student>();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(schoolFragment);
		fragmentList.add(classFragment);
		fragmentList.add(growFragment);
		fragmentList.add(shopFragment);
		fragmentList.add(meFragment);
		MyPageAdapter myPageAdapter  = new MyPageAdapter(manager);
		myNewViewPager.setAdapter(myPageAdapter);
		myNewViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// lastPage still holds the old position here; it is overwritten with 3 below, so
				// onActivityResult relies on the extra returned by ShopActivity.
				if(position==3) {
					Intent intent = new Intent(MainActivity.this,ShopActivity.class);
					intent.putExtra("lastPage", lastPage);
					startActivityForResult(intent, TO_SHOP);
				}else {
					updateUI(position);
				}
				lastPage=position;
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Type 2 requests all info, 3 class info and 4 the parent's students; other types send
		// none of these.
		int userType=AppContext.getCurrentUser().getUserType();
		switch (userType) {
			case 2:
				RequestUtil.requestAllInfo(this);
				break;
			case 3:
				RequestUtil.requestClassInfo(this);
				break;
			case 4:
				RequestUtil.requestStudentsByPatriarch(this);
				break;
			default:
				break;
		}
		RequestUtil.requestTeacher(this);
		ArrayList<ParentEntity>lists=new ArrayList<ParentEntity>();
		for (int j = 0; j < 3; j++) {
			ParentEntity parentEntity=new ParentEntity();
			parentEntity.setGradeName(j+"年级");
			parentEntity.setId(j);
			parentEntity.setOpen(false);
			ArrayList<ChildEntity> childs=new ArrayList<ChildEntity>();
			for (int i = 0; i <4; i++) {
				ChildEntity childEntity=new ChildEntity();
				childEntity.setClassid(i);
				childEntity.setClassname(i+"班级");
				ArrayList<String> name=new ArrayList<String>();
				for (int j2 = 0; j2 < 5; j2++) {
					name.add(j2+"号学生");
				}
				childEntity.setChildNames(name);
				childs.add(childEntity);
			}
			parentEntity.setChilds(childs);
			lists.add(parentEntity);
		}
		// The activity is registered with MyActivityManager so that onDestroy's finishAllActivity
		// also covers the other registered activities.
		checkUpdate();
		MyActivityManager.getInstance().pushOneActivity(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
			case TO_SHOP:
				if(data!=null) {
					// Falls back to page 2 when ShopActivity returns no "lastPage" extra; without
					// any data, the lastPage set in onPageSelected is used.
					lastPage=data.getIntExtra("lastPage", 2);
				}
				myNewViewPager.setCurrentItem(lastPage);
				// Called directly because ViewPager fires onPageSelected only when the item
				// actually changes.
				updateUI(lastPage);
				break;
			default:
				break;
			}
		}
	}
	/**
	* 获取更新
	*/
	public void checkUpdate() {
		// Posts systemType 2 to /service/Version. When code is 1, the server version is compared
		// with the installed versionCode; if it is newer, the download URL is stored in
		// LoginActivity.appLoadUrl and a dialog is shown. Confirming downloads update.apk on a
		// background thread, then installs it.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("systemType", "2");
		HttpUtil.getInstance().PostData(this, map, "/service/Version", new ResponseCallBack() {
			@Override
			public void callBack(String response) {
				try {
				JSONObject json = new JSONObject(response);
				if(json.getInt("code")==1){
					JSONObject version=json.getJSONObject("version");
					int versionCode = 0;
					try {
						// A missing or non-numeric version becomes 0, which does not exceed a
						// positive installed versionCode, so no update is offered.
						versionCode =Integer.parseInt(AppContext.getvalue(version,"version","0"));
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					String updates = AppContext.getvalue(version,"updates","");
					String IsUpdate = AppContext.getvalue(version,"IsUpdate","0");
					PackageManager manager = MainActivity.this.getPackageManager();  
					PackageInfo info;
					try {
						info = manager.getPackageInfo(MainActivity.this.getPackageName(), 0);
						// Example: server "12" against installed 11 shows the dialog; "11" against
						// 11 clears appLoadUrl instead.
						if(versionCode>info.versionCode){
							LoginActivity.appLoadUrl = AppContext.getvalue(version,"url","");
							// An IsUpdate of 0 shows a dialog with confirm and cancel; any other
							// number shows one with confirm only.
							if(Integer.parseInt(IsUpdate)==0){
								SimpleDialog exitDlg = DialogHelper.showSimpleDialog(MainActivity.this, updates,getString(R.string.confirm), getString(R.string.cancel), view);
								exitDlg.setOnLeftBtnClickListener(new SimpleDialog.OnLeftBtnClickListener() {
									public void onLeftBtnClick() {
										DialogHelper.showProgressDialog(MainActivity.this, getString(R.string.action_settings_down_update));
										new Thread(){
											public void run() {
												try {
													File file = HttpUtil.getFileFromServer(MainActivity.this, LoginActivity.appLoadUrl, "update.apk");
													// Sent before installApk so the progress dialog
													// closes before the install prompt appears.
													myhandler.sendEmptyMessage(273);
													Utils.installApk(MainActivity.this,file);
												} catch (Exception e) {
													myhandler.sendEmptyMessage(275);
													e.printStackTrace();
												} 
											}
										}.start();
									}
								});
							}else{
								SimpleDialog exitDlg = new SimpleDialog(MainActivity.this,updates, getString(R.string.confirm));
								exitDlg.show(view);
								exitDlg.setOnLeftBtnClickListener(new SimpleDialog.OnLeftBtnClickListener() {
									public void onLeftBtnClick() {
										DialogHelper.showProgressDialog(MainActivity.this, getString(R.string.action_settings_down_update));
										new Thread(){
											public void run() {
												try {
													File file = HttpUtil.getFileFromServer(MainActivity.this,LoginActivity.appLoadUrl,"update.apk");
													myhandler.sendEmptyMessage(273);
													Utils.installApk(MainActivity.this,file);
												} catch (Exception e) {
													myhandler.sendEmptyMessage(275);
													e.printStackTrace();
												} 
											}
										}.start();
									}
								});
							}
						}else{
							// Cleared so that no stale URL from an earlier check remains.
							LoginActivity.appLoadUrl="";
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void onClick(View v) {
		// Clearing the stack and showing the pager again means a tab press always leaves any
		// pushed fragment.
		AppContext.getInstance().fragmentlist.clear();
		lin_page.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.lin_school:
			SlidingView.right=true;
			SlidingView.left=true;
			myNewViewPager.setCurrentItem(0);
			updateUI(0);
			break;
		case R.id.lin_calzz:
			SlidingView.right=true;
			SlidingView.left=true;
			myNewViewPager.setCurrentItem(1);
			updateUI(1);
			break;
		case R.id.lin_grow:
			// Only the grow tab turns SlidingView.right off; the other tabs set both flags to
			// true.
			SlidingView.right=false;
			SlidingView.left=true;
			myNewViewPager.setCurrentItem(2);
			updateUI(2);
			break;
		// Opens ShopActivity without asking for a result and leaves the pager page unchanged.
		case R.id.lin_find:
			SlidingView.right=true;
			SlidingView.left=true;
			Intent intent = new Intent(MainActivity.this,ShopActivity.class);
			startActivity(intent);
			break;
		case R.id.lin_me:
			SlidingView.right=true;
			myNewViewPager.setCurrentItem(4);
			SlidingView.left=true;
			updateUI(4);
			break;
		default:
			break;
		}
	}
	/**
	 * Resets the title bar to visible with the right icon hidden, sets the title for page i, and
	 * then marks bottom-bar item i. Page 3 hides the title bar.
	 */
	private void updateUI(int i) {
		view.setVisibility(View.VISIBLE);
		right.setVisibility(View.GONE);
		switch (i) {
		case 0:
			title.setText("学校");
			break;
		case 1:
			title.setText("班级");
			break;
		case 2:
			title.setText("成长");
			right.setVisibility(View.VISIBLE);
			right.setImageResource(R.drawable.more);
			// A new listener replaces the previous one each time page 2 is shown. Picking a
			// student in the sliding menu sends message 200, carrying the Student, to
			// GrowFragment's handler.
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final SlidingDialog slidingDialog=DialogHelper.showSlidingMenu(MainActivity.this, myNewViewPager.getHeight(), findViewById(R.id.rel_right));
					slidingDialog.setOnStudentClickListener(new SlidingDialog.OnStudentClickListener() {
						@Override
						public void onStudentClick(Student student) {
							Message message = new Message();
							message.obj = student;
							message.what = 200;
							growFragment.handle.sendMessage(message);
						}
					});
				}
			});
			break;
		case 3:
			title.setText("商城");
			view.setVisibility(View.GONE);
			break;
		case 4:
			title.setText("个人中心");
			break;
		default:
			break;
		}
		// Each child of lin_all must be a LinearLayout with a CheckBox at index 0 and a TextView
		// at index 1. For i = 2, the third item is checked and turns red, and the rest use
		// main_color.
		for (int j = 0; j < lin_all.getChildCount(); j++) {
			LinearLayout linearLayout = (LinearLayout) lin_all.getChildAt(j);
			CheckBox checkBox = (CheckBox) linearLayout.getChildAt(0);
			TextView textView = (TextView) linearLayout.getChildAt(1);
			if (i == j) {
				checkBox.setChecked(true);
				textView.setTextColor(getResources().getColor(R.color.red));
			}else {
				checkBox.setChecked(false);
				textView.setTextColor(getResources().getColor(R.color.main_color));
			}
		}
	}
	/**
	 * When the stack is empty, a null fragment or one whose tag matches a pager fragment returns
	 * to the pager and sends 100 to GrowFragment. Otherwise the fragment replaces the frame's
	 * content, the frame is shown over the pager and the fragment is pushed. When the stack is not
	 * empty, the replace and push always happen. The left and right flags are copied into
	 * SlidingView.
	 */
	public static void toFragment(Fragment fragment,boolean left,boolean right) {
		if(AppContext.getInstance().fragmentlist.size()==0) {
			int has = -1;
			for (int i = 0; fragment != null && i < fragmentList.size(); i++) {
				// Fragments with a null tag never match, so they are always pushed into the frame.
				if(fragment.getTag()!=null&&fragment.getTag().equals(fragmentList.get(i).getTag())){
					has = i; //确保fragmentList中的fragment 每个Fragment的之间tag都不同
					break;
				}
			}
			if (fragment != null&& has == -1) {
				FragmentTransaction transaction = manager.beginTransaction();
				SlidingView.left=left;
				SlidingView.right=right;
				transaction.replace(R.id.fragment, fragment);
				transaction.commit();
				frameLayout.setVisibility(View.VISIBLE);
				lin_page.setVisibility(View.GONE);
				AppContext.getInstance().addFragment(fragment);
			}else {
				growFragment.handle.sendEmptyMessage(100);
				lin_page.setVisibility(View.VISIBLE);
				frameLayout.setVisibility(View.GONE);
			}
		}else {
			FragmentTransaction transaction = manager.beginTransaction();
			SlidingView.left=left;
			SlidingView.right=right;
			transaction.replace(R.id.fragment, fragment);
			transaction.commit();
			frameLayout.setVisibility(View.VISIBLE);
			lin_page.setVisibility(View.GONE);
			AppContext.getInstance().addFragment(fragment);
		}
		// The bottom bar stays visible only for the five pager fragment types.
		if(fragment instanceof SchoolFragment||fragment instanceof ClassFragment
				||fragment instanceof GrowFragment||fragment instanceof ShopFragment
				||fragment instanceof MeFragment) {
			lin_all.setVisibility(View.VISIBLE);
		}else {
			lin_all.setVisibility(View.GONE);
		}
		// A null fragment fails every instanceof test above, so the bar is shown again here.
		if(fragment==null) {
			lin_all.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * getItem hands back the existing instances from fragmentList rather than creating new ones.
	 */
	public class MyPageAdapter extends FragmentPagerAdapter {
		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}
		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always toasts.
	 */
	long time=0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(AppContext.getInstance().fragmentlist.size()>0) {
				// Pops the top fragment off the stack.
				AppContext.getInstance().fragmentlist.remove(AppContext.getInstance().fragmentlist.size()-1);
				if(AppContext.getInstance().fragmentlist.size()==0) {
					lin_page.setVisibility(View.VISIBLE);
					frameLayout.setVisibility(View.GONE);
					growFragment.handle.sendEmptyMessage(100);
					lin_all.setVisibility(View.VISIBLE);
				}else {
					// toFragment pushes the fragment again because the stack is not empty, so the
					// next line drops that duplicate. Example: [A, B] becomes [A] after the pop,
					// [A, A] after toFragment and [A] after the second removal.
					toFragment(AppContext.getInstance().fragmentlist.get(AppContext.getInstance().fragmentlist.size()-1), SlidingView.left, SlidingView.right);
					AppContext.getInstance().fragmentlist.remove(AppContext.getInstance().fragmentlist.size()-1);
				}
			}else {
				// Two presses less than 2000 ms apart finish the activity; otherwise the press
				// time is stored and a toast is shown.
				if(System.currentTimeMillis()-time<2000) {
					this.finish();
				}else {
					Toast.makeText(MainActivity.this, "再点一次退出", Toast.LENGTH_SHORT).show();
					time=System.currentTimeMillis();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Clears the shared AppContext data, finishes every activity registered with
		// MyActivityManager and empties the fragment stack before the activity is destroyed.
		AppContext.mData.clear();
		MyActivityManager.getInstance().finishAllActivity();
		AppContext.getInstance().fragmentlist.clear();
		super.onDestroy();
	}
}
