/*
 * Runs a translation screen. The user types text, or dictates it through the iFlytek
 * RecognizerDialog, which appends recognised text to the input. Two spinners choose the source and
 * target languages, and their positions are saved in the "app_setting" preferences. trans() sends
 * a TransRequestModel through RequestController, and handleDataRequestTaskMessage shows the
 * translated text, shows the speak button when the reply carries speech, and stores a cache row.
 * Tapping speak fetches audio on a background thread, then the shared handler plays trans.cache on
 * the UI side and stores a second cache row with the voice bytes under the same transTime.
 */
package com.calterio.voiceguide.brazworldcup.ui.translate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.translate.Language;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.base.utils.InputMethodUtils;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.business.VoiceGuideBusiness;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;
import com.calterio.voiceguide.brazworldcup.data.request.model.TransRequestModel;
import com.calterio.voiceguide.brazworldcup.data.response.TransModelItem;
import com.calterio.voiceguide.brazworldcup.db.DBTranslateCache;
import com.calterio.voiceguide.brazworldcup.db.TransCacheInfo;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseFragment;
import com.calterio.voiceguide.brazworldcup.ui.widget.TransProgressDialog;
import com.calterio.voiceguide.brazworldcup.utility.file.FileHandler;
import com.calterio.voiceguide.brazworldcup.utility.helper.JsonParser;
import com.calterio.voiceguide.brazworldcup.utility.helper.NetStatusHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own clicks, the source spinner's selection and the Enter key of the input, so
 * onClick, onItemSelected and onKey all dispatch on which view fired.
 */
public class TransFragment extends VoiceGuideBaseFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, View.OnKeyListener {

	/**
	 * Both spinners share one adapter, so a position indexes the display array R.array.language
	 * and R.array.languageKey alike; the two arrays must stay the same length and order.
	 */
	private Spinner transfrom, transto ;

	private ArrayAdapter adapter;

	/**
	 * Each entry must equal a Language enum name(), otherwise languageTag.get returns null and the
	 * toString() call in trans() throws a NullPointerException.
	 */
	private String[] languageKey;

	private EditText transtext;
	private TextView transresult;
	private ImageButton clear, speakWrite, alter, speak;
	private Button submit;
	/**
	 * speakDownedFlag true means audio for the current result was already fetched, so a speak tap
	 * replays it without downloading; trans() resets both flags to false.
	 */
	private boolean speakFlag, speakDownedFlag;
	private LinearLayout speakLayout;
	private String translatedText;
	private VoiceGuideBusiness business;
	/**
	 * Filled in init() from Language.values(), keyed by each constant's name().
	 */
	private Map<String, Language> languageTag = new HashMap<String, Language>();

	private SharedPreferences mSharedPreferences;

	/**
	 * Message codes for handler; GET_SPEAK_COMPLETE is sent by the audio-fetch thread in onClick.
	 */
	private final static int TRANSLATE_COMPLETE = 0;
	private final static int SPEAK_COMPLETE = 1;
	private final static int GET_SPEAK_COMPLETE = 2;

	private static TransFragment mTransFragment;

	private TransProgressDialog mProgressDialog = null;

