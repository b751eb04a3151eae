/*
 * Shows the about screen with the app version from Config, plus rows that follow the app's
 * accounts on two weibo services or open the home page through UrlJump. Follow requests go through
 * the share SDK. Each click installs mActionListener on that service's AbstractWeibo before
 * calling followFriend. The listener only sends a code to mWeiboHandler, whose handleMessage turns
 * 0 into a success toast and 1 into a failure toast.
 */
package com.calterio.voiceguide.brazworldcup.morepage.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.jump.UrlJump;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareUtils;

import java.util.HashMap;

public class AboutActivity extends VoiceGuideBaseActivity implements OnClickListener {
	private View mBackBtn;
	private TextView mVersionTv;
	private View mWeiboView;
	private View mWeixinView;
	private ImageView aboutActivityLogo;

	public static void open(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		mBackBtn = findViewById(R.id.back_btn);
		aboutActivityLogo = (ImageView) this.findViewById(R.id.aboutActivityLogo);
		mWeiboView = findViewById(R.id.about_weibo_tv);
		mWeixinView = findViewById(R.id.about_weixin_tv);
		mMfwView = findViewById(R.id.about_mfw_layout);
		mVersionTv = (TextView) findViewById(R.id.about_version_tv);
		// The version label is filled once, at creation, from Config._AppVerName.
		mVersionTv.setText(Config._AppVerName);
		
		mBackBtn.setOnClickListener(this);
		mWeiboView.setOnClickListener(this);
		mWeixinView.setOnClickListener(this);
		mMfwView.setOnClickListener(this);
		aboutActivityLogo.setOnClickListener(this);
	}

	private View mMfwView;

	/**
	 * Shared by both follow buttons. A cancel sends no message, so the user sees no toast.
	 */
	private WeiboActionListener mActionListener = new WeiboActionListener() {
		
		@Override
		public void onError(AbstractWeibo weibo, int action, Throwable throwable) {
			// an "already following" error still counts as success
			if(throwable.getMessage() != null && throwable.getMessage().contains("already")){
				mWeiboHandler.sendEmptyMessage(0);
			}else{				
				mWeiboHandler.sendEmptyMessage(1);
			}
		}
		
		@Override
		public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
			mWeiboHandler.sendEmptyMessage(0);
		}
		
		@Override
		public void onCancel(AbstractWeibo weibo, int action) {}
	};
	
	/**
	 * Built when the activity is constructed, so it binds to that thread's looper and shows the
	 * toasts there, whichever thread the listener callbacks use.
	 */
	private Handler mWeiboHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes other than 0 and 1 are ignored.
			switch(msg.what){
				case 0:
					Toast.makeText(AboutActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(AboutActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		} else if (v == mWeiboView) {
			AbstractWeibo weibo = ShareUtils.getWeibo(this, "SinaWeibo");
			// The listener must be set before followFriend so that the result reaches
			// mWeiboHandler.
			weibo.setWeiboActionListener(mActionListener);
			weibo.followFriend("ExampleTravelGuide");
		} else if (v == mWeixinView) {
			AbstractWeibo weibo = ShareUtils.getWeibo(this, "TencentWeibo");
			weibo.setWeiboActionListener(mActionListener);
			weibo.followFriend("ExampleTravelTips");
		} else if (v == mMfwView) {
			UrlJump.parseUrl(this, "http://m.travelguide.example/", "");
		}else if(v == aboutActivityLogo){
		}
	}

}
