/*
 * Shows the English voice archive's categories as a grid of icon tiles and opens the matching
 * screen when a tile is released. onResume reads the category list from the application's English
 * archive and wraps it in CatGridAdapter, which adds a favourites tile in front and gambling and
 * match tiles at the end. Each tile carries a tag of {position, category}, which
 * ItemOnTouchListener reads to swap between pressed and resting icons and to choose what to open.
 * Category icons are read from files under the archive's image folder and cached per category id
 * in two maps, which cleanUpBitmap recycles and empties.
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

public class EnglishCatPanel extends VoiceGuideBaseFragment implements
		View.OnClickListener {

	/**
	 * Holds the one instance handed out by getInstance.
	 */
	private static EnglishCatPanel mCatFragment;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static EnglishCatPanel getInstance() {
		if (mCatFragment == null) {
			mCatFragment = new EnglishCatPanel();
		}
		return mCatFragment;
	}

	private static final String ARCHIVE_IMAGE_FOLDER = "/images";

	/**
	 * Category list of the English archive; the touch listener compares tile positions against its
	 * size, so it must be the list the adapter was built from.
	 */
	protected LinkedList<Category> dataList;

	private GridView catGrid;
	private TextView mSearch;
	private ImageView mSearchSubmit;

	private CatGridAdapter<Category> catListAdapter;
	private VoiceGuideBusiness business;
	private int shareResult;

	private View selectedItemView;

	/**
	 * Caches of decoded icons keyed by category id: bitmapManager holds the pressed-look icons and
	 * selBitmapManager the resting-look icons.
	 */
	private WeakHashMap<String, Bitmap> bitmapManager, selBitmapManager;

	private SharedPreferences pre;

	Handler handler = new Handler() {
	};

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
		// The list and a new adapter are rebuilt on each resume, and catGrid is only assigned in
		// init.
		dataList = VoiceGuideBrazApplication.getInstance().getmVoiceArchiveEN().getListOfCategory();
		catListAdapter = new CatGridAdapter<Category>(activity, dataList);
		catGrid.setAdapter(catListAdapter);
	}

	@Override
	public String getPageName() {
		return null;

	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_official_cat_2;
	}

	@Override
	protected void init() {
		// Both caches are created here, so cleanUpBitmap and the icon loaders need init to have
		// run first.
		bitmapManager = new WeakHashMap<String, Bitmap>();
		selBitmapManager = new WeakHashMap<String, Bitmap>();
		catGrid = (GridView) view.findViewById(R.id.official_cat_grid_view_2);
		mSearch = (TextView) view.findViewById(R.id.top_et_2);// 搜索
		mSearch.setOnClickListener(this);
		mSearchSubmit = (ImageView) view.findViewById(R.id.top_search_iv_2);
		mSearchSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any branch, so it is hidden even for views that open
		// nothing.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
		switch (v.getId()) {
		case R.id.top_et_2:
		case R.id.top_search_iv_2:
			// The field and the icon both open the search screen for the current package, passing
			// the field text with outer spaces trimmed.
			SearchActivity.open(activity, MainTab.currentPkgId, mSearch.getText().toString().trim());
			break;
		}
	}

	/**
	 * Recycles every cached bitmap not yet recycled, resting-look first, then pressed-look, and
	 * empties both maps so the next load decodes from file again.
	 */
	public void cleanUpBitmap() {
		Iterator<Map.Entry<String, Bitmap>> iter = selBitmapManager.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			if (!entry.getValue().isRecycled()) {
				entry.getValue().recycle();
			}
		}
		selBitmapManager.clear();
		iter = bitmapManager.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			if (!entry.getValue().isRecycled()) {
				entry.getValue().recycle();
			}
		}
		bitmapManager.clear();
	}

	/**
	 * Builds a grid entrance animation in which each tile fades in while sliding down from one
	 * tile height above its place.
	 */
	protected LayoutAnimationController getAnimationController() {
		AnimationSet set = new AnimationSet(true);

		int duration = 300;
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		// The delay is a fraction of the 300 ms duration, so each tile starts 150 ms after the one
		// before it, in normal order.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	/**
	 * Returns the cached pressed-look icon or reads and decodes it; any exception while reading or
	 * decoding yields null and nothing is cached.
	 */
	private Bitmap loadIconBitmap(Category cat) {
		Bitmap bitmap = null;

		bitmap = bitmapManager.get(cat.getId());
		if (bitmap == null) {
			String imagePath = "/sdcard/mfo/voiceguide_worldcup/pkg/"
					+ VoiceGuideBrazApplication.getInstance().getmVoiceArchiveEN().getId() + ARCHIVE_IMAGE_FOLDER;
			File iconFile = new File(imagePath, cat.getIconHdName());
			try {
				byte[] iconRaw = null;
				// The HD image is used when its file exists; otherwise the regular icon name in
				// the same folder is read.
				if (iconFile.exists()) {
					iconRaw = FileHandler.readRawDataFromFile(iconFile);
				} else {
					iconRaw = FileHandler.readRawDataFromFile(new File(imagePath, cat.getIconName()));
				}

				if (iconRaw != null) {
					bitmap = ImageHelper.bytesToBitmap(iconRaw);
					bitmapManager.put(cat.getId(), bitmap);
				}
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * Same lookup as loadIconBitmap but for the resting-look icon, using the category's
	 * selected-icon names and its own cache.
	 */
	private Bitmap loadSelIconBitmap(Category cat) {
		Bitmap bitmap = null;

		bitmap = selBitmapManager.get(cat.getId());
		if (bitmap == null) {
			Bitmap iconBitmap = bitmapManager.get(cat.getId());
			String imagePath = "/sdcard/mfo/voiceguide_worldcup/pkg/"
					+ VoiceGuideBrazApplication.getInstance().getmVoiceArchiveEN().getId() + ARCHIVE_IMAGE_FOLDER;
			File selIconFile = new File(imagePath, cat.getSelIconHdName());
			try {
				byte[] selIconRaw = null;
				if (selIconFile.exists()) {
					selIconRaw = FileHandler.readRawDataFromFile(selIconFile);
				} else {
					selIconRaw = FileHandler.readRawDataFromFile(new File(imagePath, cat.getSelIconName()));
				}

				if (selIconRaw != null) {
					bitmap = ImageHelper.bytesToBitmap(selIconRaw);
					selBitmapManager.put(cat.getId(), bitmap);
				}

			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * Fills a category tile with its resting-look icon and name; if the icon can't be loaded, the
	 * ImageView keeps whatever a recycled view last showed.
	 */
	private void updateCatGridItemView(View convertView, Category catObj) {
		Bitmap icon = loadSelIconBitmap(catObj);
		if (icon != null) {
			ImageView iconImg = (ImageView) convertView.findViewById(R.id.official_cat_grid_item_icon_2);
			iconImg.setImageBitmap(icon);
		}
		TextView text = (TextView) convertView.findViewById(R.id.official_cat_grid_item_text_2);
		text.setText(catObj.getName());
	}

	private class CatGridAdapter<E extends Category> extends NewAbstractListAdapter<E> {

		private ItemOnTouchListener itemTouchListener = new ItemOnTouchListener();

		public CatGridAdapter(Context context, LinkedList<E> catList) {
			super(context, catList);
		}

		@Override
		public int getCount() {
			// favourites first, then the categories, then gambling and match
			return list.size() + 3;
		}

		/**
		 * Positions map as follows; with 5 categories the count is 8: 0 is favourites, 1 to 5 are
		 * categories 0 to 4, 6 is gambling and 7 is match.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.official_cat_grid_item_2, parent, false);
				// The touch listener is attached only when a view is first inflated; recycled
				// views keep it and are told apart by the tag set below.
				convertView.setOnTouchListener(itemTouchListener);
			}
			if (position == 0) {
				// Tags are {position, category}; the category is null for the three extra tiles,
				// which is how the touch listener tells them apart.
				convertView.setTag(new Object[] { position, null });
				ImageView iconImg = (ImageView) convertView.findViewById(R.id.official_cat_grid_item_icon_2);
				iconImg.setImageResource(R.drawable.cat_fav_sel);
				TextView text = (TextView) convertView.findViewById(R.id.official_cat_grid_item_text_2);
				text.setText(getString(R.string.fav));
			} else if (position == list.size() + 1) {
				convertView.setTag(new Object[] { position, null });
				ImageView iconImg = (ImageView) convertView.findViewById(R.id.official_cat_grid_item_icon_2);
				TextView text = (TextView) convertView.findViewById(R.id.official_cat_grid_item_text_2);
				// With the switch off the tile gets the disabled icon and grey text; the text
				// colour is not reset in the other branch.
				if (!Config.gamblingSwitch) {
					iconImg.setImageResource(R.drawable.cat_gambling_no);
					text.setTextColor(Color.parseColor("#aaaaaa"));
				} else {
					iconImg.setImageResource(R.drawable.cat_gambling_sel);
				}
				text.setText(getString(R.string.gambling));
			} else if (position == list.size() + 2) {
				convertView.setTag(new Object[] { position, null });
				ImageView iconImg = (ImageView) convertView.findViewById(R.id.official_cat_grid_item_icon_2);
				TextView text = (TextView) convertView.findViewById(R.id.official_cat_grid_item_text_2);
				if (!Config.gamblingSwitch) {
					iconImg.setImageResource(R.drawable.cat_match_no);
					text.setTextColor(Color.parseColor("#aaaaaa"));
				} else {
					iconImg.setImageResource(R.drawable.cat_match_sel);
				}
				text.setText(getString(R.string.match));
			} else {
				// Categories start at position 1 because position 0 is favourites.
				Category catObj = list.get(position - 1);
				convertView.setTag(new Object[] { position, catObj });
				updateCatGridItemView(convertView, catObj);
			}

			return convertView;
		}
	}

	private class ItemOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Shows the pressed icon on down and the resting icon on up or cancel; only up opens a
			// screen.
			Object[] tag = (Object[]) view.getTag();
			Category cat = (Category) tag[1];
			int index = (Integer) tag[0];
			ImageView iconImg = (ImageView) view.findViewById(R.id.official_cat_grid_item_icon_2);
			switch (event.getAction()) {
			// Returning true here claims the gesture so that the later move, up and cancel events
			// reach this listener.
			case MotionEvent.ACTION_DOWN:
				if (cat == null) {
					if (index == 0) {
						iconImg.setImageResource(R.drawable.cat_fav);
					} else if (index == dataList.size() + 1) {
						// A disabled tile still claims the down event but keeps its disabled icon.
						if (!Config.gamblingSwitch)
							return true;
						iconImg.setImageResource(R.drawable.cat_gambling);

					} else if (index == dataList.size() + 2) {
						if (!Config.gamblingSwitch)
							return true;
						iconImg.setImageResource(R.drawable.cat_match);
					}
				} else {
					Bitmap icon = loadIconBitmap(cat);
					if (icon != null) {
						iconImg.setImageBitmap(icon);
					}
				}
				return true;
			// Move is not consumed and changes no icon.
			case MotionEvent.ACTION_MOVE:
				return false;
			// Favourites and real categories both open the voice panel for the English archive,
			// passing the tile's category, which is null for favourites.
			case MotionEvent.ACTION_UP:

				if (cat == null) {

					if (index == 0) {
						iconImg.setImageResource(R.drawable.cat_fav_sel);
						VoicePanel.open(activity,
								VoiceGuideBrazApplication.getInstance().getmVoiceArchiveEN().getId(), cat);
					} else if (index == dataList.size() + 1) {
						// A disabled tile opens nothing and keeps its disabled icon.
						if (!Config.gamblingSwitch)
							return true;
						iconImg.setImageResource(R.drawable.cat_gambling_sel);
						WebViewActivity.open(activity, "http://m.worldcupguide.example/app/mcup/wager.php", getString(R.string.gambling), "", "");
					} else if (index == dataList.size() + 2) {
						if (!Config.gamblingSwitch)
							return true;
						iconImg.setImageResource(R.drawable.cat_match_sel);
						WebViewActivity.open(activity, "http://m.worldcupguide.example/app/mcup/next.php", getString(R.string.match), "", "");
					}
				} else {
					Bitmap icon = loadSelIconBitmap(cat);
					if (icon != null) {
						iconImg.setImageBitmap(icon);
					}

					VoicePanel.open(activity,
							VoiceGuideBrazApplication.getInstance().getmVoiceArchiveEN().getId(), cat);

				}
				// Remembers the last released tile; reached for every up event except on disabled
				// gambling and match tiles.
				selectedItemView = view;
				return true;
			// Cancel only restores the selected-style icon (a greyed tile stays greyed) and opens nothing.
			case MotionEvent.ACTION_CANCEL:
				if (cat == null) {
					if (index == 0) {
						iconImg.setImageResource(R.drawable.cat_fav_sel);
					} else if (index == dataList.size() + 1) {
						// Returning false here skips the rest, matching the break below for
						// enabled tiles.
						if (!Config.gamblingSwitch)
							return false;
						iconImg.setImageResource(R.drawable.cat_gambling_sel);
					} else if (index == dataList.size() + 2) {
						if (!Config.gamblingSwitch)
							return false;
						iconImg.setImageResource(R.drawable.cat_match_sel);
					}
				} else {
					Bitmap icon = loadSelIconBitmap(cat);
					if (icon != null) {
						iconImg.setImageBitmap(icon);
					}
				}
				break;
			}
			return false;
		}
	}
}
