/*
 * Shows a screen of spoken statements grouped into expandable sections, either the subcategories
 * of one Category or a single favorites section, and plays, favorites, shares, copies or enlarges
 * whichever statement the user last expanded. A static mCat carries the category from open() to
 * onCreate, which picks the page mode before onInit builds the list; onDestroy clears it again.
 * Expanding a row records its Statement and view in mLastClickState and mLastClickView, and every
 * row button, the more overlay and the fullscreen overlay act on that pair rather than on the row
 * they sit in. Playback goes through VoiceGuideBusiness with this activity's Handler, which puts
 * the play buttons back to their idle icon when a completion message arrives.
 */
package com.calterio.voiceguide.brazworldcup.ui.official;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.VoiceGuideWorldCupWeiboGridView;
import cn.sharesdk.onekeyshare.VoiceGuideWorldCupWeiboGridView.ShareFinishListener;

import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;
import com.calterio.voiceguide.brazworldcup.business.FavController;
import com.calterio.voiceguide.brazworldcup.business.VoiceGuideBusiness;
import com.calterio.voiceguide.brazworldcup.corret.CorrectErrorActivity;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Category;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Statement;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.SubCategory;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.brazworldcup.search.SearchActivity;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;
import com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareEvent;
import com.calterio.voiceguide.brazworldcup.ui.share.sdk.ShareModelItem;

import java.util.LinkedList;

public class VoicePanel extends VoiceGuideBaseActivity implements OnClickListener {
    private static final int SHARE_VOICE = 2;

    private static final int LOGIN_WEIBO_FORSHARE = 5;

    protected static final int STYLE_FAVLIST = 1;
    protected static final int STYLE_HOTLIST = 2;

    /**
     * Message code checked in the Handler; on receipt, the play-button animation is ended and the
     * idle icon is restored.
     */
    private static final int SPEAK_COMPLETE = 1;

    /**
     * Folder inside a package directory that holds its mp3 files; playVoice inserts it between
     * parentId and the file name.
     */
    private static final String ARCHIVE_SOUND_FOLDER = "/files";

    public static final int PROGRESS = 0x1;

    protected int mStyle;

    private String parentId;

    /**
     * Static so that open(Context, String, Category) can hand the category to the new activity;
     * onCreate treats null here as the favorites page, and onDestroy resets it so a later open
     * without a category lands on favorites.
     */
    public static Category mCat;

    /**
     * One entry per list group: the category's subcategories, or a single favorites group built in
     * onInit.
     */
    private LinkedList<SubCategory> subCatList;

    /**
     * Starts as the drawable from resources, then is replaced by the background of whichever play
     * button is animating, so the next playVoice can stop it.
     */
    private AnimationDrawable animationDrawable;

    private ImageView speak;

    private LayoutInflater inflater;

    protected ImageButton back;

    protected TextView title;

    protected PopupWindow mPopup;

    /**
     * The adapter reads subCatList on every call, so changes to statements show up after
     * notifyDataSetChanged.
     */
    private ExpandableListAdapter listAdapter;

    // 用于控制是否是收藏的声音列表还是官方声音列表
    private boolean isFavPage;

    // 当前页面使用声音列表
    private LinkedList<Statement> voiceDataList = new LinkedList<Statement>();

    // 收藏的声音列表
    private LinkedList<Statement> favList;

    private int selectItem = 0x1;

    private int INDEX_FAV = 0;

    protected ExpandableListView voiceList;

    protected VoiceGuideBusiness business;

    /**
     * True while a row is expanded; getChildView uses it with mLastClickState to keep the expanded
     * row open when views are recycled.
     */
    private boolean mExpand;

    /**
     * The statement whose row was expanded last; favItem, copyText, openMoreView,
     * showFullScreenView and playVoice all act on it, so it must be set by a row click first.
     */
    private Statement mLastClickState;

    /**
     * The row view that shows mLastClickState; getChildView repoints it when a recycled view takes
     * over that statement.
     */
    private View mLastClickView;

    // 用于处理收藏
    private FavController mFavController;

    private View mFullScreenView;

