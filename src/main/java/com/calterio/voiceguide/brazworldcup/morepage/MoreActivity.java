/*
 * Builds the "more" screen. init wires every row and app button to the shared onClick dispatcher,
 * and hides rows according to Config switches. onResume refreshes the unread-message count and the
 * account area each time the screen comes back to the foreground. The count is fetched on a
 * background MsgThread and posted back through mDataRequestHandler, and msgFlag ensures only the
 * newest request touches the view. onClick sends each tap to another activity, to an installed
 * companion app through startApp, or to a web page through openUrl when that app is missing.
 */
package com.calterio.voiceguide.brazworldcup.morepage;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.base.MfwBaseApplication;
import com.calterio.uniloginsdk.LoginCommon;
import com.calterio.uniloginsdk.UniLogin;
import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.account.AccountActivity;
import com.calterio.voiceguide.brazworldcup.appwall.AppWallActivity;
import com.calterio.voiceguide.brazworldcup.feedback.FeedBackActivity;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.brazworldcup.morepage.about.AboutActivity;
import com.calterio.voiceguide.brazworldcup.msgs.MsgListActivity;
import com.calterio.voiceguide.brazworldcup.msgs.MsgRequestController;
import com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareAuthActivity;
import com.calterio.voiceguide.brazworldcup.ui.widget.MyWebImageView;
import com.calterio.voiceguide.brazworldcup.web.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * Implements OnClickListener so that one onClick method handles most rows by comparing the clicked
 * view against the references stored in init. Only the message row, the account rows and the
 * dialog buttons use their own anonymous listeners.
 */