	private AnimationDrawable animationDrawable;
	private Toast mToast;

	
	/**
	 * Creates the instance lazily on the first call and returns that same instance on every later
	 * call.
	 */
	public static TransFragment getInstance() {
		if (mTransFragment == null) {
			mTransFragment = new TransFragment();
		}
		return mTransFragment;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
	@Override
	protected int getLayoutId() {
		return R.layout.view_translate;
	}

	/**
	 * Views are looked up before listeners and adapters use them; the restored spinner positions
	 * default to 0 and 1, so source and target differ on first run.
	 */
	@Override
	protected void init() {
        business = new VoiceGuideBusiness();
        
        transtext = (EditText) view.findViewById(R.id.trans_text);
		transtext.setOnKeyListener(this);
		transtext.addTextChangedListener(mTextWatcher);
		
		transresult = (TextView) view.findViewById(R.id.trans_result);
		transfrom = (Spinner) view.findViewById(R.id.translate_main_from);
		transto = (Spinner) view.findViewById(R.id.translate_main_to);
		
		alter = (ImageButton) view.findViewById(R.id.translate_main_alter);
		alter.setOnClickListener(this);
		
		clear = (ImageButton) view.findViewById(R.id.trans_clear);
		clear.setOnClickListener(this);
		
		submit = (Button) view.findViewById(R.id.trans_submit);
		submit.setOnClickListener(this);
		
		speak = (ImageButton) view.findViewById(R.id.trans_speak);
		speakLayout = (LinearLayout) view.findViewById(R.id.trans_speak_layout);
		speakLayout.setOnClickListener(this);
		
		speak.setOnClickListener(this);

		speakWrite = (ImageButton) view.findViewById(R.id.speak_write);
		speakWrite.setOnClickListener(this);
		
		Language[] googlelanguage = Language.values();
		for (int i = 0; i < googlelanguage.length; i++) {
			languageTag.put(googlelanguage[i].name(), googlelanguage[i]);
		}

		String[] language = view.getResources()
				.getStringArray(R.array.language);
		list = new ArrayList<String>();
		for (int i = 0; i < language.length; i++) {
			list.add(language[i]);
		}
		languageKey = view.getResources().getStringArray(R.array.languageKey);
		adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, list);
		// Spinner drop-down style.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	//更改spinner样式
		pre = activity.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
		transfrom.setAdapter(adapter);
		transto.setAdapter(adapter);
		transfrom.setPromptId(R.string.trans_pro_tile);
		transto.setPromptId(R.string.trans_pro_tile);

		// Restores the last chosen positions written by the two selection listeners.
		int transFrom = pre.getInt("transFrom", 0);
		transfrom.setSelection(transFrom);
		int transTo = pre.getInt("transTo", 1);
		transto.setSelection(transTo);
		transfrom.setOnItemSelectedListener(this);
		// Mirrors onItemSelected but stores the target position under "transTo"; the cast to
		// TextView holds because simple_spinner_item's root is a TextView.
		transto.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences.Editor editor = pre.edit();
				editor.putInt("transTo", position);
				editor.commit();
				TextView tv = (TextView) view;
				tv.setGravity(Gravity.CENTER);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		new TransProgressDialog(activity);
		// One dialog is reused for translating and for fetching audio, and its message is set
		// before each show().
		mProgressDialog = TransProgressDialog.createDialog(activity, getString(R.string.transing));
		mToast = Toast.makeText(activity, "", Toast.LENGTH_LONG);

		mSharedPreferences = activity.getSharedPreferences(
				activity.getPackageName(), Activity.MODE_PRIVATE);
		
		// Logs in to the speech service with the app id before any recognition dialog is opened.
		SpeechUser.getUser().login(activity, null, null, "appid=" + getString(R.string.app_id), null );
	}

