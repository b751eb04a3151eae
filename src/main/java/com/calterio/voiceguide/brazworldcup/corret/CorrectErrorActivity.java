/*
 * Lets the person report a mistake in one statement. open() packs the statement's id, subject and
 * text, with the package and category ids, into the Intent extras. onCreate reads them back into
 * fields and shows the subject and text, and a send click posts them with the typed description
 * through RequestController. The reply comes back on the inherited mDataRequestHandler to
 * handleDataRequestTaskMessage, which parses it into the inner request model's accepted flag and
 * then either closes the screen or enables the send button again. The inner model reads the
 * activity's fields when getParams runs, so onCreate must have filled them before any send.
 */
package com.calterio.voiceguide.brazworldcup.corret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Statement;
import com.calterio.voiceguide.brazworldcup.data.request.RequestController;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reports a mistake in a statement: the person describes it and it is posted with the statement to
 * the app's server (correct.php). An empty description is refused.
 */
public class CorrectErrorActivity extends VoiceGuideBaseActivity implements OnClickListener {

    private EditText mContentEt;
    private View mSendBtn;
    /**
     * Copied from the launching Intent in onCreate and sent unchanged as request parameters; each
     * is null when its extra was absent.
     */
    private String mStatementId, mSubject, mText, mPkgId, mCatId;

    /**
     * The extras use plain string keys that onCreate reads back with the same strings, so renaming
     * a key on one side only leaves that field null. statement must be non-null because its
     * getters are called here.
     */
    public static void open(Context context, Statement statement, String pkgId, String catId) {
        Intent i = new Intent(context, CorrectErrorActivity.class);
        i.putExtra("statementId", statement.getId());
        i.putExtra("subject", statement.getSubject());
        i.putExtra("text", statement.getText());
        i.putExtra("pkgId", pkgId);
        i.putExtra("catId", catId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_error);
        Intent i = getIntent();
        mStatementId = i.getStringExtra("statementId");
        mSubject = i.getStringExtra("subject");
        mText = i.getStringExtra("text");
        mPkgId = i.getStringExtra("pkgId");
        mCatId = i.getStringExtra("catId");
        ((TextView) findViewById(R.id.correct_subject_tv)).setText(mSubject);
        ((TextView) findViewById(R.id.correct_text_tv)).setText(mText);
        mContentEt = (EditText) findViewById(R.id.correct_content_et);
        mSendBtn = findViewById(R.id.correct_send_btn);
        mSendBtn.setOnClickListener(this);
        findViewById(R.id.correct_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.correct_back_btn) {
            finish();
        } else if (v == mSendBtn) {
            // Trimmed first, so a description made only of spaces counts as empty and is refused
            // below.
            String content = mContentEt.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.correct_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabled until the reply, so one report is sent once.
            mSendBtn.setEnabled(false);
            // 1 selects POST in RequestController. The result is delivered later to
            // handleDataRequestTaskMessage through mDataRequestHandler.
            RequestController.requestData(new CorrectRequestModel(content), 1, mDataRequestHandler);
        }
    }

    @Override
    protected void handleDataRequestTaskMessage(int what, DataRequestTask task) {
        super.handleDataRequestTaskMessage(what, task);
        // Results for other request models posted to this handler are left to the base class; only
        // this screen's report goes on past this check.
        if (!(task.getModel() instanceof CorrectRequestModel)) {
            return;
        }
        CorrectRequestModel model = (CorrectRequestModel) task.getModel();
        // On failure, or when parsing throws, accepted keeps its default false, so the failure
        // branch below runs and the button is enabled again.
        if (what == DataRequestEngine.MSG_SUCCESS) {
            try {
                model.parseJson(new String(task.getResponse(), "UTF-8"), task);
            } catch (Exception e) {
            }
        }
        if (model.accepted) {
            Toast.makeText(this, R.string.correct_done, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.correct_failed, Toast.LENGTH_SHORT).show();
            mSendBtn.setEnabled(true);
        }
    }

    /**
     * Non-static, so getParams can read the activity's fields. Each send creates a new instance,
     * so accepted starts false for every attempt.
     */
    private class CorrectRequestModel extends RequestModel {

        private final String content;
        boolean accepted;

        CorrectRequestModel(String content) {
            this.content = content;
        }

        @Override
        public String getUrl() {
            return RequestController.getServer() + "correct.php";
        }

        @Override
        public String getRequestCategory() {
            return "correct.php";
        }

        @Override
        public HashMap<String, String> getParams() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pkg_id", mPkgId);
            params.put("cat_id", mCatId);
            params.put("statement_id", mStatementId);
            params.put("subject", mSubject);
            params.put("text", mText);
            params.put("content", content);
            return params;
        }

        /** The server answers {"ret": 0} when it took the report. */
        @Override
        public void parseJson(String json, DataRequestTask task) throws Exception {
            // A missing "ret" defaults to -1 and counts as refused. For example, {"ret":0} sets
            // accepted true, while {"ret":1} or {} set it false; a reply that is not JSON throws
            // here and leaves accepted false.
            accepted = new JSONObject(json).optInt("ret", -1) == 0;
        }
    }
}
