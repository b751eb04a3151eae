/*
 * Lays out the categories from the application's getmVoiceArchivePOR archive as a grid of icon
 * tiles: a favourites tile first, then one tile per category, then two web-page tiles. Tapping a
 * tile opens a voice list or a web page, and tapping the search bar opens the search screen. init
 * finds the views and onResume rebuilds the adapter. The adapter tags each tile with its position
 * and category so the touch listener can tell which tile was hit. Category icons are read from the
 * archive's image folder and cached by category id in two bitmap maps, which cleanUpBitmap
 * recycles and empties.
 */
package com.calterio.voiceguide.brazworldcup.ui.official;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.voiceguide.brazworldcup.Config;
import com.calterio.voiceguide.brazworldcup.R;
import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;
import com.calterio.voiceguide.brazworldcup.business.VoiceGuideBusiness;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Category;
import com.calterio.voiceguide.brazworldcup.main.VoiceGuideBaseFragment;
import com.calterio.voiceguide.brazworldcup.search.SearchActivity;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;
import com.calterio.voiceguide.brazworldcup.utility.file.FileHandler;
import com.calterio.voiceguide.brazworldcup.utility.helper.ImageHelper;
import com.calterio.voiceguide.brazworldcup.web.WebViewActivity;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

public class PortugalCatPanel extends VoiceGuideBaseFragment implements View.OnClickListener {

	/**
	 * Shared instance handed out by getInstance; it is created on the first call and reused after
	 * that.
	 */
	private static PortugalCatPanel mCatFragment;
	
	private GridView catGrid;
	private CatGridAdapter<Category> catListAdapter;
	/**
	 * Bitmaps shown while a category tile is pressed, keyed by category id and filled by
	 * loadIconBitmap; an entry can vanish once its key string is no longer referenced elsewhere,
	 * and the next lookup then rereads the file.
	 */
	private WeakHashMap<String, Bitmap> bitmapManager;
	
	/**
	 * Replaced on every onResume; the touch listener uses its size to find the two trailing tiles,
	 * so it must stay the same list the adapter holds.
	 */
	protected LinkedList<Category> dataList;		// 总category 列表
	
	private VoiceGuideBusiness business;
	
	private TextView mSearch;
	private ImageView mSearchSubmit;
	
	private final static String ARCHIVE_IMAGE_FOLDER = "/images";
	
	/**
	 * Bitmaps shown on a category tile at rest and after release, keyed by category id and filled
	 * by loadSelIconBitmap.
	 */
	private WeakHashMap<String, Bitmap> selBitmapManager;
	
	private SharedPreferences pre;
	
	/**
	 * Tile from the most recent release; a greyed trailing tile returns early and never reaches
	 * this assignment.
	 */
	private View selectedItemView;
	
