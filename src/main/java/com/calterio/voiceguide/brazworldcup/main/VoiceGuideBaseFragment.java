/*
 * Common base for fragment pages. onAttach keeps the host activity, onCreateView inflates the
 * subclass's layout into view and then calls init, and request results on mDataRequestHandler go
 * to handleDataRequestTaskMessage. Subclasses supply the layout id, the setup step and a page
 * name.
 */
package com.calterio.voiceguide.brazworldcup.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;

/**
 * Base of the pager's pages: inflates getLayoutId() into view, then calls init(). Request results
 * arrive as in VoiceGuideBaseActivity.
 */
public abstract class VoiceGuideBaseFragment extends Fragment {

    protected View view;
    protected Activity activity;
    protected LayoutInflater inflater;

    protected Handler mDataRequestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof DataRequestTask) {
                handleDataRequestTaskMessage(msg.what, (DataRequestTask) msg.obj);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(getLayoutId(), container, false);
        // Runs after view and inflater are set, so init can look up children in view; activity was
        // already set in onAttach.
        init();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    public abstract String getPageName();

    protected void handleDataRequestTaskMessage(int what, DataRequestTask task) {
    }
}
