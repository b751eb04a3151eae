/*
 * Shows one toggle icon per sharing platform and lets the user authorize or sign out of each.
 * onCreate finds the five buttons and five platform objects and registers this activity as both
 * click listener and platform callback listener. It then reads each platform's stored validity
 * into a boolean flag and paints the icons from those flags. Clicking an authorized icon removes
 * the account at once. Clicking an unauthorized one starts authorization, whose result comes back
 * through the callbacks and is posted to mAuthHandler, which shows a toast and, on success, sets
 * the flag and icon.
 */
package com.calterio.voiceguide.brazworldcup.ui.share.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;

import java.util.HashMap;

/**
 * 分享授权页面
 * 
 */
public class ShareAuthActivity extends VoiceGuideBaseActivity implements View.OnClickListener, WeiboActionListener {
	/**
	 * Message codes for mAuthHandler; only MSG_AUTH_OK carries the platform in obj, so only a
	 * success can change a flag.
	 */
	private static final int MSG_AUTH_OK = 1;
	private static final int MSG_AUTH_ERROR = 2;
	private static final int MSG_AUTH_CANCEL = 3;

	/**
	 * Cached authorization state per platform, set from isValid at start. Afterwards a click sets
	 * it to false and a success message sets it to true. onClick reads these flags instead of
	 * asking the platform again.
	 */
	private boolean mSinaAuth;
	private boolean mTengxunAuth;
	private boolean mDoubanAuth;
	private boolean mKongjianAuth;
	private boolean mRenrenAuth;

	private View mBackBtn;
	private ImageView mSinaBtn;
	private ImageView mTengxunBtn;
	private ImageView mDoubanBtn;
	private ImageView mKongjianBtn;
	private ImageView mRenrenBtn;

	private AbstractWeibo mSina;
	private AbstractWeibo mTengxun;
	private AbstractWeibo mDouban;
	private AbstractWeibo mKongjian;
	private AbstractWeibo mRenren;

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so
	 * messages run on that thread's looper and the flags and views are changed there, not on the
	 * thread that calls the callbacks.
	 */
	private Handler mAuthHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTH_OK:
				Toast.makeText(ShareAuthActivity.this, "授权成功", Toast.LENGTH_SHORT).show();

				// Matches by reference against the five platform objects; a platform not among
				// them gets the toast but no flag or icon change.
				if (msg.obj == mSina) {
					mSinaAuth = true;
					updateView(mSinaBtn, mSinaAuth);
				} else if (msg.obj == mTengxun) {
					mTengxunAuth = true;
					updateView(mTengxunBtn, mTengxunAuth);
				} else if (msg.obj == mDouban) {
					mDoubanAuth = true;
					updateView(mDoubanBtn, mDoubanAuth);
				} else if (msg.obj == mKongjian) {
					mKongjianAuth = true;
					updateView(mKongjianBtn, mKongjianAuth);
				} else if (msg.obj == mRenren) {
					mRenrenAuth = true;
					updateView(mRenrenBtn, mRenrenAuth);
				}

