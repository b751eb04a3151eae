/*
 * Searches the statements of one voice package as the user types, and shows saved search keywords
 * whenever the box is empty. If the package id appears in a language resource array, it also
 * offers online translation of the typed text, with downloadable speech. Each edit goes through
 * mTextWatcher. With text, it asks SearchHistoryController for matching statements and shows the
 * result page. With no text, it reloads keywords from DbManager and shows the history page. A
 * tapped row becomes mLastClickState and mLastClickView, and the row buttons, the more panel and
 * the full-screen view all act on that pair. A translation request goes out through
 * RequestController and its reply comes back in handleDataRequestTaskMessage. Translated speech is
 * fetched on a worker thread that reports to transhandler. Statement playback and translation
 * playback share animationDrawable, which holds the play button currently animating.
 */
package com.calterio.voiceguide.brazworldcup.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.VoiceGuideWeiboGridView;

import com.google.api.translate.Language;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.base.utils.InputMethodUtils;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;
import com.calterio.voiceguide.brazworldcup.business.FavController;
import com.calterio.voiceguide.brazworldcup.business.SearchHistoryController;
import com.calterio.voiceguide.brazworldcup.business.VoiceGuideBusiness;
import com.calterio.voiceguide.brazworldcup.corret.CorrectErrorActivity;
import com.calterio.voiceguide.brazworldcup.data.db.newdb.SearchHistoryModelItem;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Statement;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.SubCategory;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;
import com.calterio.voiceguide.brazworldcup.data.request.model.TransRequestModel;
import com.calterio.voiceguide.brazworldcup.data.response.TransModelItem;
import com.calterio.voiceguide.brazworldcup.db.DbManager;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;
import com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareEvent;
import com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareModelItem;
import com.calterio.voiceguide.brazworldcup.ui.translate.TransPage;
import com.calterio.voiceguide.brazworldcup.ui.widget.TransProgressDialog;
import com.calterio.voiceguide.brazworldcup.utility.file.FileHandler;
import com.calterio.voiceguide.brazworldcup.utility.helper.NetStatusHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Receives clicks for the top bar, the translation views and the history clear button, and item
 * clicks for the history list only; the result list uses mItemClickListener instead.
 */
