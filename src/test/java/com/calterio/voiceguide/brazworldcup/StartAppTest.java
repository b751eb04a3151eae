/*
 * Robolectric test of a first start. AppStart.clean wipes ROOT and runs Application.onCreate,
 * which must extract both packages. MainTab is then built and each bottom tab is tapped in turn,
 * checking the pager page, the language label and each page's category grid. report draws the
 * screen in native graphics mode, writes it to the file named by the start.png property and prints
 * the visible texts. A final onCreate confirms that a package already present is not extracted
 * again.
 */
package com.calterio.voiceguide.brazworldcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calterio.voiceguide.brazworldcup.data.pkgjson.Category;
import com.calterio.voiceguide.brazworldcup.ui.MainTab;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start job, and the README's start command: the manifest's Application starts on an empty
 * storage folder, then the launcher activity MainTab. Prints the screen's visible texts and writes
 * target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /**
     * The folder the app writes its cache and crash files under; AppStart.ROOT points here.
     */
    static final File ROOT = new File("/sdcard/mfo/voiceguide_worldcup");

    static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and only that entry is deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    @Test
    public void startsToMainScreenWithBothPackages() throws Exception {
        VoiceGuideBrazApplication app = AppStart.clean();
        assertTrue(new File(ROOT, "pkg/83/images").isDirectory());
        assertTrue(new File(ROOT, "pkg/84/files").isDirectory());

        ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class).setup();
        MainTab main = controller.get();
        // Idling runs the work that start-up posted to the main looper before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView label = (TextView) main.findViewById(R.id.pkg_language);
        assertEquals("当地语", label.getText().toString());
        assertGrid(main, R.id.official_cat_grid_view, app.getmVoiceArchivePOR().getListOfCategory());
        report(main);

        // home is the middle tab: it moves the pager to page 1 and switches the label and the grid
        // to the second package.
        main.findViewById(R.id.main_tab_button_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("英语", label.getText().toString());
        assertGrid(main, R.id.official_cat_grid_view_2, app.getmVoiceArchiveEN().getListOfCategory());

        main.findViewById(R.id.main_tab_button_trans).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        main.findViewById(R.id.main_tab_button_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("当地语", label.getText().toString());

        // A second start finds pkg/83 and does not extract again.
        File marker = new File(ROOT, "pkg/84/images");
        // Extraction would recreate this deleted folder, so its staying missing is how the skip is
        // detected.
        delete(marker);
        app.onCreate();
        assertFalse(marker.exists());
        main.finish();
        controller.pause().stop().destroy();
    }

    private static void assertGrid(MainTab main, int gridId, List<Category> categories) {
        GridView grid = (GridView) main.findViewById(gridId);
        assertTrue(categories.size() > 0);
        // favourites, one cell per category, then gambling and match
        assertEquals(categories.size() + 3, grid.getAdapter().getCount());
        List<String> texts = new ArrayList<String>();
        collectTexts(grid, texts, false);
        for (Category c : categories) {
            // Each category name must appear among the texts shown; the failure message lists
            // every text collected.
            assertTrue(c.getName() + " in " + texts, texts.contains(c.getName()));
        }
    }

    private static void collectTexts(View v, List<String> out, boolean onScreen) {
        // With onScreen false only isShown is required, so grid cells scrolled out of view still
        // count; with onScreen true, views entirely clipped off screen are skipped.
        if (!v.isShown() || (onScreen && !v.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out, onScreen);
            }
        }
    }

    /** Prints the visible texts and writes the screen to target/start.png. */
    private static void report(MainTab main) throws Exception {
        View decor = main.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // drawing lets the pager's page change finish
        for (int i = 0; i < 20; i++) {
            decor.draw(new Canvas(bitmap));
            // Each pass advances the looper clock by 50 ms, so the 20 passes give 1000 ms for
            // animations to settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        List<String> texts = new ArrayList<String>();
        collectTexts(decor, texts, true);
        System.out.println("Visible texts: " + texts);
        // The start.png system property must be set and name a path with a parent directory, which
        // mkdirs creates.
        File png = new File(System.getProperty("start.png"));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