				break;
			case MSG_AUTH_ERROR:
				Toast.makeText(ShareAuthActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_CANCEL:
				Toast.makeText(ShareAuthActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public static void open(Context context) {
		context.startActivity(new Intent(context, ShareAuthActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_auth);

		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mSinaBtn = (ImageView) findViewById(R.id.share_auth_sina_iv);
		mSinaBtn.setOnClickListener(this);

		mTengxunBtn = (ImageView) findViewById(R.id.share_auth_tengxun_iv);
		mTengxunBtn.setOnClickListener(this);

		mDoubanBtn = (ImageView) findViewById(R.id.share_auth_douban_iv);
		mDoubanBtn.setOnClickListener(this);

		mKongjianBtn = (ImageView) findViewById(R.id.share_auth_kongjian_iv);
		mKongjianBtn.setOnClickListener(this);
		
		mRenrenBtn = (ImageView) findViewById(R.id.share_auth_renren_iv);
		mRenrenBtn.setOnClickListener(this);

		mSina = ShareUtils.getWeibo(this, "SinaWeibo");
		mSina.setWeiboActionListener(this);

		mTengxun = ShareUtils.getWeibo(this, "TencentWeibo");
		mTengxun.setWeiboActionListener(this);

		mDouban = ShareUtils.getWeibo(this, "Douban");
		mDouban.setWeiboActionListener(this);
		
		mKongjian = ShareUtils.getWeibo(this, "QZone");
		mKongjian.setWeiboActionListener(this);
		
		mRenren = ShareUtils.getWeibo(this, "Renren");
		mRenren.setWeiboActionListener(this);

		// Flags must be read before updateAllView, which draws every icon from them.
		updateAuthState();
		updateAllView();
	}

	/**
	 * 更新授权状态
	 */
	private void updateAuthState() {
		mSinaAuth = mSina.isValid();
		mTengxunAuth = mTengxun.isValid();
		mDoubanAuth = mDouban.isValid();
		mKongjianAuth = mKongjian.isValid();
		mRenrenAuth = mRenren.isValid();
	}

	/**
	 * 更新所有界面
	 */
	private void updateAllView() {
		updateView(mSinaBtn, mSinaAuth);
		updateView(mTengxunBtn, mTengxunAuth);
		updateView(mDoubanBtn, mDoubanAuth);
		updateView(mKongjianBtn, mKongjianAuth);
		updateView(mRenrenBtn,mRenrenAuth);
	}

	/**
	 * 更新单个视图
	 */
	private void updateView(ImageView iv, boolean isOn) {
		iv.setImageResource(isOn ? R.drawable.share_setting_on : R.drawable.share_setting_off);
	}

	@Override
	public void onClick(View v) {
		// Each icon toggles: when authorized, the account is removed and the icon turns off
		// immediately; otherwise authorize only starts the flow, and the flag and icon change
		// later in mAuthHandler if onComplete fires.
		if (v == mSinaBtn) {
			if (mSinaAuth) {
				mSina.removeAccount();
				mSinaAuth = false;
				updateView(mSinaBtn, false);
			} else {
				mSina.authorize();
			}
		} else if (v == mTengxunBtn) {
			if (mTengxunAuth) {
				mTengxun.removeAccount();
				mTengxunAuth = false;
				updateView(mTengxunBtn, false);
			} else {
				mTengxun.authorize();
			}
		} else if (v == mDoubanBtn) {
			if (mDoubanAuth) {
				mDouban.removeAccount();
				mDoubanAuth = false;
				updateView(mDoubanBtn, false);
			} else {
				mDouban.authorize();
			}
		} else if (v == mKongjianBtn) {
			if (mKongjianAuth) {
				mKongjian.removeAccount();
				mKongjianAuth = false;
				updateView(mKongjianBtn, false);
			} else {
				mKongjian.authorize();
			}
		} else if (v == mRenrenBtn) {
			if (mRenrenAuth) {
				mRenren.removeAccount();
				mRenrenAuth = false;
				updateView(mRenrenBtn, false);
			} else {
				mRenren.authorize();
			}
		}else if (v == mBackBtn) {
			finish();
		}
	}

	@Override
	public void onCancel(AbstractWeibo platform, int action) {
		mAuthHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
	}

	@Override
	public void onComplete(AbstractWeibo platform, int action, HashMap<String, Object> res) {
		// Any completed action, whatever its action code, is reported as a successful
		// authorization of platform; res is not read.
		Message m = new Message();
		m.what = MSG_AUTH_OK;
		m.obj = platform;
		mAuthHandler.sendMessage(m);
	}

	@Override
	public void onError(AbstractWeibo platform, int action, Throwable t) {
		// Like onCancel, this drops platform, so it only shows a toast and leaves every flag as it
		// was.
		mAuthHandler.sendEmptyMessage(MSG_AUTH_ERROR);
	}
}