	public static PortugalCatPanel getInstance(){
		if(mCatFragment == null)
			mCatFragment = new PortugalCatPanel();
		
		return mCatFragment;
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
	public void onResume() {
		super.onResume();
		// The list and adapter are rebuilt on each resume, so category changes in the archive show
		// up after returning to this screen; catGrid must already have been found by init.
		dataList = VoiceGuideBrazApplication.getInstance().getmVoiceArchivePOR().getListOfCategory();
		catListAdapter = new CatGridAdapter<Category>(activity, dataList);
		catGrid.setAdapter(catListAdapter);
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_official_cat;
	}

	@Override
	protected void init() {
		// Both caches start empty on every init call.
		bitmapManager = new WeakHashMap<String, Bitmap>();
		selBitmapManager = new WeakHashMap<String, Bitmap>();
		catGrid = (GridView) view.findViewById(R.id.official_cat_grid_view);
		
		// 搜索框
		mSearch = (TextView) view.findViewById(R.id.top_et);
		mSearch.setOnClickListener(this);
		mSearchSubmit = (ImageView) view.findViewById(R.id.top_search_iv);
		mSearchSubmit.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the id check, so any click this listener receives closes
		// it.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),0); 
		switch (v.getId()) {
		case R.id.top_search_iv:
		case R.id.top_et:
			// The text field and the search icon lead to the same action, searching the current
			// package with the field's trimmed text.
			SearchActivity.open(activity, MainTab.currentPkgId, mSearch.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Recycles every cached bitmap that is not already recycled and then empties both maps, so the
	 * next icon lookup reads the files again.
	 */
	public void cleanUpBitmap() {
		Iterator<Map.Entry<String, Bitmap>> iter = selBitmapManager.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			if(!entry.getValue().isRecycled())
				entry.getValue().recycle();
		}
		selBitmapManager.clear();
		
		iter = bitmapManager.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			if(!entry.getValue().isRecycled())
				entry.getValue().recycle();
		}
		bitmapManager.clear();
	}
	
	// ------------------------ 列表动画 ----------------------------
	protected LayoutAnimationController getAnimationController() {
		// Each child fades in from fully transparent while sliding down from one own height above,
		// over 300 ms.
		int duration = 300;
		
		AnimationSet set = new AnimationSet(true);
		
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF,0.0f
		);
		animation.setDuration(duration);
		set.addAnimation(animation);
		
		// A delay of 0.5 starts each child half an animation later than the one before, so with
		// 300 ms the tiles begin 150 ms apart, in adapter order.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		
		return controller;
	}
	
	// ------------------------- 分类列表的Adapter ---------------------
	private class CatGridAdapter<E extends Category> extends NewAbstractListAdapter<E> {

		private ItemOnTouchListener itemTouchListener;
		
		public CatGridAdapter(Context context, LinkedList<E> catList) {
			super(context, catList);
			itemTouchListener = new ItemOnTouchListener();
		}

		@Override
		public int getCount() {
			// The three extra slots are the favourites tile and the two trailing tiles; with 4
			// categories the count is 7, positions 1 to 4 are categories, 5 is the gambling tile
			// and 6 is the match tile.
			return list.size() + 3;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled views keep their touch listener, so it is attached only when a view is
			// first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.official_cat_grid_item, parent, false);
				convertView.setOnTouchListener(itemTouchListener);
			}
			if (position == 0) {
				// The tag holds the position and a null category; ItemOnTouchListener relies on
				// that null to tell the fixed tiles from category tiles.
				convertView.setTag(new Object[] { position, null });
				ImageView iconImg = (ImageView) convertView.findViewById(R.id.official_cat_grid_item_icon);
				iconImg.setImageResource(R.drawable.cat_fav_sel);
				TextView text = (TextView)convertView.findViewById(R.id.official_cat_grid_item_text);
				text.setText(getString(R.string.fav));
			} else if (position == list.size() + 1) {
				convertView.setTag(new Object[] { position, null });
				ImageView iconImg = (ImageView) convertView.findViewById(R.id.official_cat_grid_item_icon);
				TextView text = (TextView)convertView.findViewById(R.id.official_cat_grid_item_text);
				// With the switch off, the tile gets its greyed icon and grey text, and the touch
				// listener ignores it.
				if(!Config.gamblingSwitch){
					iconImg.setImageResource(R.drawable.cat_gambling_no);
					text.setTextColor(Color.parseColor("#aaaaaa"));
				} else {
					iconImg.setImageResource(R.drawable.cat_gambling_sel);
				}
				text.setText(getString(R.string.gambling));
			} else if (position == list.size() + 2) {
				convertView.setTag(new Object[] { position, null });
				ImageView iconImg = (ImageView) convertView.findViewById(R.id.official_cat_grid_item_icon);
				TextView text = (TextView)convertView.findViewById(R.id.official_cat_grid_item_text);
				if(!Config.gamblingSwitch){
					iconImg.setImageResource(R.drawable.cat_match_no);
					text.setTextColor(Color.parseColor("#aaaaaa"));
				} else {
					iconImg.setImageResource(R.drawable.cat_match_sel);
				}
				text.setText(getString(R.string.match));
			}
			else {
					// Positions are shifted by one because slot 0 holds the favourites tile.
					Category catObj = list.get(position - 1);
					convertView.setTag(new Object[] { position, catObj });
					updateCatGridItemView(convertView, catObj);
				}

			return convertView;
		}
		
	}
	
	/**
	 * 载入图标
	 * @param cat
	 */
	private Bitmap loadIconBitmap(Category cat) {
		// Results are cached by category id, so the file is read once per category until the entry
		// is dropped or cleanUpBitmap runs.
		Bitmap bitmap = bitmapManager.get(cat.getId());
		if(bitmap == null) {
			String imagePath = "/sdcard/mfo/voiceguide_worldcup/pkg/"
								+ VoiceGuideBrazApplication.getInstance().getmVoiceArchivePOR().getId() 
								+ ARCHIVE_IMAGE_FOLDER;
			File iconFile = new File(imagePath, cat.getIconHdName());
			
			byte[] raw;
			try {
				// The HD file is used when it exists; otherwise the plain icon name in the same
				// folder is read.
				if (iconFile.exists()) {	// 先读HD图片
					raw = FileHandler.readRawDataFromFile(iconFile);
				} else {
					raw = FileHandler.readRawDataFromFile(new File(imagePath, cat.getIconName()));
				}
				// A failed read either lands in the empty catch or returns null; in both cases
				// nothing is cached and null is returned, so a later call tries the file again.
				if (raw != null) {
					bitmap = ImageHelper.bytesToBitmap(raw);
					bitmapManager.put(cat.getId(), bitmap);
				}
			} catch (Exception e) { }
		}
		return bitmap;
	}
	
	/**
	 * 选择状态
	 * @param cat
	 */
	private Bitmap loadSelIconBitmap(Category cat) {
		// Same lookup as loadIconBitmap but for the selected-icon names, filling selBitmapManager;
		// a cache hit returns at once without touching the disk.
		Bitmap selBitmap = selBitmapManager.get(cat.getId());
		Bitmap bitmap = null;
		if(selBitmap == null) {
			Bitmap normalBitmap = bitmapManager.get(cat.getId());
			String imagePath = "/sdcard/mfo/voiceguide_worldcup/pkg/"
								+ VoiceGuideBrazApplication.getInstance().getmVoiceArchivePOR().getId() 
								+ ARCHIVE_IMAGE_FOLDER;
			File selIconFile = new File(imagePath, cat.getSelIconHdName());
			
			byte[] raw;
			try {
				if (selIconFile.exists()) {	// 先读HD图片
					raw = FileHandler.readRawDataFromFile(selIconFile);
				} else {
					raw = FileHandler.readRawDataFromFile(new File(imagePath, cat.getSelIconName()));
				}
				if (raw != null) {
					selBitmap = ImageHelper.bytesToBitmap(raw);
					selBitmapManager.put(cat.getId(), selBitmap);
					bitmap = selBitmap;
				}
			} catch (Exception e) { }
		}else {
			bitmap = selBitmap;
		}
		return bitmap;
	}
	
