package com.calterio.voiceguide.brazworldcup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.android.common.logging.Log;
import com.baidu.push.update.PushUpdate;
import com.lenovo.anyshare.AnyShareManager;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.model.RequestModel;
import com.calterio.base.utils.ImageUtils;
import com.calterio.base.utils.MfwLog;
import com.calterio.base.utils.StringUtils;
import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.advertise.ADsModelItem;
import com.calterio.voiceguide.brazworldcup.advertise.ADsRequestModel;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;
import com.calterio.voiceguide.brazworldcup.data.request.model.UpdateRequestModel;
import com.calterio.voiceguide.brazworldcup.data.response.AppModelItem;
import com.calterio.voiceguide.brazworldcup.jump.UrlJump;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.brazworldcup.morepage.MoreActivity;
import com.calterio.voiceguide.brazworldcup.msgs.MsgRequestController;
import com.calterio.voiceguide.brazworldcup.ui.official.EnglishCatPanel;
import com.calterio.voiceguide.brazworldcup.ui.official.PortugalCatPanel;
import com.calterio.voiceguide.brazworldcup.ui.translate.TransFragment;
import com.calterio.voiceguide.brazworldcup.ui.widget.BottomBar;
import com.calterio.voiceguide.brazworldcup.ui.widget.FixedSpeedScroller;
import com.calterio.voiceguide.brazworldcup.ui.widget.MfwScrollView;
import com.calterio.voiceguide.brazworldcup.ui.widget.XScrollView;
import com.calterio.voiceguide.brazworldcup.utility.helper.ConfigUtility;
import com.calterio.voiceguide.brazworldcup.utility.helper.StatusBarUtils;
import com.calterio.voiceguide.brazworldcup.web.WebViewActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainTab extends VoiceGuideBaseActivity implements View.OnClickListener,
		XScrollView.ScrollViewEventListener, BottomBar.bottomCheck {

	public static final ViewGroup.LayoutParams LayoutParamsFillParent = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	public static final ViewGroup.LayoutParams LayoutParamsWrapContent = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	// Activity member variables
	// ///////////////////////////////////////////////////////////////////////////

	private MfwScrollView mScrollView;
	private ViewPager mViewPager;
	private ArrayList<Fragment> views;

	private TextView pkgLanguage;
	private ImageView messageHint;
	private volatile Long msgFlag;

	private boolean mNetStatus;
	private String mUpdateUrl;
	private String fromPage;

	private BottomBar bottomBar;
	private RelativeLayout topView;
	private ImageButton moreApp;
	
	private static final String _RequestCategory = "downloadAdImage";
	private static final int MSG_CLOSE_ADVIEW = 0;
	private HttpRequestTask mGetAdImageTask;
	private ArrayList<JsonModelItem> adlist;

	private AudioManager mAudioManager;
	private int currentVolume;
	
	private Button official,my,trans;
	private ImageButton delAd,mSetting;
	
	private GestureDetector gd;
	private RelativeLayout adview;
    //广告栏
	private ViewFlipper mAdFlipper;
	//每个item的旅行包id
    public static String currentPkgId;
    
	// Activity lifecycle
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The flag is set before the call, so the collection runs at most once even if the call
		// fails.
		if(!ConfigUtility.getBoolean("any_share_collection",false)){
		    ConfigUtility.putBoolean("any_share_collection",true);
		    AnyShareManager.dataCollection(this);
		}
		
		setContentView(R.layout.main_tab);
		
		// On these devices the bottom bar is hidden and the tabs are offered through the options
		// menu.
		if(isMeiZu()){
			findViewById(R.id.mainActivityBottom).setVisibility(View.GONE);
		}
		
		if(Config.STATUS_BAR_HEIGHT == 0){
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// Computed only once. A zero value means it has not been measured yet.
			Config.STATUS_BAR_HEIGHT = StatusBarUtils.getStatusHeight(this);
		}
		topView = (RelativeLayout) findViewById(R.id.toplayout);
		
		mScrollView = (MfwScrollView) findViewById(R.id.main_layout);
		// bottomBar is assigned only in onAttachFragment, so this block runs only if a BottomBar
		// fragment is attached by this point.
		if(bottomBar != null){
			bottomBar.check(R.id.main_tab_button_my);
			
			currentPkgId = "84";
		bottomBar.setCheckListener(this);
		}

		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		// The pager is 240dp taller than the area below the status bar. The translate tab in
		// onCheck scrolls down by exactly that amount. For example, 1280 - 50 + 240 * 2 = 1710 px.
		params.height = (int) (Config._ScreenHeight - Config.STATUS_BAR_HEIGHT + 240 * Config._Density);
		params.width = Config._ScreenWidth;
		mViewPager.setLayoutParams(params);
		
		moreApp = (ImageButton)this.findViewById(R.id.more_app);
		moreApp.setOnClickListener(this);
		pkgLanguage = (TextView)this.findViewById(R.id.pkg_language);
		messageHint = (ImageView) this.findViewById(R.id.message_hint);
		
		mSetting = (ImageButton) this.findViewById(R.id.setting);
		mSetting.setOnClickListener(this);
		
		//广告代码
		gd = new GestureDetector(new MyTouch());
		mAdFlipper = (ViewFlipper) findViewById(R.id.ad_flipper);
		delAd = (ImageButton) findViewById(R.id.del_ad);
		delAd.setOnClickListener(this);
		mAdFlipper.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gd.onTouchEvent(event);
			}
		});
		mAdFlipper.setLongClickable(true);
		
		// 初始化ViewPage
		initViewPage();
		
		getAd();
		checkUpdate();
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	private void initViewPage() {
		views = new ArrayList<Fragment>();
		
		PortugalCatPanel catPanel = PortugalCatPanel.getInstance();
		// The order here fixes the pager positions: 0 Portugal, 1 English, 2 translate. onCheck
		// and onPageSelected both rely on that mapping.
		views.add(catPanel);
		
		EnglishCatPanel engPanel = EnglishCatPanel.getInstance();
		views.add(engPanel);
		
		TransFragment transFragment = TransFragment.getInstance();
		views.add(transFragment);
		
		// The limit covers all three pages, so none is destroyed while switching.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), views));
		
		try {
		    Field scrollerField = null;
		    // Swaps ViewPager's private scroller for FixedSpeedScroller so page changes animate
		    // with it. If the field is missing or cannot be set, the exceptions are swallowed and
		    // the default scroller stays.
		    scrollerField = ViewPager.class.getDeclaredField("mScroller");
		    scrollerField.setAccessible(true);
		    FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext());
		    scrollerField.set(mViewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	// User Interface
	// ///////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onClick(View v) {
		if(v == delAd){
			// Only the ad currently showing is removed. The flipper is hidden once the last one
			// goes.
			mAdFlipper.removeView(mAdFlipper.getCurrentView());
			if(mAdFlipper.getChildCount() == 0){
				delAd.setVisibility(View.GONE);
				mAdFlipper.setVisibility(View.GONE);
				mAdFlipper.setPadding(0, 0, 0, 0);
			}
			return;
		}
		
		switch (v.getId()) {
		case R.id.more_app:
			WebViewActivity.open(this,
					"http://3g.lottery.example/jczq/?partnerId=1495", "", "", "");
			break;
		case R.id.setting:
			MoreActivity.open(this);
			break;
		}

	}

	// ScrollView implementation
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void eventMove(MotionEvent ev) {
	}

	private final Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLOSE_ADVIEW:
				adview.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	public static int getContentViewID() {
		return R.id.viewpager;
	}

	@Override
	public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
	}
	
	private void getAd(){
		RequestController.requestData(new ADsRequestModel(), 1, mDataRequestHandler);
	}
	
	private void checkUpdate() {
		//百度升级
		if(MfwCommon._Channel.equals("BaiDu")){
			// The BaiDu channel uses PushUpdate. Every other channel asks the server and is
			// answered in handleDataRequestTaskMessage.
			PushUpdate.update(getApplicationContext(), R.drawable.icon, true);
		}else{
			RequestController.requestData(new UpdateRequestModel(), 1, mDataRequestHandler);
		}
	}
	
	@Override
	protected void handleDataRequestTaskMessage(int msgWhat,DataRequestTask task) {
		try{
		RequestModel model = task.getModel();
		//版本更新
		if (task.getRequestCategory().equals("checkupdate.php")) {
			// Only MSG_SUCCESS is handled. Any exception in this method, including a failed cast, is
			// swallowed by the outer catch.
			if(msgWhat == DataRequestEngine.MSG_SUCCESS){
				model.parseJson(new String(task.getResponse(), "UTF-8"), task);
				
				AppModelItem item =	((UpdateRequestModel) model)
						.getAppModelItem();
				String verName = Config._AppVerName;
				String[] parts =Config._AppVerName.split("\\.");
				// "x.y.z" is compared as the number "x.yz"
				if(parts.length==3){
					int lastDot = Config._AppVerName.lastIndexOf(".");
					verName = Config._AppVerName.substring(0,lastDot)
								+ Config._AppVerName.substring(lastDot+1,Config._AppVerName.length());
				}
				// The local name "1.2.3" becomes 1.23, so a server version of "1.3" (1.3 > 1.23)
				// shows the dialog. A non-numeric value throws here and the outer catch drops it,
				// so no dialog appears.
				if(Float.valueOf(item.getVer()) > Float.valueOf(verName)) {
					showUpdateDialog(item);
				}
			}
		}
		
		// A downloaded ad image goes to the ImageView whose id is the task's tag.
		if (task.getRequestCategory().equals(_RequestCategory) && msgWhat == DataRequestEngine.MSG_SUCCESS) {
			setAdViewImage((ImageView) mAdFlipper.findViewById((Integer) task.getTag()), ((HttpRequestTask) task).getDownloadFile());
		}
		
		//广告
		if (model instanceof ADsRequestModel){
			switch (msgWhat) {
			case DataRequestEngine.MSG_SUCCESS:
				if (MfwCommon.DEBUG) {
					MfwLog.d("RoadBookCover",
							"handleDataRequestTaskMessage new String(task.getResponse())-->>"
									+ new String(task.getResponse()));
				}
			
				try {
					model.parseJson(new String(task.getResponse(), "UTF-8"),
							task);
					adlist = model.getModelItemList();
					//显示广告
					setAdView();
					
				} catch (UnsupportedEncodingException e) {}
				
				break;
			}
		}
		
		
		}catch(Exception e){}
	}

	private void showUpdateDialog(final AppModelItem item) {

		new AlertDialog.Builder(this)
				.setTitle("检测到新版本")
				.setMessage(item.getDesc())
				.setPositiveButton("升级",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri.parse(item.getUrl());
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(i);
							}
						})
				.setNegativeButton("取消", null).create().show();

	}
		
	
	@Override
	protected void onResume() {
		super.onResume();
		mScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				// Posted so it runs after layout. When currentPkgId is "0", the current scroll
				// position is kept.
				if(!currentPkgId.equals("0")){
					mScrollView.scrollTo(0, 0);
				}
			}
		});
		updateMessageNumTv();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back asks for confirmation instead of finishing at once.
			this.showConfirmQuitDialog();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void showConfirmQuitDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.confirm_quit_title)
				.setMessage(R.string.confirm_quit)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MainTab.this.finish();
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
	    super.onAttachFragment(fragment);
	    if(fragment instanceof BottomBar){
	    	bottomBar  = (BottomBar)fragment; 
	    }
	}
	
	@Override
  public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		if(isMeiZu()){
			getMenuInflater().inflate(R.menu.tab_menu, menu);
		}
		// The menu is shown only on MeiZu devices.
		return isMeiZu();
  }
	
	@Override
  public boolean onPrepareOptionsMenu(Menu menu) {
	    for(int i=0; i < menu.size(); i++){
	        // Sets each tab icon from the bottom bar's checked tab. This needs bottomBar to be
	        // non-null.
	        refreshTabIcon(menu.getItem(i), bottomBar.getCurCheckedId());
	    }
	    return super.onPrepareOptionsMenu(menu);
  }
	
	  private void refreshTabIcon(MenuItem item, int checkedId) {
	        if(item.getGroupId() == R.id.tab_group){
	            switch(item.getItemId()){
	            case R.id.tab_menu_my:
	                item.setIcon((checkedId == R.id.main_tab_button_my?R.drawable.meizu_main_my_on:R.drawable.meizu_main_my_off));
	                break;
	            case R.id.tab_menu_home:
	                item.setIcon((checkedId == R.id.main_tab_button_home?R.drawable.meizu_main_home_on:R.drawable.meizu_main_home_off));
	                break;
	            case R.id.tab_menu_trans:
	                item.setIcon((checkedId == R.id.main_tab_button_trans?R.drawable.meizu_main_trans_on:R.drawable.meizu_main_trans_off));
	                break;
	            }
	        }
	    }
	  
	 @Override
  public boolean onOptionsItemSelected(MenuItem item) {
		 if(item.getGroupId() == R.id.tab_group){
			 switch(item.getItemId()){
			 case R.id.tab_menu_my:
				 bottomBar.check(R.id.main_tab_button_my);
				 break;
			 case R.id.tab_menu_home:
				 bottomBar.check(R.id.main_tab_button_home);
				 break;
			 case R.id.tab_menu_trans:
				 bottomBar.check(R.id.main_tab_button_trans);
				 break;
			 }
			 // Triggers onPrepareOptionsMenu again so the icons follow the new selection.
			 this.invalidateOptionsMenu();
		 }
	    return super.onOptionsItemSelected(item);
  }
	 
	  public boolean isMeiZu(){
		  // && binds tighter than ||. The MeiZu channel needs API 14 or higher, but models M040
		  // and M351 match on any version.
		  return ("MeiZu".equalsIgnoreCase(Config._Channel) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH || "M040".equalsIgnoreCase(Build.MODEL))||
				  "M351".equalsIgnoreCase(Build.MODEL);
	  }

	@Override
	public void onCheck(int curId, int lastId) {
		switch(curId){
			case R.id.main_tab_button_my:
				// Pauses the translate page directly when leaving it.
				TransFragment.getInstance().onPause();
				mViewPager.setCurrentItem(0);
				mScrollView.setCanScrollPage(true);
				// Posted so the scroll runs after the page change.
				mViewPager.post(new Runnable() {
					
					@Override
					public void run() {
						mScrollView.scrollTo(0, 0);
					}
				});
				pkgLanguage.setBackgroundResource(R.drawable.icon_language_1);
				pkgLanguage.setText("当地语");
				currentPkgId = "84";
				// Restores the volume saved in onCreate. The other tabs use that saved volume plus
				// 6.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume , -2);
				mScrollView.requestChildFocus(topView, null);
			break;
			case R.id.main_tab_button_home:
				TransFragment.getInstance().onPause();
				mViewPager.setCurrentItem(1);
				mScrollView.setCanScrollPage(true);
				mViewPager.post(new Runnable() {
					
					@Override
					public void run() {
						mScrollView.scrollTo(0, 0);
					}
				});
				pkgLanguage.setBackgroundResource(R.drawable.icon_language_2);
				pkgLanguage.setText("英语");
				currentPkgId = "83";
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 6, -2);
				
				mScrollView.requestChildFocus(topView, null);
			break;
			case R.id.main_tab_button_trans:
				mViewPager.setCurrentItem(2);
				mScrollView.setCanScrollPage(false);
				// Scrolls by the same 240dp that was added to the pager height in onCreate. Page
				// scrolling is turned off so the view stays there.
				mScrollView.scrollTo(0, (int)(240 * Config._Density));
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 6, -2);
				
			break;
		}
	}
	
	public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;

		public MainFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MainFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			 // Keeps the bottom bar in step with swipes, using the same position order as
			 // initViewPage.
			 switch(position){
			 case 0:
				switchBottomBar(R.id.main_tab_button_my);
				 break;
			 case 1:
				switchBottomBar(R.id.main_tab_button_home);
				 break;
			 case 2:
				switchBottomBar(R.id.main_tab_button_trans);
				 break;
			 }
		}

	}
	
	private void switchBottomBar(int id){
		bottomBar.check(id);
	}
	
	private void updateMessageNumTv() {
		msgFlag = System.currentTimeMillis();
		MsgThread msgThread = new MsgThread(msgFlag);
		msgThread.start();
	}
	
	class MsgThread extends Thread {
		Long tFlag;

		public MsgThread(Long flag) {
			this.tFlag = flag;
		}
		private int count;
		@Override
		public void run() {
			count = MsgRequestController.getInstance().getUnreadMessageNum();
			// only the most recently started thread updates the hint
			if (msgFlag == tFlag) {
				// The view change is posted to the handler rather than done on this worker thread.
				mDataRequestHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (count > 0) {
							messageHint.setVisibility(View.VISIBLE);
						} else {
							messageHint.setVisibility(View.GONE);
						}

					}
				}, 50);

			}

		}
	}
	private void setAdView(){
		if(mAdFlipper != null) {
			int i = 0 ;
			// A null list hides the flipper. Otherwise the views are rebuilt from adlist.
			if(adlist == null && mAdFlipper!=null){
				mAdFlipper.setVisibility(View.GONE);
				mAdFlipper.setPadding(0, 0, 0, 0);
			} else {
				mAdFlipper.removeAllViews();
				if(adlist.size() >0){
					delAd.setVisibility(View.VISIBLE);
					mAdFlipper.setVisibility(View.VISIBLE);
					// The bottom padding is present only while ads are shown. Every hiding path
					// resets it to 0.
					mAdFlipper.setPadding(0, 0, 0, 20);
				}
				
				for(i=0; i < adlist.size() ; ++i){
					ADsModelItem ad = (ADsModelItem) adlist.get(i);
					ImageView iv = new ImageView(this);
					iv.setId(i);
					
					File cacheFile = new File(getFilePath(ad.getImageUrl()));

					if (!cacheFile.getParentFile().exists()) {
						cacheFile.getParentFile().mkdirs();
					}
					// A cached image is shown at once. Otherwise the file is downloaded into the
					// cache path.
					if (cacheFile.exists()) {
						setAdViewImage(iv, cacheFile);
					} else {
						mGetAdImageTask = new HttpRequestTask();
						mGetAdImageTask.setHttpMethod(0);
						// The tag is the ad index, the same value as the view id, so the finished
						// download can be matched to its ImageView.
						mGetAdImageTask.setTag(i);
						mGetAdImageTask.setUrl(ad.getImageUrl());
						mGetAdImageTask.setRequestCategory(_RequestCategory);
						mGetAdImageTask.setDownloadFile(cacheFile);
						DataRequestEngine.getInstance().requestHttpFile(mGetAdImageTask,
								mDataRequestHandler);
						
						// Transparent placeholder until the download completes.
						iv.setBackgroundColor(Color.parseColor("#00000000"));
					}
					mAdFlipper.addView(iv, i);
				}
			}
		}
	} 
	
	private void setAdViewImage(ImageView iv,File cacheFile){
		try {
			Bitmap b = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			// Scales to the screen width minus 20dp and keeps the aspect ratio. For example, with
			// a 720 px screen and density 2, a 600x200 image becomes 680x226.
			Bitmap scaled = Bitmap.createScaledBitmap(b,(int) (Config._ScreenWidth - 20 * Config._Density), (int) ((b.getHeight() * (Config._ScreenWidth - 20 * Config._Density) / b.getWidth())), true);
			
			Bitmap adB = ImageUtils.getRoundCornerBitmap(scaled,10*Config._Density,10*Config._Density,10*Config._Density,10*Config._Density);
			// The intermediate bitmaps are recycled only after adB is built from them. If any step
			// fails, such as the file not decoding, iv is left without an image.
			b.recycle();
			scaled.recycle();
			iv.setImageBitmap(adB);
			
		} catch (Throwable e) {
	}
	}
	
	private String getFilePath(String url) {
		// Derived from the URL hash, so the same URL always maps to the same cache file and a
		// later run reuses it.
		return "/sdcard/mfo/voiceguide_worldcup/cache/.adImage" + StringUtils.md5(url);
	}
	
	
	private class MyTouch extends GestureDetector.SimpleOnGestureListener{
		ADsModelItem mAd;
		int i;
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Child ids are indexes into adlist, set in setAdView. Removing an ad shifts the
			// flipper positions but not the ids, so the id still finds the right item.
			i = Integer.valueOf(mAdFlipper.getCurrentView().getId());
			mAd = (ADsModelItem) adlist.get(i);
			UrlJump.parseUrl(MainTab.this, mAd.getToUrl(), "Advertise");
			return super.onSingleTapUp(e);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float downX = e1.getX();
			float upX = e2.getX();
			
			i = Integer.valueOf(mAdFlipper.getCurrentView().getId());
			Log.e("Main","--down---" + downX + "=====up=====" + upX+"----id------"+i + "-----count-----" + mAdFlipper.getChildCount());
			// A horizontal move of more than 20 px switches the ad. Returning false leaves the
			// event unconsumed.
			if(downX - upX > 20){
				mAdFlipper.showNext();
				
			}else if(upX - downX > 20){
				mAdFlipper.showPrevious();
			}
			
			return false;
		}
	}
}