    private View mMoreView;

    /**
     * Puts the category id rather than a Category object; onCreate looks the id up in the package
     * archive named by parentId to fill mCat.
     */
    public static void open(Context context, String parentId, boolean userOld, String catName,
            String catId, String bgUrl) {
        Intent intent = new Intent(context, VoicePanel.class);
        intent.putExtra("parentId", parentId);
        intent.putExtra("userOld", userOld);
        intent.putExtra("catName", catName);
        intent.putExtra("catId", catId);
        context.startActivity(intent);
    }

    /**
     * A null cat leaves mCat unchanged, so the screen opens in whatever mode the current static
     * value gives.
     */
    public static void open(Context context, String parentId, Category cat) {
        Intent intent = new Intent(context, VoicePanel.class);
        intent.putExtra("parentId", parentId);
        if (cat != null) {
            mCat = cat;
        }
        context.startActivity(intent);
    }

    /**
     * Puts no category, so the screen opens as the favorites page unless mCat is still set.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, VoicePanel.class);
        intent.putExtra("parentId", MainTab.currentPkgId);
        context.startActivity(intent);
    }

    /**
     * Needs setContentView, parentId and isFavPage already set, and mCat non-null when not on the
     * favorites page; returns early without wiring anything if the layout has no title view.
     */
    protected void onInit() {
        title = (TextView)findViewById(R.id.official_voice_title_text);
        if (title == null) {
            return;
        }
        if (isFavPage) {
            title.setText(getString(R.string.fav));
        } else {
            title.setText(mCat.getName());
        }
        // 返回按钮
        back = (ImageButton)findViewById(R.id.official_voice_back);
        back.setOnClickListener(this);
        // 搜索按钮
        findViewById(R.id.top_search_btn).setOnClickListener(this);

        business = new VoiceGuideBusiness();
        mFavController = FavController.getInstance();

        // 标题列表
        voiceList = (ExpandableListView)findViewById(R.id.official_voice_list_view);
        mLastClickState = null;
        mLastClickView = null;
        mLastListIndex = -1;
        subCatList = new LinkedList<SubCategory>();
        voiceList.setOnChildClickListener(new ChildClickListener());
        voiceList.setOnGroupClickListener(new GroupClickListener());
        voiceList.setGroupIndicator(null);
        // Favorites of the package currently shown in MainTab, used both to build the favorites
        // group and to mark favorite statements in checkVoiceListFav.
        favList = VoiceGuideBrazApplication.getInstance().getmVoiceArchive(MainTab.currentPkgId)
                .getFavList();
        if (isFavPage) {
            voiceDataList = favList;
            // An empty favorites page shows the hint and clears hasData so the first group is
            // never expanded, since no group exists.
            if (voiceDataList.size() == 0) {
                findViewById(R.id.no_fav_hint).setVisibility(View.VISIBLE);
                hasData = false;
            } else {
                subCatList = new LinkedList<SubCategory>();
                SubCategory favSub = new SubCategory();
                favSub.setName(getString(R.string.fav));
                favSub.setStatementList(favList);
                subCatList.add(favSub);
            }
        } else {
            subCatList = mCat.getSubCategoryList();
        }
        if (hasData) {
            // Posted so it runs after the adapter below is set, because expandGroup needs groups
            // to exist; it also marks group 0's favorites before its rows are drawn.
            voiceList.post(new Runnable() {
                public void run() {
                    checkVoiceListFav(0);
                    voiceList.expandGroup(0, true);
                }
            });

        }
        listAdapter = new ExpandableListAdapter();
        voiceList.setAdapter(listAdapter);

        mFullScreenView = findViewById(R.id.fullscreen_layout);
        mFullScreenView.setOnClickListener(this);

        mMoreView = findViewById(R.id.more_layout);
        initMoreView();

        // This lookup is replaced on the first playVoice by the play button's own background.
        animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.speak);

    }

    /**
     * 校验列表是否已收藏
     */
    private void checkVoiceListFav(int index) {
        // Only on category pages; for example, if group 0 holds statements with ids 7 and 9 and
        // the favorites list holds id 9, only the statement with id 9 gets its collection flag
        // set. Flags are only set to true here; favItem clears them.
        if (!isFavPage && subCatList.get(index) != null) {
            voiceDataList = (subCatList.get(index)).getStatementList();
            for (Statement newVoice : voiceDataList) {
                for (Statement favStatement : favList) {
                    if (favStatement.getId().equals(newVoice.getId())) {
                        newVoice.setCollection(true);
                    }
                }
            }
        }
    }

    /**
     * Passed to business.playVoice; on SPEAK_COMPLETE, one-shot mode lets the looping animation
     * stop at its last frame, then both the fullscreen and the list play buttons get the idle icon
     * back.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SPEAK_COMPLETE:
                animationDrawable.setOneShot(true);
                View fullscreenPlayButton = mFullScreenView.findViewById(R.id.fullscreen_play_btn);
                View listPlayButton = mLastClickView.findViewById(R.id.play_btn);
                if (fullscreenPlayButton != null) {
                    fullscreenPlayButton.setBackgroundResource(R.drawable.voice_play);
                }
                if (listPlayButton != null) {
                    listPlayButton.setBackgroundResource(R.drawable.voice_play);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onInit, which looks up all its views.
        setContentView(R.layout.view_official_voice);
        Intent i = getIntent();
        try {
            parentId = i.getStringExtra("parentId");
            // Page mode comes from the static mCat, or from the category id that the first open
            // overload puts.
            String catId = i.getStringExtra("catId");
            if (catId != null) {
                // Scans the categories of the package named by parentId; if no id matches, mCat
                // keeps its previous value.
                for (Category cat : VoiceGuideBrazApplication.getInstance().getmVoiceArchive(parentId)
                        .getListOfCategory()) {
                    if (catId.equals(cat.getId())) {
                        mCat = cat;
                    }
                }
            }
            if (mCat == null) {
                isFavPage = true;
            }
        } catch (Exception e) {
        }
        // Obtained before onInit so the inflater is in place when the list is built.
        inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        onInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the next open without a category does not reuse this one.
        mCat = null;
        business.stopPlay();
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            // Any popup still showing is dismissed before the activity finishes.
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
            finish();
        } else if (v == cachedPlayView) {

        } else if (v.getId() == R.id.top_search_btn) {
            // Search runs within the same package, with an empty starting query.
            SearchActivity.open(this, parentId, "");
        }
    }

    class GroupClickListener implements OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Marks favorites for the tapped group's statements before it expands; returning false
            // lets the list do its default expand or collapse.
            checkVoiceListFav(groupPosition);
            return false;
        }

    }

    /**
     * Statement last passed to playback or shown in fullscreen mode, copied from mLastClickState.
     */
    protected Statement voice;

    protected ViewGroup selectedItemView;

    protected int selectedItemIndex = -1;

    /**
     * Cleared only when the favorites page has no entries.
     */
    private boolean hasData = true;

    private int mLastListIndex = -1;

    protected RelativeLayout cachedPlayView;

    /**
     * 列表项点击：展开或收起
     */
    class ChildClickListener implements OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            // Identity comparison of tags: the previous row is collapsed only when it holds a
            // different Statement object.
            TextView fromTv = (TextView)v.findViewById(R.id.list_item_from_tv);
            TextView leftBar = (TextView)v.findViewById(R.id.voice_list_item_left);
            LinearLayout hideLayout = (LinearLayout)v.findViewById(R.id.hide_layout);
            // 收缩上一个展开的列表
            if (mLastClickState != null && mLastClickState != v.getTag() && mLastClickView != null) {

                mLastClickView.findViewById(R.id.hide_layout).setVisibility(View.GONE);
                mLastClickView.findViewById(R.id.voice_list_item_left).setVisibility(
                        View.INVISIBLE);
            }
            mLastClickView = v;
            mLastClickState = (Statement)v.getTag();
            // isShown is false while the hidden area is gone, so the first tap expands and plays
            // and the second collapses without stopping playback.
            if (!hideLayout.isShown()) {
                hideLayout.setVisibility(View.VISIBLE);
                leftBar.setVisibility(View.VISIBLE);
                mExpand = true;
                playVoice(false);
            } else {
                hideLayout.setVisibility(View.GONE);
                leftBar.setVisibility(View.INVISIBLE);
                mExpand = false;
            }

            // Returning false leaves the click unconsumed, so the list still handles it.
            return false;
        }

    }

    /**
     * Groups are entries of subCatList and children are their statements, looked up by position on
     * every call.
     */
    class ExpandableListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflate;

        public ExpandableListAdapter() {
            inflate = (LayoutInflater)VoicePanel.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return subCatList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return subCatList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return subCatList.get(groupPosition).getStatementList().size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return subCatList.get(groupPosition).getStatementList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within their group, so two groups can give the same id.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpand, View view, ViewGroup parent) {
            if (view == null) {
                view = inflate.inflate(R.layout.view_official_voice_title, parent, false);
            }
            TextView name = (TextView)view.findViewById(R.id.voice_title_text);
            TextView num = (TextView)view.findViewById(R.id.voice_title_count);
            ImageView arrow = (ImageView)view.findViewById(R.id.voice_title_arrow);
            name.setText(subCatList.get(groupPosition).getName());
            // The count shown is the size of the group's statement list at draw time.
            num.setText(subCatList.get(groupPosition).getStatementList().size() + "");
            if (isExpand) {
                view.findViewById(R.id.voice_title_bottom).setVisibility(View.VISIBLE);
                arrow.setImageResource(R.drawable.voicelist_title_arrow_2);
            } else {
                view.findViewById(R.id.voice_title_bottom).setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.voicelist_title_arrow_1);
            }

            // The top divider is hidden only for the first group.
            if (groupPosition == 0) {
                view.findViewById(R.id.voice_title_top).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.voice_title_top).setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
                ViewGroup parent) {

            if (view == null) {
                view = inflate.inflate(R.layout.voicelist_listitem, parent, false);
            }
            Statement item = subCatList.get(groupPosition).getStatementList().get(childPosition);
            // The tag is how the click listeners recover the Statement from a row view.
            view.setTag(item);
            TextView from = (TextView)view.findViewById(R.id.list_item_from_tv);
            TextView to = (TextView)view.findViewById(R.id.list_item_to_tv);
            ImageView fav = (ImageView)view.findViewById(R.id.fav_btn);
            View fullscreen = view.findViewById(R.id.fullscreen_btn);
            View more = view.findViewById(R.id.more_btn);
            View play = view.findViewById(R.id.play_btn);
            // All four buttons share one listener, which acts on mLastClickState; they sit in the
            // hidden area, which is open only on the expanded row.
            fav.setOnClickListener(mItemBtnClickListener);
            fullscreen.setOnClickListener(mItemBtnClickListener);
            more.setOnClickListener(mItemBtnClickListener);
            play.setOnClickListener(mItemBtnClickListener);
            from.setText(item.getSubject());
            to.setText(item.getText());
            // 视图复用时更新当前展开项对应的视图
            if (mExpand && mLastClickState == item) {
                mLastClickView = view;
            }
            // Recycled views must have their expanded area reset, otherwise a collapsed statement
            // could show the previous row's open area.
            if (mExpand && mLastClickState != null && mLastClickState == item) {
                view.findViewById(R.id.hide_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.voice_list_item_left).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.hide_layout).setVisibility(View.GONE);
                view.findViewById(R.id.voice_list_item_left).setVisibility(View.INVISIBLE);
            }
            if (item.isCollection()) {
                fav.setImageResource(R.drawable.fav);
            } else {
                fav.setImageResource(R.drawable.fav_disable);
            }
            // The bottom divider is hidden on the last child of each group.
            if (isLastChild) {
                view.findViewById(R.id.voice_list_item_bottom).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.voice_list_item_bottom).setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    // 用于处理展开的相关操作
    private OnClickListener mItemBtnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Buttons are told apart by view id; an unknown id is ignored.
            switch (v.getId()) {
            case R.id.play_btn:
                playVoice(false);
                break;
            case R.id.fav_btn:
                favItem((ImageView)v);
                break;
            case R.id.more_btn:
                openMoreView();
                break;
            case R.id.fullscreen_btn:
                showFullScreenView();
                break;
            default:
                break;
            }
        }

    };

    // 普通列表项点击：展开或收起
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView fromTv = (TextView)view.findViewById(R.id.list_item_from_tv);
            LinearLayout hideLayout = (LinearLayout)view.findViewById(R.id.hide_layout);
            fromTv.getLayoutParams();
            hideLayout.getLayoutParams();
            // 收缩上一个展开的列表
            if (mLastClickState != null && mLastClickState != view.getTag() && mLastClickView != null) {
                mLastClickView.findViewById(R.id.hide_layout).setVisibility(View.GONE);
            }
            mLastClickView = view;
            mLastClickState = (Statement)view.getTag();
            if (!hideLayout.isShown()) {
                hideLayout.setVisibility(View.VISIBLE);
                mExpand = true;
                playVoice(false);
            } else {
                hideLayout.setVisibility(View.GONE);
                mExpand = false;
            }
        }
    };

    /**
     * 收藏
     */
    private void favItem(ImageView fav) {
        // Toggles mLastClickState, not a statement taken from the button's own row, so a row must
        // have been expanded first.
        if (mLastClickState.isCollection()) {
            mFavController.deleteFav(mLastClickState);
            favList.remove(mLastClickState);
            if (isFavPage) {
                // On the favorites page voiceDataList is favList itself, and the statement is also
                // removed from the archive's list for the current package.
                voiceDataList.remove(mLastClickState);
                VoiceGuideBrazApplication.getInstance().getmVoiceArchive(MainTab.currentPkgId)
                        .getFavList().remove(mLastClickState);
            }
            mLastClickState.setCollection(false);
            fav.setImageResource(R.drawable.fav_disable);
            Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            mLastClickState.setCollection(true);
            // The favorite is saved with the statement's own package and category ids and put at
            // the front of the current package's archive list.
            mFavController.fav(mLastClickState, mLastClickState.getPkgId(),
                    mLastClickState.getCatId());
            VoiceGuideBrazApplication.getInstance().getmVoiceArchive(MainTab.currentPkgId)
                    .getFavList().addFirst(mLastClickState);
            fav.setImageResource(R.drawable.fav);
            Toast.makeText(this, "已加入收藏", Toast.LENGTH_SHORT).show();
        }
        // Redraws the rows so fav icons and, on the favorites page, the remaining entries match
        // the new state.
        listAdapter.notifyDataSetChanged();
    }

    private void initMoreView() {
        // A tap on the dimmed area around the panel closes the more overlay.
        mMoreView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMoreView();
            }
        });

        // 拦截底部区域的点击，避免关闭更多层
        mMoreView.findViewById(R.id.more_bottom_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        VoiceGuideWorldCupWeiboGridView weiboGridView = (VoiceGuideWorldCupWeiboGridView)findViewById(R.id.more_gridview);
        // Closes the overlay once the share grid reports that sharing finished.
        weiboGridView.setFinishListener(new ShareFinishListener() {

            @Override
            public void onFinish() {
                hideMoreView();
            }
        });

        mMoreView.findViewById(R.id.more_error_btn).setOnClickListener(mMoreClickListener);
        mMoreView.findViewById(R.id.more_copy_btn).setOnClickListener(mMoreClickListener);
        mMoreView.findViewById(R.id.more_cancel_btn).setOnClickListener(mMoreClickListener);
    }

    private OnClickListener mMoreClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.more_error_btn:
                // The correction screen gets the statement plus its package and category ids.
                CorrectErrorActivity.open(VoicePanel.this, mLastClickState,
                        mLastClickState.getPkgId(), mLastClickState.getCatId());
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
     * 复制文字
     */
    private void copyText() {
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Subject and text joined by one space, e.g. subject "Hi" and text "Olá" give "Hi Olá".
        clipboardManager.setText(mLastClickState.getSubject() + " " + mLastClickState.getText());
        Toast.makeText(this, "已将语句复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    private void openMoreView() {
        mMoreView.setVisibility(View.VISIBLE);

        // Share data is rebuilt each time for the current statement; for a statement with id 42,
        // every link in it ends with /mp3/mvoice/42.mp3.
        Statement voice = mLastClickState;
        ShareModelItem shareModel = new ShareModelItem();
        shareModel.setTitle("#方言分享#/#外语分享#");
        shareModel.setTitleUrl("http://mp3share.example/mp3/mvoice/" + voice.getId() + ".mp3");
        shareModel.setText("我在@世界杯翻译官 听了一句好玩有用的句子--“" + voice.getSubject()
                + "”，可以听一下，真人朗读，你值得拥有！   "
                + "http://mp3share.example/mp3/mvoice/" + voice.getId() + ".mp3");
        shareModel.setWxUrl("http://mp3share.example/mp3/mvoice/" + voice.getId() + ".mp3");

        Intent data = new Intent();
        // ShareEvent fills the Intent, which the grid then uses for its share targets.
        ShareEvent.share(data, this, shareModel);
        VoiceGuideWorldCupWeiboGridView weiboGridView = (VoiceGuideWorldCupWeiboGridView)findViewById(R.id.more_gridview);
        weiboGridView.setData(data);

    }

    private void hideMoreView() {
        mMoreView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the fullscreen view first, then the more overlay, and only then leaves the
        // activity.
        if (mFullScreenView.isShown()) {
            hideFullScreenView();
        } else if (mMoreView.isShown()) {
            hideMoreView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 显示全屏模式
     */
    private void showFullScreenView() {
        mFullScreenView.setVisibility(View.VISIBLE);

        voice = mLastClickState;
        // Fullscreen mode locks the screen to landscape; hideFullScreenView switches it back.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        TextView text = (TextView)mFullScreenView.findViewById(R.id.fullscreen_fromtv);
        // Only the statement's text is shown here, not its subject.
        text.setText(voice.getText());

        // Listeners are set again on every show, replacing the ones from the previous show.
        mFullScreenView.findViewById(R.id.fullscreen_play_btn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playVoice(true);
                    }
                });

        mFullScreenView.findViewById(R.id.fullscreen_quit_btn).setOnClickListener(
                new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        hideFullScreenView();
                    }
                });

    }

    private void hideFullScreenView() {
        // The screen is locked to portrait, not released, after leaving fullscreen.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mFullScreenView.setVisibility(View.GONE);
    }

    /**
     * 播放声音
     * 
     * @param isFullScreen
     */
    private void playVoice(boolean isFullScreen) {

        // Any exception, such as no statement having been clicked, ends the method silently,
        // leaving the remaining steps undone.
        try {

            voice = mLastClickState;

            // A statement flagged as user-old with its own voice value plays that value; others
            // play a file in the package folder, e.g. parentId "p1" and mp3 "a.mp3" give a path
            // ending in /pkg/p1/files/a.mp3.
            if (voice.isUserOld() && voice.getVoice() != null) {
                business.playVoice(this, voice.getVoice(), handler);
            } else {
                business.playVoice(this, "/sdcard/mfo/voiceguide_worldcup/pkg/" + parentId
                        + ARCHIVE_SOUND_FOLDER + "/" + voice.getMp3(), handler);
            }

            // 更新上一个播放按钮的动画状态
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            // 设置播放按钮的动画背景
            if (isFullScreen) {
                mFullScreenView.findViewById(R.id.fullscreen_play_btn).setBackgroundResource(
                        R.drawable.speak);
            } else {
                mLastClickView.findViewById(R.id.play_btn).setBackgroundResource(R.drawable.speak);
            }

            // 加入新的动画控制
            animationDrawable = isFullScreen ? (AnimationDrawable)mFullScreenView.findViewById(
                    R.id.fullscreen_play_btn).getBackground() : (AnimationDrawable)mLastClickView
                    .findViewById(R.id.play_btn).getBackground();
            // Either way the animation loops from the start; one-shot mode is set again only by
            // the completion message in the Handler.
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
}