	/**
	 * 更新分类的图标
	 * @param convertView
	 * @param catObj
	 */
	private void updateCatGridItemView(View convertView, Category catObj) {
		// Category tiles at rest show the selected icon; if it cannot be loaded, a recycled view
		// keeps whatever image it had before.
		Bitmap icon = loadSelIconBitmap(catObj);
		if(icon != null) {
			ImageView iconImg = (ImageView) convertView.findViewById(R.id.official_cat_grid_item_icon);
			iconImg.setImageBitmap(icon);
		}
		
		TextView text = (TextView)convertView.findViewById(R.id.official_cat_grid_item_text);
		text.setText(catObj.getName());
	}
	
	private class ItemOnTouchListener implements View.OnTouchListener{
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The tag set in getView gives the adapter position and the category, which is null
			// for the favourites and trailing tiles.
			Object[] tag = (Object[]) view.getTag();
			Category cat = (Category) tag[1];
			int index = (Integer) tag[0];
			
			ImageView iconImg = (ImageView) view.findViewById(R.id.official_cat_grid_item_icon);
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
					// Returning true on ACTION_DOWN, even for a greyed tile, makes the view
					// receive the later events of the same gesture.
					if (cat == null) {
						if(index == 0) {
							iconImg.setImageResource(R.drawable.cat_fav);
						}else if(index == dataList.size() + 1) {
							if(!Config.gamblingSwitch) return true;
							iconImg.setImageResource(R.drawable.cat_gambling);
						}else if(index == dataList.size() + 2){
							if(!Config.gamblingSwitch) return true;
							iconImg.setImageResource(R.drawable.cat_match);
						}
					}else {
						Bitmap icon = loadIconBitmap(cat);
						if(icon != null) {
							iconImg.setImageBitmap(icon);
						}
					}
					
					return true;
				}
				case MotionEvent.ACTION_UP:{
					if (cat == null) {
						if(index == 0) {
							iconImg.setImageResource(R.drawable.cat_fav_sel);
							// The favourites tile opens the voice panel with the null category
							// taken from its tag.
							VoicePanel.open(activity, VoiceGuideBrazApplication.getInstance().getmVoiceArchivePOR().getId(), cat);
							
						}else if(index == dataList.size() + 1){
							if(!Config.gamblingSwitch) return true;
							iconImg.setImageResource(R.drawable.cat_gambling_sel);
							WebViewActivity.open(activity, "http://m.travelguide.example/app/mcup/wager.php", getString(R.string.gambling), "","");
						}else if(index == dataList.size() + 2){
							if(!Config.gamblingSwitch) return true;
							iconImg.setImageResource(R.drawable.cat_match_sel);
							WebViewActivity.open(activity, "http://m.travelguide.example/app/mcup/next.php", getString(R.string.match), "","");
						}
					}else {
						// Releasing restores the resting icon before opening the voice panel for
						// this category.
						Bitmap icon = loadSelIconBitmap(cat);
						if(icon != null) {
							iconImg.setImageBitmap(icon);
						}
						VoicePanel.open(activity, VoiceGuideBrazApplication.getInstance().getmVoiceArchivePOR().getId(), cat);
					}
					selectedItemView = view;
					return true;
				}
				// Moves are not consumed; if the grid takes over the gesture to scroll, the tile
				// receives ACTION_CANCEL instead of ACTION_UP.
				case MotionEvent.ACTION_MOVE:{
					return false;
				}
				// This case falls through to return false after putting the resting icon back (a greyed
				// tile stays greyed).
				case MotionEvent.ACTION_CANCEL: {	// 处理onTouch()事件被父类截获的情况
					if (cat == null) {
						if(index == 0) {
							iconImg.setImageResource(R.drawable.cat_fav_sel);
						}else if(index == dataList.size() + 1) {
							if(!Config.gamblingSwitch) return false;
							iconImg.setImageResource(R.drawable.cat_gambling_sel);
						}else if(index == dataList.size() + 2){
							if(!Config.gamblingSwitch) return false;
							iconImg.setImageResource(R.drawable.cat_match_sel);
						}
					}else {
						Bitmap icon = loadSelIconBitmap(cat);
						if(icon != null) {
							iconImg.setImageBitmap(icon);
						}
					}
				}
			}

			return false;
		}
		
	}
	
	/**
	 * A Handler subclass that overrides nothing, bound to the looper of the thread that builds the
	 * fragment.
	 */
	Handler handler = new Handler() {
	};
	
}