public class SearchActivity extends VoiceGuideBaseActivity implements
		OnClickListener, OnItemClickListener {
    public static final int PROGRESS = 1;
	/**
	 * Inserted between the package directory and the mp3 name when playVoice builds the path of a
	 * bundled sound file.
	 */
	private static final String ARCHIVE_SOUND_FOLDER = "/files";
	private LayoutInflater inflater;
	private PullToRefreshListView mListView;
	private LinkedList<Statement> mList;
	private View mMoreView, mFullScreenView;
	private EditText mEt;
	/**
	 * Row view of the last tapped statement; getView re-points it when that statement's row is
	 * rebuilt, so play and collapse reach the row currently on screen.
	 */
	private View mLastClickView;
	private FavController mFavController;
	/**
	 * True while the last tapped row has its hide layout open; getView uses it with
	 * mLastClickState to redraw the open panel after rows are recycled.
	 */
	private boolean mExpand;
	private Statement mLastClickState;
	/**
	 * Package id from the intent; it scopes the search, picks the sound folder and decides in
	 * initTransView whether translation is offered.
	 */
	private String parentId;
	/**
	 * Initial query from the intent; onResume writes it back into the box on every resume, and
	 * that edit fires mTextWatcher.
	 */
	private String searchString;
	private LinearLayout mSearchTransLayout, mSearchTransHideLayout;
	private TextView mSearchTransFrom, mSearchTransFromResult, mSearchHistoryClear;
	private TextView mSearchTransTo, mSearchTransPlay;
	private ImageView mSearchTransFullScreen;
	/**
	 * Filled from DbManager only when the box becomes empty; until then it is null and the history
	 * adapter reports zero rows.
	 */
	private ArrayList<SearchHistoryModelItem> mSearchHistoryList;
	private LinearLayout mSearchhistorylayout;
	private ListView mSearchHistoryListView;
	private SearchHistoryListAdapter mSearchHistoryListAdapter;
	private SearchHistoryController mSearchController;
	private RelativeLayout mSearchResultlayout;
	private TransProgressDialog mProgressDialog = null;
	private LinkedList<Statement> voiceDataList = new LinkedList<Statement>();
	private LinkedList<SubCategory> subCatList;
	private int selectItem = 1;

	/**
	 * Indexes into languageKey picked by initTransView; the names found there are resolved to
	 * Language constants through languageTag.
	 */
	private int transFrom;
	private int transTo;
	/**
	 * Set only when parentId matches an entry of languagePkgKey; the translation views are looked
	 * up only in that case, so code that touches them checks this first.
	 */
	private boolean mTransAble = false;
	/**
	 * Maps each Language constant's name() to the constant, so the names stored in languageKey can
	 * be turned back into enum values.
	 */
	private Map<String, Language> languageTag = new HashMap<String, Language>();
	private String[] languageKey;
	private String translatedText;
	private TransModelItem transResultitem;
	/**
	 * True once speech for the current translation has been fetched; transSearchText clears it, so
	 * each new translation fetches its own audio.
	 */
	private boolean speakDownedFlag;
	/**
	 * Animated background of the play button currently showing playback; the handlers end the loop
	 * by switching it to one-shot.
	 */
	private AnimationDrawable animationDrawable;
	private boolean speakFlag;
	private boolean userOld;
	protected Statement voice;
	protected VoiceGuideBusiness business;
	protected PopupWindow mPopup;
	protected int mStyle;
	private static final int TRANSLATE_COMPLETE = 0;
	/**
	 * The only message code the statement handler reacts to; transhandler also reacts to it and to
	 * GET_SPEAK_COMPLETE.
	 */
	private static final int SPEAK_COMPLETE = 1;
	private static final int GET_SPEAK_COMPLETE = 2;
	/**
	 * Passed to business.playVoice for statement audio; on SPEAK_COMPLETE it returns both the
	 * full-screen and the last row's play button to the static icon.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPEAK_COMPLETE:
				// Switching to one-shot lets the running animation finish its current pass and
				// stop, rather than cutting it off mid-frame.
				animationDrawable.setOneShot(true);

				View playButton = mFullScreenView.findViewById(R.id.fullscreen_play_btn);
				View listPlayButton = mLastClickView.findViewById(R.id.play_btn);
				if(playButton!=null){
					playButton.setBackgroundResource(R.drawable.voice_play);
				}
				if(listPlayButton!=null){
					listPlayButton.setBackgroundResource(R.drawable.voice_play);
				}
				break;
			}
		}
	};

	/**
	 * Stores the package id and query under "pkgId" and "searchString", the same keys onCreate
	 * reads back.
	 */
	public static void open(Context context, String pkgId, String search) {
		Intent i = new Intent(context, SearchActivity.class);
		i.putExtra("pkgId", pkgId);
		i.putExtra("searchString", search);
		context.startActivity(i);
	}

	/**
	 * Looks up and wires the views, then calls initMoreView and initTransView; the first text
	 * arrives later, in onResume, so mTransAble is already decided when the watcher first runs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentId = getIntent().getStringExtra("pkgId");
		searchString = getIntent().getStringExtra("searchString");
		business = new VoiceGuideBusiness();
		setContentView(R.layout.activity_search);
		mSearchController = SearchHistoryController.getInstance();

		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Pull-to-refresh is turned off, so the widget behaves as a plain list.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		
		mFullScreenView = findViewById(R.id.fullscreen_layout);
		mFullScreenView.setOnClickListener(this);
		mMoreView = findViewById(R.id.more_layout);
		// No row is selected yet; the row buttons and the more panel both depend on these being
		// set by a row tap.
		mLastClickState = null;
		mLastClickView = null;

		mFavController = FavController.getInstance();
		findViewById(R.id.top_clean_btn).setOnClickListener(this);
		findViewById(R.id.top_cancel_btn).setOnClickListener(this);

		mSearchResultlayout = (RelativeLayout) findViewById(R.id.search_result_layout);

		mSearchhistorylayout = (LinearLayout) findViewById(R.id.search_history_layout);
		mSearchHistoryListView = (ListView) findViewById(R.id.search_history_listview);
		mSearchHistoryListView.setOnItemClickListener(this);
		mSearchHistoryListAdapter = new SearchHistoryListAdapter();
		mSearchHistoryListView.setAdapter(mSearchHistoryListAdapter);
		mSearchHistoryClear = (TextView) findViewById(R.id.search_history_clear);
		mSearchHistoryClear.setOnClickListener(this);

		mEt = (EditText) findViewById(R.id.top_et);
		// Enter and Search are consumed so the EditText takes no action on them; searching already
		// runs on every edit through mTextWatcher.
		mEt.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                	return true;
                }
                return false;
            }
        });
		mEt.addTextChangedListener(mTextWatcher);
		mEt.requestFocus();
		initMoreView();
		initTransView();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Putting the initial query back fires afterTextChanged: a null or empty query shows
        // history, and any other query runs a search.
        mEt.setText(searchString);
    }

	/**
	 * Any string other than "search_history" selects the result page.
	 */
	private void changePage(String string) {
		if (string.equals("search_history")) {
			mSearchhistorylayout.setVisibility(View.VISIBLE);
			mSearchResultlayout.setVisibility(View.GONE);
		} else {
			mSearchhistorylayout.setVisibility(View.GONE);
			mSearchResultlayout.setVisibility(View.VISIBLE);
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// Keeps the caret after the last character, for example after text is set from a
			// history row or in onResume.
			mEt.setSelection(text.length());
			if (!TextUtils.isEmpty(text)) {
				showSearchResult(text);
				changePage("search_result");
			} else {
				// With empty text, the result list is cleared and the translation bar hidden; the
				// history page is shown only when at least one keyword is stored, otherwise an
				// empty result page stays.
				mList = null;
				mListAdapter.notifyDataSetChanged();
				if (mTransAble) {
					mSearchTransLayout.setVisibility(View.GONE);
				}
				mSearchHistoryList = DbManager.getInstance()
						.getSearchHistory();
				if (mSearchHistoryList != null && mSearchHistoryList.size() > 0) {
					mSearchHistoryListAdapter.notifyDataSetChanged();
					changePage("search_history");
				} else {
					changePage("search_result");
				}
			}
		}
	};
	/**
	 * Replaces mList with the controller's matches for this package and text, then resets the
	 * translation bar to its prompt state with the typed text placed inside the prompt label.
	 */
	private void showSearchResult(String text) {
		mList = mSearchController.getSearch(parentId, text);
		if (mTransAble) {
			mSearchTransLayout.setVisibility(View.VISIBLE);
			mSearchTransHideLayout.setVisibility(View.GONE);
			mSearchTransFrom.setText(String.format("在线翻译“%s”", text));
			mSearchTransFrom.setVisibility(View.VISIBLE);
			mSearchTransFromResult.setVisibility(View.GONE);
		}
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * getItem and getItemId return placeholders; each row carries its Statement in its view tag,
	 * and the click handlers read it from there.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.voicelist_listitem, null);
			}
			TextView fromTv = (TextView) convertView
					.findViewById(R.id.list_item_from_tv);
			Statement item = mList.get(position);
			// The tag is how mItemClickListener recovers which statement a tapped row shows.
			convertView.setTag(item);
			
			TextView toTv = (TextView) convertView
					.findViewById(R.id.list_item_to_tv);
			ImageView favBtn = (ImageView) convertView.findViewById(R.id.fav_btn);
			View fullscreenBtn = convertView.findViewById(R.id.fullscreen_btn);
			View moreBtn = convertView.findViewById(R.id.more_btn);
			View playBtn = convertView.findViewById(R.id.play_btn);
			favBtn.setOnClickListener(mItemBtnClickListener);
			fullscreenBtn.setOnClickListener(mItemBtnClickListener);
			moreBtn.setOnClickListener(mItemBtnClickListener);
			playBtn.setOnClickListener(mItemBtnClickListener);
			
			fromTv.setText(item.getSubject());
			toTv.setText(item.getText());
			// When the open statement's row is rebuilt, for instance after scrolling,
			// mLastClickView is moved to the new view.
			if (mExpand && mLastClickState == item) {
				mLastClickView = convertView;
			}
			// Recycled views must be reset to GONE, otherwise an open panel would show on
			// whichever statement reused that view.
			if (mExpand && mLastClickState != null
					&& mLastClickState == item) {
				convertView.findViewById(R.id.hide_layout).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.hide_layout).setVisibility(View.GONE);
			}
			// The star icon follows the statement's collection flag, which favItem toggles.
			if (item.isCollection()) {
				favBtn.setImageResource(R.drawable.fav);
			} else {
				favBtn.setImageResource(R.drawable.fav_disable);
			}
			return convertView;
		}

	};

	/**
	 * Every row button acts on mLastClickState, the statement last tapped, rather than looking up
	 * the row that holds the button.
	 */
	private OnClickListener mItemBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.fullscreen_btn:
				showFullScreenView();
				break;
			case R.id.more_btn:
				openMoreView();
				break;
			case R.id.fav_btn:
				favItem((ImageView) v);
				break;
			case R.id.play_btn:
				playVoice(false);
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Toggles the favourite in three places: FavController storage, the statement's own flag, and
	 * the favourite list of the archive for MainTab.currentPkgId. New favourites go to the front
	 * of that list. The icon is set directly on the button because the adapter is not refreshed
	 * here.
	 */
	private void favItem(ImageView v) {
		if (mLastClickState.isCollection()) {
			mFavController.deleteFav(mLastClickState);
			mLastClickState.setCollection(false);
			VoiceGuideBrazApplication
					.getInstance()
					.getmVoiceArchive(MainTab.currentPkgId)
					.getFavList().remove(mLastClickState);
			v.setImageResource(R.drawable.fav_disable);
		} else {
			mLastClickState.setCollection(true);
			mFavController.fav(mLastClickState,
					mLastClickState.getPkgId(),
					mLastClickState.getCatId());

			VoiceGuideBrazApplication
					.getInstance()
					.getmVoiceArchive(MainTab.currentPkgId)
					.getFavList().addFirst(mLastClickState);

			v.setImageResource(R.drawable.fav);
		}
	}

	/**
	 * Each action closes the more panel; the error action opens CorrectErrorActivity with the last
	 * tapped statement and this package id.
	 */
	private OnClickListener mMoreClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.more_error_btn:
				CorrectErrorActivity.open(SearchActivity.this, mLastClickState,
						parentId, "");
				hideMoreView();
				break;
			case R.id.more_copy_btn:
				copyText();
				hideMoreView();
				break;
			case R.id.more_cancel_btn:
				hideMoreView();
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Collapses the previously open row if a different statement is tapped, then toggles the
	 * tapped row. Opening a row plays its voice and stores its subject as a search keyword;
	 * closing only collapses it. In either case the translation bar returns to its prompt state.
	 */
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView fromTv = (TextView) view.findViewById(R.id.list_item_from_tv);
			LinearLayout hideLayout = (LinearLayout) view.findViewById(R.id.hide_layout);
			fromTv.getLayoutParams();
			hideLayout.getLayoutParams();
			if (mLastClickState != null && mLastClickState != view.getTag()) {
				if (mLastClickView != null) {
					mLastClickView.findViewById(R.id.hide_layout)
							.setVisibility(View.GONE);
				}
			}
			mLastClickView = view;
			mLastClickState = (Statement) view.getTag();
			// isShown also checks the ancestors, so it reports whether the panel is actually
			// visible on screen.
			if (!hideLayout.isShown()){
				hideLayout.setVisibility(View.VISIBLE);
				mExpand = true;
				playVoice(false);
				DbManager.getInstance().insertSearchHistory(
						mLastClickState.getSubject());
			} else {
				hideLayout.setVisibility(View.GONE);
				mExpand = false;
			}
			if (mTransAble && mSearchTransLayout.isShown()){
                mSearchTransFromResult.setVisibility(View.GONE);
                mSearchTransHideLayout.setVisibility(View.GONE);
                mSearchTransFrom.setVisibility(View.VISIBLE);
			}
			InputMethodUtils.hideInputMethod(SearchActivity.this, mEt);
		}
	};

	/**
	 * Joins subject and text with one space; a subject "Hello" and text "Olá" are copied as "Hello
	 * Olá".
	 */
	private void copyText() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(mLastClickState.getSubject() + " "
				+ mLastClickState.getText());
		Toast.makeText(this, "已将语句复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the panel and builds the share content from the last tapped statement, using its
	 * subject and an mp3 link made from its id. ShareEvent.share fills the intent, and the intent
	 * is then passed to the share grid.
	 */
	private void openMoreView() {
		mMoreView.setVisibility(View.VISIBLE);
		Statement voice = mLastClickState;
	        // 在这里调用分享的接口
	        ShareModelItem share = new ShareModelItem();
	        // 分享新浪微博的内容 	#方言分享#/#外语分享#
	        share.setTitle("#方言分享#/#外语分享#");
	        // 分享新浪微博的链接
	        share.setTitleUrl("http://mp3share.example/mp3/mvoice/" + voice.getId() + ".mp3");
	        // 分享新浪微博的描述 
	        share.setText("我在@示例账号 听了一句好玩有用的句子--“" + voice.getSubject() + "”，可以听一下，真人朗读，你值得拥有！   http://mp3share.example/mp3/mvoice/" + voice.getId() + ".mp3");
	        // 分享微信的链接
	        share.setWxUrl("http://mp3share.example/mp3/mvoice/" + voice.getId() + ".mp3");
	        Intent intent = new Intent();
	        ShareEvent.share(intent,SearchActivity.this,share);
	        // 将intent传递给分享的网格中
	        VoiceGuideWeiboGridView weiboGridView = (VoiceGuideWeiboGridView)findViewById(R.id.more_gridview);
	        weiboGridView.setData(intent);
	}

	/**
	 * Tapping the backdrop closes the panel. The empty listener on the bottom layout absorbs taps
	 * inside the panel so they do not reach the backdrop. Finishing a share also closes the panel.
	 */
	private void initMoreView() {
		mMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMoreView();
			}
		});
		mMoreView.findViewById(R.id.more_bottom_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		VoiceGuideWeiboGridView weiboGridView = (VoiceGuideWeiboGridView)findViewById(R.id.more_gridview);
		weiboGridView.setFinishListener(new VoiceGuideWeiboGridView.ShareFinishListener() {
			
			public void onFinish() {
				hideMoreView();
			}
		});

		mMoreView.findViewById(R.id.more_error_btn).setOnClickListener(
				mMoreClickListener);
		mMoreView.findViewById(R.id.more_copy_btn).setOnClickListener(
				mMoreClickListener);
		mMoreView.findViewById(R.id.more_cancel_btn).setOnClickListener(
				mMoreClickListener);
	}

	private void hideMoreView() {
		mMoreView.setVisibility(View.GONE);
	}

	/**
	 * Back closes the full-screen view first, then the more panel, and only when neither is
	 * showing does it leave the activity.
	 */
	public void onBackPressed() {
		if (mFullScreenView != null) {
			if (mFullScreenView.isShown()) {
				hideFullScreenView();
				return;
			}
			if (mMoreView.isShown()) {
				hideMoreView();
				return;
			}
		}
		super.onBackPressed();
	}

	/**
	 * Forces landscape and shows the statement's text. The play and quit listeners are set again
	 * on each call because showTransFullScreenView replaces them with translation versions.
	 */
	private void showFullScreenView() {
		mFullScreenView.setVisibility(View.VISIBLE);
		voice = mLastClickState;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		TextView fromTv = (TextView) mFullScreenView
				.findViewById(R.id.fullscreen_fromtv);
		fromTv.setText(voice.getText());

		mFullScreenView.findViewById(R.id.fullscreen_play_btn)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						playVoice(true);
					}
				});
		mFullScreenView.findViewById(R.id.fullscreen_quit_btn)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideFullScreenView();
					}
				});
	}

	/**
	 * Restores portrait, undoing the landscape lock set when the view opened.
	 */
	private void hideFullScreenView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mFullScreenView.setVisibility(View.GONE);
	}
	
	/**
	 * Plays the statement's own voice when isUserOld is set and a voice exists. Otherwise it
	 * builds a path from parentId and getMp3: parentId "12" and mp3 "a.mp3" give
	 * "/sdcard/mfo/voiceguide_worldcup/pkg/12/files/a.mp3". It then stops any previous animation
	 * and starts a looping animation on the chosen play button. Any exception ends the remaining
	 * steps silently.
	 */
	private void playVoice(boolean fullscreen){
		try {
			voice = mLastClickState;
			if (voice.isUserOld() && voice.getVoice() != null) {
				business.playVoice(SearchActivity.this, voice.getVoice(), handler);
			} else {
				business.playVoice(SearchActivity.this, "/sdcard/mfo/voiceguide_worldcup/pkg/" + parentId
						+ ARCHIVE_SOUND_FOLDER + "/" + voice.getMp3(), handler);
			}
			if (animationDrawable != null && animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
			if(fullscreen){
				mFullScreenView.findViewById(R.id.fullscreen_play_btn).setBackgroundResource(R.drawable.speak);
			}else{
				mLastClickView.findViewById(R.id.play_btn).setBackgroundResource(R.drawable.speak);
			}
			
		    // The drawable is read after setBackgroundResource, so it is the speak animation just
		    // set.
		    animationDrawable = fullscreen ? (AnimationDrawable) mFullScreenView.findViewById(R.id.fullscreen_play_btn).getBackground() 
		    		: (AnimationDrawable) mLastClickView.findViewById(R.id.play_btn).getBackground();
			// A running animation is stopped and started again so it restarts from its first
			// frame.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			} else {
				animationDrawable.setOneShot(false);
				animationDrawable.start();
			}
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Shows the translated text. The play button forwards to onClick with mSearchTransPlay, so
	 * full-screen playback takes the same fetch-or-play path as the inline button, and playTrans
	 * picks the full-screen button because this view is shown.
	 */
	private void showTransFullScreenView(){
		mFullScreenView.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		TextView fromTv = (TextView) mFullScreenView
				.findViewById(R.id.fullscreen_fromtv);
		fromTv.setText(mSearchTransTo.getText());
		mFullScreenView.findViewById(R.id.fullscreen_play_btn).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchActivity.this.onClick(mSearchTransPlay);
					}
				});
		mFullScreenView.findViewById(R.id.fullscreen_quit_btn)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideFullScreenView();
					}
				});
	}

    /**
     * The clean button empties the box, and through the watcher that brings up the history page.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.top_clean_btn) {
            mEt.setText("");
        }else if(v.getId() == R.id.search_trans_from_tv){
        	if (mLastClickState != null) {
        		if (mLastClickView != null) {
					mLastClickView.findViewById(R.id.hide_layout)
							.setVisibility(View.GONE);
					mExpand = false;
				}
        	}
        	
        	DbManager.getInstance().insertSearchHistory(
        			mEt.getText().toString().replace("\n", " "));
			transSearchText();
        }else if(v.getId() == R.id.search_trans_fullscreen_btn){
        	showTransFullScreenView();
        }else if(v.getId() == R.id.search_trans_play_btn){
        	// Cached speech is played at once. Otherwise a progress dialog is shown and
        	// TransPage.speak runs on a new thread, with its result stored in speakDownedFlag.
        	// GET_SPEAK_COMPLETE is posted even when speak throws, so transhandler always
        	// dismisses the dialog.
        	if(speakDownedFlag){
				playTrans(mFullScreenView.isShown());
        	}else{
        		mProgressDialog.setMessage(getString(R.string.getting_audio));
				try {
					// Any exception while showing the dialog is ignored, so the fetch still
					// starts.
					mProgressDialog.show();
				} catch (Exception e) {
				}
				new Thread(){
					public void run(){
						try {
							speakDownedFlag = TransPage.speak(transResultitem
									.getSpeak());
						} catch (Exception e) {
							e.printStackTrace();
						}
						transhandler.sendEmptyMessage(GET_SPEAK_COMPLETE);
					}
					}.start();
				}
        } else {
			// Cancel closes the activity. Clear hides the history panel and empties both the
			// in-memory list and the stored keywords.
			if (v.getId() == R.id.top_cancel_btn) {
				finish();
			}
			if(v == mSearchHistoryClear){
				mSearchhistorylayout.setVisibility(View.GONE);
				mSearchHistoryList.clear();
				mSearchHistoryListAdapter.notifyDataSetChanged();
				DbManager.getInstance().clearSearchHistory();
			}
		}
    }

    /**
     * Stops any playback so audio does not continue after the screen is gone.
     */
    protected void onDestroy() {
		super.onDestroy();
		business.stopPlay();
	}
    
    /**
     * Each languagePkgKey entry is either one package id or a comma-separated list. The index i of
     * the matching entry sets the direction: i == 0 gives from 3 to 0, and any other i gives from
     * 0 to i. For example, parentId "p7" found in entry 2 "p5,p7" gives transFrom 0 and transTo 2,
     * both indexes into languageKey.
     */
    private void initTransView(){
    	String[] languagePkgKeyArr = getResources().getStringArray(R.array.languagePkgKey);
    	//语音库中有这个ID 才显示在线翻译
    	for(int i=0;i<languagePkgKeyArr.length; i++){
    		if (languagePkgKeyArr[i].equals(parentId)) {
    			if (i==0) {
					transFrom = 3;
					transTo = 0;
				}else {
					transFrom = 0;
					transTo = i;
				}
    			mTransAble = true;
    			break;
			}else if (languagePkgKeyArr[i].contains(",")) {
				String[] split = languagePkgKeyArr[i].split(",");
				for (int j = 0; j < split.length; j++) {
					if (split[j].equals(parentId)) {
						if (i==0) {
							transFrom = 3;
							transTo = 0;
						}else {
							transFrom = 0;
							transTo = i;
						}
						mTransAble = true;
						// This break leaves only the inner split loop; the outer scan continues
						// over the remaining entries.
						break;
					}
				}
			}
    	}
    	// Only when translation is enabled are the enum names mapped, languageKey loaded, the
    	// translation views found with their clicks registered, and the progress dialog created.
    	if (mTransAble) {
    		Language[] googlelanguage = Language.values();
    		for(int i=0; i<googlelanguage.length; i++){
    			languageTag.put(googlelanguage[i].name(), googlelanguage[i]);
    		}
    		getResources().getStringArray(R.array.language);
    		languageKey = getResources().getStringArray(R.array.languageKey);
    		mSearchTransLayout = (LinearLayout) findViewById(R.id.search_trans_layout);
    		mSearchTransHideLayout = (LinearLayout) findViewById(R.id.search_trans_hide_layout);
    		mSearchTransFrom = (TextView) findViewById(R.id.search_trans_from_tv);
    		mSearchTransFrom.setOnClickListener(this);
    		mSearchTransFromResult = (TextView) findViewById(R.id.search_trans_from_tv_result);
    		mSearchTransTo = (TextView) findViewById(R.id.search_trans_to_tv);
    		mSearchTransFullScreen = (ImageView) findViewById(R.id.search_trans_fullscreen_btn);
    		mSearchTransFullScreen.setOnClickListener(this);
    		mSearchTransPlay = (TextView) findViewById(R.id.search_trans_play_btn);
    		mSearchTransPlay.setOnClickListener(this);
    		
    		mProgressDialog = new TransProgressDialog(this);
    		mProgressDialog = TransProgressDialog.createDialog(this, getString(R.string.transing));
		}
    }
    
    /**
     * 获取翻译结果
     */
    private void transSearchText() {
        speakFlag = false;
        speakDownedFlag = false;
        mSearchTransPlay.setVisibility(View.GONE);
        mSearchTransTo.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Without a network only a toast is shown, and the bar stays in its cleared state.
        if (!NetStatusHelper.checkNetwork(SearchActivity.this)) {
            Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        }else{
            // Line breaks are turned into spaces; a blank result shows the no-text toast instead
            // of sending a request.
            String text = mEt.getText().toString().replace("\n", " ");
      if (text != null && !text.equals("")) {
    	  		mProgressDialog.setMessage(getString(R.string.transing));
    	  		try {
    	  			mProgressDialog.show();
    	  		} catch (Exception e) {
    	  		}
                // Source and target are the Language constants named by languageKey at transFrom
                // and transTo, sent as their toString values; the reply is handled in
                // handleDataRequestTaskMessage.
                TransRequestModel model = new TransRequestModel(text,
            			languageTag.get(languageKey[transFrom]).toString(),languageTag.get(languageKey[transTo]).toString());
                RequestController.requestData(model, 1, mDataRequestHandler);
            } else {
                Toast.makeText(this, R.string.notranstext, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Handles translation playback and speech fetching. SPEAK_COMPLETE restores the icon on
     * whichever play button is visible. GET_SPEAK_COMPLETE dismisses the dialog and plays, whether
     * or not the fetch set speakDownedFlag.
     */
    Handler transhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case SPEAK_COMPLETE:
            	if(mFullScreenView.isShown()){
            		mFullScreenView.findViewById(R.id.fullscreen_play_btn).setBackgroundResource(R.drawable.voice_play);
            	}else{
            		mSearchTransPlay.setBackgroundResource(R.drawable.voice_play);
            	}
            	animationDrawable.setOneShot(true);
                break;
            case GET_SPEAK_COMPLETE:
            	try {
            		mProgressDialog.dismiss();
            	} catch (Exception e) {
            	}
				playTrans(mFullScreenView.isShown());
				break;
            }
        };
    };

	/**
	 * Starts the looping animation first, then reads the bytes of trans.cache from the cache
	 * folder and passes them to business.playVoice with transhandler. A read or playback failure
	 * is only printed.
	 */
	private void playTrans(boolean fullscreen) {
		if (fullscreen) {
			mFullScreenView.findViewById(R.id.fullscreen_play_btn).setBackgroundResource(R.drawable.speak);
			animationDrawable = (AnimationDrawable) mFullScreenView.findViewById(R.id.fullscreen_play_btn).getBackground();
		}else{
			mSearchTransPlay.setBackgroundResource(R.drawable.speak);
			animationDrawable = (AnimationDrawable) mSearchTransPlay.getBackground();
		}
		if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        } else {
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }
        
		try {
			business.playVoice(SearchActivity.this, FileHandler.readRawDataFromFile(new File("/sdcard/mfo/voiceguide_worldcup/cache",
					"trans.cache")), transhandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * The base class handles the message first; only replies to a TransRequestModel are processed
     * here.
     */
    protected void handleDataRequestTaskMessage(final int status,
    		DataRequestTask task) {
    	super.handleDataRequestTaskMessage(status, task);
    	RequestModel model = task.getModel();
    	if (model instanceof TransRequestModel) {
    		switch (status) {
    		// Only MSG_SUCCESS is treated as a response. Every other status is ignored for
    		// translation requests.
    		case DataRequestEngine.MSG_SUCCESS:
    			// The debug log decodes the bytes with the platform default charset and runs only
    			// when DEBUG is set.
    			if (MfwCommon.DEBUG) {
    				MfwLog.d("VoiveGuide_searchtrans", "handleDataRequestTaskMessage new String(task.getResponse())-->>"+new String(task.getResponse()));
    			}
    			try {
    				// The reply is decoded as UTF-8 before parsing, and the parsed item is kept so
    				// the play button can later fetch its speech.
    				model.parseJson(
    						new String(task.getResponse(), "UTF-8"), task);
    				transResultitem = ((TransRequestModel) model).getmItem();
    				try {
    					mProgressDialog.dismiss();
    				} catch (Exception e) {
    				}
    				// An empty translation dismisses the dialog but leaves the bar in its cleared
    				// state.
    				if (transResultitem != null && !TextUtils.isEmpty(transResultitem.getText())) {
    					translatedText = transResultitem.getText();

    					mSearchTransHideLayout.setVisibility(View.VISIBLE);
    					mSearchTransTo.setText(translatedText);
    					mSearchTransFrom.setVisibility(View.GONE);
    					mSearchTransFromResult.setVisibility(View.VISIBLE);
    					mSearchTransFromResult.setText(mEt.getText().toString());

    					// The play buttons appear only when the reply includes speech data to
    					// fetch.
    					if (TextUtils.isEmpty(transResultitem.getSpeak())) {
							mSearchTransPlay.setVisibility(View.GONE);
							mFullScreenView.findViewById(R.id.fullscreen_play_btn).setVisibility(View.GONE);
						} else {
							mSearchTransPlay.setVisibility(View.VISIBLE);
							mFullScreenView.findViewById(R.id.fullscreen_play_btn).setVisibility(View.VISIBLE);
						}
    				}

    			} catch (Exception e) {
    			}

    			break;

    		default:
    			break;
    		}

    	}
    }

    /**
     * Rows carry their SearchHistoryModelItem in the view tag, and onItemClick reads it back from
     * there.
     */
    private class SearchHistoryListAdapter extends BaseAdapter {

    	@Override
    	public int getCount() {
    		return mSearchHistoryList == null ? 0 : mSearchHistoryList.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return null;
    	}

    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		SearchHistoryModelItem item = mSearchHistoryList.get(position);
    		if (convertView == null) {
    			convertView = getLayoutInflater().inflate(R.layout.suggest_list_item, null);
    		}
    		convertView.setTag(item);
    		TextView suggestTv = (TextView) convertView
    				.findViewById(R.id.suggest_tv);
    		suggestTv.setText(item.getKeyword());
    		return convertView;
    	}

    }

    /**
     * Only history rows are handled. The keyword is encoded to UTF-8 and decoded with the platform
     * default, which is UTF-8 on Android, so the text is unchanged. Setting it in the box runs the
     * search through the watcher, and the keyword is stored again. If encoding fails, an empty
     * string is used, which brings back the history page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	if (parent == mSearchHistoryListView) {
    		String requestKey = "";
    		SearchHistoryModelItem item = (SearchHistoryModelItem) view.getTag();
    		InputMethodUtils.hideInputMethod(this, mEt);
    		try {
    			requestKey = new String(item.getKeyword().getBytes("UTF-8"));
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    		mEt.setText(requestKey);
    		DbManager.getInstance().insertSearchHistory(requestKey);
    	}
    	
    }

}