	public void onClick(View v) {
		// Dictation clears the input first because recognition results are appended rather than
		// replacing it.
		if (v == speakWrite) {
			transtext.setText("");
			showIatDialog();
		} else if (v == clear) {
			transtext.setText("");
			transresult.setText("");
		} else if (v == submit) {
			trans();
		}
		// The speak button is only shown after a reply with a non-empty speak value, so
		// transResultitem is set by the time this runs.
		if (v == speakLayout || v == speak) {
			if (speakDownedFlag) {
				play();
			} else {
				
				mProgressDialog.setMessage(getString(R.string.getting_audio));
				try {
					mProgressDialog.show();
				} catch (Exception e) {
				}

				// The fetch runs off the UI thread; GET_SPEAK_COMPLETE is sent even after an
				// exception, so the progress dialog is always dismissed. Only fetched audio is
				// played and saved.
				new Thread() {
					public void run() {
						try {
							speakDownedFlag = TransPage
									.speak(transResultitem.getSpeak());
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(GET_SPEAK_COMPLETE);
					}
				}.start();
			}
		} 

		if(v == alter){
			// Swaps the two selections through opt; each setSelection fires its listener, which
			// saves the new position.
			int opt = transfrom.getSelectedItemPosition();
			transfrom.setSelection(transto.getSelectedItemPosition());
			transto.setSelection(opt);
			String selectedFrom = (String) transfrom.getSelectedItem();
			String selectedTo = (String) transto.getSelectedItem();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Hides the soft keyboard so it does not stay open over other screens.
		InputMethodUtils.hideInputMethod(activity, transtext);
		super.onPause();
	}

	/**
	 * Sets the speak animation as the button background, restarting it from the first frame if it
	 * is already running, then hands the bytes of trans.cache and handler to business.playVoice.
	 * The SPEAK_COMPLETE branch later restores the static voice_play icon.
	 */
	private void play() {

		speak.setBackgroundResource(R.drawable.speak);
		animationDrawable = (AnimationDrawable) speak.getBackground();
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		} else {
			animationDrawable.setOneShot(false);
			animationDrawable.start();
		}
		try {
			business.playVoice(activity, FileHandler.readRawDataFromFile(new File("/sdcard/mfo/voiceguide_worldcup/cache", "trans.cache")), handler);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(SPEAK_COMPLETE);
		}
	}

	/**
	 * Last parsed translation reply, read by the audio-fetch thread for its speak value.
	 */
	private TransModelItem transResultitem;

    @Override
    protected void handleDataRequestTaskMessage(int type,
            DataRequestTask task) {
        super.handleDataRequestTaskMessage(type, task);
        RequestModel model = task.getModel();
        if (model instanceof TransRequestModel) {
            switch (type) {
                case DataRequestEngine.MSG_SUCCESS:
                    if (MfwCommon.DEBUG) {
                        MfwLog.d("RoadBookCover", "handleDataRequestTaskMessage new String(task.getResponse())-->>"+new String(task.getResponse()));
                    }
                    try {
                        // The response bytes are decoded as UTF-8 before parsing, so the platform
                        // charset never affects non-Latin results.
                        model.parseJson(new String(task.getResponse(), "UTF-8"),
                                task);
                        transResultitem = ((TransRequestModel) model).getmItem();
                        try{
        					mProgressDialog.dismiss();
        				}catch (Exception e) {
        				}
        				// Only a non-empty translated text updates the screen; otherwise the
        				// dialog just closes and the result stays blank, as trans() left it.
        				if (transResultitem != null
        						&& !TextUtils.isEmpty(transResultitem.getText())) {
        					translatedText = transResultitem.getText();
        					transresult.setText(translatedText);
        					// Submit is hidden after success; the TextWatcher shows it again as
        					// soon as the input is edited.
        					submit.setVisibility(View.GONE);
        					if (TextUtils.isEmpty(transResultitem.getSpeak())) {
        						speak.setVisibility(View.GONE);
        					} else {
        						speak.setVisibility(View.VISIBLE);
        					}
        					// Writes a cache row without voice data and sets transTime for a later
        					// voice row.
        					saveTransCacheText();
        				} 
                    } catch (Exception e) {
        				try{
        					mProgressDialog.dismiss();
        				}catch (Exception ex) {
        				}
        			}
                    break;

                // A failure only closes the progress dialog.
                case DataRequestEngine.MSG_FAILURE:
                	try{
    					mProgressDialog.dismiss();
    				}catch (Exception ex) {
    				}
                    break;
            }
        }
    }

	@Override
	public String getPageName() {
		return null;
	}

	private List<String> list;
	private SharedPreferences pre;

	/**
	 * Saves the source position under "transFrom" and centres the chosen item's text.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		SharedPreferences.Editor editor = pre.edit();
		editor.putInt("transFrom", position);
		editor.commit();
		TextView tv = (TextView) view;
		tv.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that builds the
	 * fragment and runs these branches there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TRANSLATE_COMPLETE) {
				try{
					mProgressDialog.dismiss();
				}catch (Exception e) {
				}
				if (translatedText != null) {
					// Keeps the text between index 2 and the last quote; for example, [, ", H, o,
					// l, a, " gives i = 6 and substring(2, 6) = "Hola". With no quote the text is
					// kept whole.
					int i = translatedText.lastIndexOf("\"");
					translatedText = i < 0 ? translatedText
							: translatedText.substring(1 + 1, i);
					transresult.setText(translatedText);
					if (speakFlag) {
						speak.setVisibility(View.VISIBLE);
						animationDrawable.setOneShot(true);
					} else {
						speak.setVisibility(View.GONE);
					}
	                saveTransCacheText();
				} 
			} else if (msg.what == SPEAK_COMPLETE) {
				speak.setBackgroundResource(R.drawable.voice_play);
				animationDrawable.setOneShot(true);
			} else if (msg.what == GET_SPEAK_COMPLETE) {
				try{
					mProgressDialog.dismiss();
				}catch (Exception e) {
				}
				if (speakDownedFlag) {
					play();
					saveTransCacheVoice();
				}
			}
		}
	};

	public void onNothingSelected(AdapterView<?> parent) {
	}
	
    /**
     * Returns null if the cache file cannot be read, so the stored voice is then null.
     */
    private byte[] getCacheVoice(){
    	File file = new File("/sdcard/mfo/voiceguide_worldcup/cache", "trans.cache");
    	byte[] voiceData = null;
		try {
			voiceData = FileHandler.readRawDataFromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  voiceData;
    }
	
	private String transTime;
    /**
     * Every call inserts a new row with the current selections, input and translatedText, and
     * stamps it with the current time in milliseconds.
     */
    private void saveTransCacheText(){
		DBTranslateCache transCacheDB = new DBTranslateCache();
		transCacheDB.createDb();
		TransCacheInfo transInfo = new TransCacheInfo();
		transTime = String.valueOf(System.currentTimeMillis());
		transInfo.setTime(transTime);
		transInfo.setFromlan(transfrom.getSelectedItem().toString());
		transInfo.setTolan(transto.getSelectedItem().toString());
		transInfo.setContent(transtext.getText().toString());
		transInfo.setResult(translatedText);
		transInfo.setVoice(null);
		transCacheDB.insertTransInfo(transInfo);
    }

    /**
     * Same fields as saveTransCacheText, plus the bytes of trans.cache, keyed by the earlier
     * transTime rather than a new time.
     */
    private void saveTransCacheVoice(){
		DBTranslateCache transCacheDB = new DBTranslateCache();
		transCacheDB.createDb();
		TransCacheInfo transInfo = new TransCacheInfo();
		transInfo.setTime(transTime);
		transInfo.setFromlan(transfrom.getSelectedItem().toString());
		transInfo.setTolan(transto.getSelectedItem().toString());
		transInfo.setContent(transtext.getText().toString());
		transInfo.setResult(translatedText);
		transInfo.setVoice(getCacheVoice());
		transCacheDB.insertTransInfo(transInfo);
    }

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// Empty input hides clear and submit and wipes the old result; any text shows both buttons
		// again.
		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			if (TextUtils.isEmpty(content)) {
				clear.setVisibility(View.INVISIBLE);
				submit.setVisibility(View.INVISIBLE);
				transresult.setText("");
			} else {
				clear.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Consumes only the Enter key-down, which starts a translation; all other keys and the Enter
	 * key-up return false and reach the EditText as usual.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				trans();
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Resets the speak flags and hides the speak button, so audio from a previous result is never
	 * replayed for the new one.
	 */
	private void trans() {
		speakFlag = false;
		speakDownedFlag = false;
		speak.setVisibility(View.GONE);
		transresult.setText("");
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(transtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if (!NetStatusHelper.checkNetwork(activity)) {
			Toast.makeText(activity, R.string.noNetwork, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Newlines become spaces, so multi-line input is sent as one line.
			String text = transtext.getText().toString().replace("\n", " ");
			if (text.equals(null) || text.equals("")) {
				Toast.makeText(activity, R.string.notranstext, Toast.LENGTH_SHORT)
						.show();
			} else {

				mProgressDialog.setMessage(activity.getString(R.string.transing));
				try{
					mProgressDialog.show();
				} catch (Exception e) {
				}

			    // Each spinner position maps through languageKey and languageTag to a Language,
			    // whose toString() is sent; the reply for this TransRequestModel is handled in
			    // handleDataRequestTaskMessage.
			    RequestController.requestData(new TransRequestModel(
                        text,
                        languageTag.get(languageKey[transfrom
                                .getSelectedItemPosition()]).toString(),
                        languageTag.get(languageKey[transto
                                .getSelectedItemPosition()]).toString()),
                        1, mDataRequestHandler);
			}
		}
	}

	/**
	 * Builds a new dialog on each call, with the engine domain and sample rate read from the
	 * package-named preferences; "rate8k" selects 8000 and any other value 16000.
	 */
	public void showIatDialog() {
		iatDialog = new RecognizerDialog(activity);
		String engine = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine), getString(R.string.preference_default_iat_engine));
		iatDialog.setParameter("cloud_grammar", null);
		iatDialog.setParameter("domain", engine);
		
		String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
		if( rate.equals( "rate8k" ) ){
			iatDialog.setParameter( "sample_rate", "8000" );
		}else{
			iatDialog.setParameter( "sample_rate", "16000" );
		}
		
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
		showTip(getString(R.string.text_iat_begin));
	}
	
	private RecognizerDialog iatDialog;	
	
	RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		// May be called several times per session; each parsed piece is appended to the input and
		// the cursor is moved to the end.
		public void onResult(RecognizerResult results, boolean isLast) {
			
			// 识别结果为json格式，解析出文本后追加到输入框
			String text = JsonParser.parseIatResult(results.getResultString());
			
			transtext.append(text);
			transtext.setSelection(transtext.length());
		}
		
		public void onError(SpeechError error) {
	}
	};

	/**
	 * Reuses the single mToast, so a new tip replaces the current text instead of queueing another
	 * toast; empty strings are ignored.
	 */
	private void showTip(String str) {
		if (!TextUtils.isEmpty(str)) {
			mToast.setText(str);
			mToast.show();
		}
	}
}