public class MoreActivity extends VoiceGuideBaseActivity implements
		OnClickListener {

	private TextView myMessageLayout;
	private RelativeLayout myMfwInfoLayout;
	private RelativeLayout myMfwLoginLayout;

	private MyWebImageView userIcon;
	private TextView userLevel;
	private TextView userName;
	private TextView mUserNameTv;



	/**
	 * Starts this screen from any Context without extras, so everything it shows comes from Config
	 * and the login state at runtime.
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, MoreActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_view);
		
		// init must run after setContentView, because every findViewById inside it resolves
		// against the more_view layout.
		init();
		
	}

	protected void init() {
		titleView = findViewById(R.id.top_bar);

		
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		mShareLayout = findViewById(R.id.more_share_layout);
		mShareLayout.setOnClickListener(this);
		
		mFeedBackLayout = findViewById(R.id.more_feedback_layout);
		mFeedBackLayout.setOnClickListener(this);
		
		mMoreAppLayout = findViewById(R.id.more_moreapp_layout);
		mMoreAppLayout.setOnClickListener(this);
		
		mAboutLayout = findViewById(R.id.more_about_layout);
		mAboutLayout.setOnClickListener(this);
		
		clearCacheLayout = findViewById(R.id.more_clearcache_layout);
		clearCacheLayout.setOnClickListener(this);
		
		moreAnyShareLayout = findViewById(R.id.more_anyshare_layout);
		moreAnyShareLayout.setOnClickListener(this);

		mMyLayout = findViewById(R.id.more_my_layout);
		mMyLayout.setOnClickListener(this);
		// The personal row is shown only when Config.gamblingSwitch is set. It still gets a
		// listener, but a GONE view cannot be tapped.
		if(Config.gamblingSwitch){
			mMyLayout.setVisibility(View.VISIBLE);
		}else{
			mMyLayout.setVisibility(View.GONE);
		}
		
		mGonglueLayout = findViewById(R.id.more_gonglue_layout);
		mGonglueLayout.setOnClickListener(this);
		
		mFanyiBtn=findViewById(R.id.more_app_fanyi);
		mFanyiBtn.setOnClickListener(this);
		
		mGonglueBtn=findViewById(R.id.more_app_gonglue);
		mGonglueBtn.setOnClickListener(this);
		
		mYoujiBtn=findViewById(R.id.more_app_youji);
		mYoujiBtn.setOnClickListener(this);
		
		mWengWengBtn=findViewById(R.id.more_app_wengweng);
		mWengWengBtn.setOnClickListener(this);
		
		// When the app wall is disabled, both suggestion headers and the more-apps row are hidden
		// together.
		if(!Config.appWallShow){
			findViewById(R.id.more_suggest_layout).setVisibility(View.GONE);
			findViewById(R.id.more_suggest_title_layout).setVisibility(View.GONE);
			mMoreAppLayout.setVisibility(View.GONE);
		}
		
		myMfwLoginLayout = (RelativeLayout) findViewById(R.id.myMfwLoginLayout);
		myMfwInfoLayout = (RelativeLayout) findViewById(R.id.myMfwInfoLayout);
		myMessageLayout = (TextView) findViewById(R.id.myMessageLayout);
		// The message row has its own listener instead of the shared onClick, which is why it
		// never appears in the dispatcher below.
		myMessageLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MsgListActivity.open(MoreActivity.this);
			}
		});
		userIcon = (MyWebImageView) findViewById(R.id.userIcon);
		userName = (TextView) findViewById(R.id.userName);
		userLevel = (TextView) findViewById(R.id.userLevel);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here rather than in init picks up messages read and logins done in other
		// screens when the user returns.
		updateMessageNumTv();
		updateAccountView();
	}

	private View titleView;



	private View mMyLayout;
	private View mGonglueLayout;
	private View mShareLayout;
	private View mFanyiBtn;
	private View mGonglueBtn;
	private View mYoujiBtn;
	private View mWengWengBtn;
	private View mAboutLayout;
	private View clearCacheLayout;
	private View moreAnyShareLayout;
	private View mFeedBackLayout;
	private View mMoreAppLayout;



	/**
	 * Timestamp of the latest count request. Each MsgThread keeps the boxed value it was started
	 * with and compares by reference, so a thread whose flag has been replaced by a later call
	 * skips its update.
	 */
	private volatile Long msgFlag;

	private void updateMessageNumTv() {
		msgFlag = System.currentTimeMillis();
		MsgThread msgThread= new MsgThread(msgFlag);
		msgThread.start();
	}

	/**
	 * Runs the blocking unread-count lookup off the UI thread. The result is applied on
	 * mDataRequestHandler after 50 ms.
	 */
	class MsgThread extends Thread{
		Long tFlag;
		public MsgThread(Long flag){
			tFlag=flag;
		}
		@Override
		public void run() {
			final int count = MsgRequestController.getInstance().getUnreadMessageNum();
			// only the most recently started request may update the view
			if(msgFlag==tFlag)
			mDataRequestHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// For example, 3 becomes "3" followed by the new_msg string, while 0 shows the
					// row's own label again.
					if(count>0)
						myMessageLayout.setText(new StringBuilder(String.valueOf(count)).append(getString(R.string.new_msg)).toString());
					else
						myMessageLayout.setText(R.string.msg_title);
				}
			}, 50);
		}
	};

	/**
	 * Chooses between the two account layouts from Config.getLoginState(). If the user is logged
	 * in but LoginCommon has no account object, the info layout is still shown with whatever text
	 * it held before.
	 */
	private void updateAccountView() {
		if (Config.getLoginState()) {
			if(LoginCommon.getAccount()!=null){
				userIcon.setImageUrl(LoginCommon.getAccount().getHeader());
				userName.setText(LoginCommon.getAccount().getUname());
				userLevel.setText("Lv " + LoginCommon.getAccount().getLevel());
			}
			// Tapping the logged-in info area offers logout rather than opening a profile.
			myMfwInfoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLogoutDialog();
				}
			});
			
			myMfwLoginLayout.setVisibility(View.GONE);
			myMfwInfoLayout.setVisibility(View.VISIBLE);
		} else {
			myMfwInfoLayout.setVisibility(View.GONE);
			myMfwLoginLayout.setVisibility(View.VISIBLE);
			// This runs on every resume, and each call replaces the previous listener, so
			// listeners do not pile up.
			myMfwLoginLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountActivity.open(MoreActivity.this);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is matched by id; the other rows are matched by the references kept in
		// init.
		if (v.getId() == R.id.back_btn) {
			finish();
		}
		else if(v == mFeedBackLayout) {
			FeedBackActivity.open(this);
		} 
		else if(v == mShareLayout) {
			ShareAuthActivity.open(this);
		} 
		else if(v==mMoreAppLayout){
			AppWallActivity.open(this);
		}
		else if (v == mMyLayout) {
			WebViewActivity.open(this, "http://m.travelguide.example/app/mcup/my.php","我的2014世界杯","","");
		}
		else if (v == mGonglueLayout) {
			WebViewActivity.open(this, "http://m.travelguide.example/mdd/10160","巴西旅游攻略","","");
		}
		else if(v==mGonglueBtn){
			// Each companion-app button first tries to launch the installed package and opens the
			// web page only when startApp returns false. The click event is sent either way.
			if (!startApp("com.calterio.roadbook")) {
				openUrl("http://m.travelguide.example/app/?type=gonglve","旅游攻略");
			}
			sendClickAppEvent("旅游攻略");
		}
		else if(v==mFanyiBtn){
			if (!startApp("com.calterio.voiceguide")) {
				openUrl("http://m.travelguide.example/app/?type=fanyi","旅行翻译官");
			}
			sendClickAppEvent("旅行翻译官");
		}
		else if(v==mYoujiBtn){
			if (!startApp("com.calterio.travellog")) {
				openUrl("http://m.travelguide.example/app/?type=mfw","ExampleTravel");
			}
			sendClickAppEvent("旅行家游记");
		}
		else if(v==mWengWengBtn){
			if (!startApp("com.calterio.wengweng")) {
				openUrl("http://m.travelguide.example/app/?type=wengweng","嗡嗡");
			}
			sendClickAppEvent("嗡嗡");
		}
		else if (v == mAboutLayout) {
			AboutActivity.open(this);
		}else if(v==clearCacheLayout){
			showClearDialog();
		}
		else if(v==moreAnyShareLayout){
			anyShare();
		}
	}

	/**
	 * Stores the HAVE_INSTALL_SHORT_CUT flag in the Settings preferences the first time this runs.
	 * It then launches the sharing package if it is installed, or otherwise fires an intent
	 * carrying that package's main action, which does nothing when no app handles it.
	 */
	private void anyShare() {
		SharedPreferences sp = MfwBaseApplication.getInstance().getSharedPreferences("Settings", MODE_PRIVATE);
		if(!sp.getBoolean("HAVE_INSTALL_SHORT_CUT", false)){
			sp.edit().putBoolean("HAVE_INSTALL_SHORT_CUT", true).commit();
		}
		final String pkgName = "com.lenovo.anyshare";
		Intent intent =new Intent ();
		 try {
		        PackageManager pm = getPackageManager();
		        // getPackageInfo serves only as an existence check: it throws
		        // NameNotFoundException for a missing package, which sends control to the
		        // action-based fallback.
		        pm.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
		        intent = pm.getLaunchIntentForPackage(pkgName);
		    } catch (NameNotFoundException e) {
		        intent.setAction("com.lenovo.anyshare.action.MAIN");
		    }
		    try {
		        startActivity(intent);
		    } catch (ActivityNotFoundException e) {
		    }
	}
    private void showClearDialog() {
		new AlertDialog.Builder(this).setTitle("清除缓存")
				.setMessage("是否清除图片、广告和翻译的缓存？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						clearCache();
					}
				}).setNegativeButton("取消", null).show();
	}


    private void clearCache() {
		long[] freed = new long[1];
		boolean ok = deleteFiles(new File(Config.ROOT_DIR, ".imagecache"), freed)
				& deleteFiles(new File(Config.ROOT_DIR, "cache"), freed);
		String size = Formatter.formatFileSize(this, freed[0]);
		Toast.makeText(this, "已清除缓存 " + size, Toast.LENGTH_SHORT).show();
		sendClearCacheEvent(size, ok ? "success" : "fail");
	}

	/** Deletes what the folder holds (the folder stays), adding the sizes to freed[0]. */
	private boolean deleteFiles(File dir, long[] freed) {
		boolean ok = true;
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				ok &= deleteFiles(files[i], freed);
			}
			long size = files[i].isDirectory() ? 0 : files[i].length();
			if (files[i].delete()) {
				freed[0] += size;
			} else {
				ok = false;
			}
		}
		return ok;
	}

	private void sendClearCacheEvent(String size,String result) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("size", size);
		map.put("result", result);
		MobclickAgent.onEvent(this, "clear_cache", map);
	}

	private void sendClickAppEvent(String name) {
		MobclickAgent.onEvent(this, "click_app", name);
	}

	/**
	 * Logging out and then calling updateAccountView inside the positive handler switches the
	 * screen to the login layout at once. The negative button only closes the dialog.
	 */
	public void showLogoutDialog() {
		new AlertDialog.Builder(this).setTitle("注销提示")
				.setMessage("是否注销当前账号？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						UniLogin.Logout();
						updateAccountView();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Returns true only when the package has a launch intent and startActivity did not throw. Any
	 * exception is swallowed and reported as false, so the caller falls back to the web page.
	 */
	private boolean startApp(String packageName) {
		boolean started = false;
		try {
			Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
			if(intent!=null){
				startActivity(intent);
				started = true;
			}
		} catch (Exception e) {
		}
		return started;
	}
	
	/**
	 * Opens the page in WebViewActivity tagged "morepage". Failures are swallowed, so a tap can
	 * silently do nothing.
	 */
	private void openUrl(String url,String title){
		try {
			WebViewActivity.open(this, url,title,"morepage",null);
		} catch (Exception ex) {
		}
	}
}
