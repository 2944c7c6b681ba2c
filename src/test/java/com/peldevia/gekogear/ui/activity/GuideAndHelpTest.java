/*
 * Covers the first-use guide's three-page pager and HelpActivity's help picture. The guide test
 * clicks the next button on the visible page at each step and checks the step label, the button
 * text, the pager's item and when the screen finishes. The help test starts OutsideServers, joins
 * Wi-Fi, sets a Thai locale and uses MainActivityTest.settle to wait for the picture to be decoded
 * and drawn, telling languages apart by the picture's width. tearDown destroys the help screen
 * when one was built, restores the locale saved at construction, stops HTTP and leaves the
 * network.
 */
package com.peldevia.gekogear.ui.activity;

import static com.peldevia.gekogear.ui.activity.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.peldevia.gekogear.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import standin.OutsideServers;
import standin.Phone;
import standin.StandIn;

/** The first-use guide's pages, and the help pictures fetched from the help server per language. */
@RunWith(RobolectricTestRunner.class)
public class GuideAndHelpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Locale locale = Locale.getDefault();
    private ActivityController<HelpActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Locale.setDefault(locale);
        StandIn.stopHttp();
        Phone.leave();
    }

    @Test
    public void guideShowsThreeStepsNextAdvancesAndFinishCloses() {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_container);
        assertEquals(3, pager.getAdapter().getCount());
        for (int step = 0; step < 3; step++) {
            // The pager keeps neighbouring pages as children too, so child order does not give the
            // page on show; currentPage finds it by label.
            View page = currentPage(pager);
            assertEquals((step + 1) + "/3", ((TextView) page.findViewById(R.id.tv_index)).getText().toString());
            assertEquals(activity.getString(step == 2 ? R.string.guide_finish : R.string.next_step),
                    ((TextView) page.findViewById(R.id.btn_next)).getText().toString());
            page.findViewById(R.id.btn_next).performClick();
            // Only the third click finishes the screen; the item index stops at 2.
            assertEquals(step == 2, activity.isFinishing());
            assertEquals(Math.min(step + 1, 2), pager.getCurrentItem());
            settle(() -> false, 100); // lays out the next page and lifts ButterKnife's (static) click debounce
        }
    }

    /** The page the pager shows: the child whose step label matches its current item. */
    private static View currentPage(ViewPager pager) {
        // Labels read "k/3" with k counted from 1, so item 0 is "1/3".
        String index = (pager.getCurrentItem() + 1) + "/3";
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView label = pager.getChildAt(i).findViewById(R.id.tv_index);
            if (label != null && index.contentEquals(label.getText())) {
                return pager.getChildAt(i);
            }
        }
        // Fails when no child carries the current item's label.
        throw new AssertionError("no page " + index);
    }

    @Test
    public void helpPictureFollowsThePhonesLanguageThenThePickedOne() throws Exception {
        OutsideServers.start(folder.newFolder("servers"));
        Phone.joinCameraWifi("");
        Locale.setDefault(new Locale("th"));
        controller = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra(HelpActivity.EXTRA_TYPE, 1)).setup();
        HelpActivity activity = controller.get();
        assertEquals(activity.getString(R.string.use_guide), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        SubsamplingScaleImageView picture = activity.findViewById(R.id.image_view);
        // the stand-in's pictures are 120 + 10 * language (en, zh, th) wide, 200 + 10 * kind (install, manual) high
        assertTrue(settle(() -> drawn(picture) && picture.getSWidth() == 140, 10_000));
        // EXTRA_TYPE 1 gives kind 1, so the height is 200 + 10 × 1 = 210.
        assertEquals(210, picture.getSHeight());
        // The progress bar is gone once the picture is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        activity.findViewById(R.id.iv_change).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking English closes the popup and loads the picture again, now 120 + 10 × 0 = 120
        // wide.
        popup.getContentView().findViewById(R.id.en).performClick();
        assertFalse(popup.isShowing());
        assertTrue(settle(() -> drawn(picture) && picture.getSWidth() == 120, 10_000));
    }

    /** Draws the picture view as the screen would; true once its picture is decoded and shown. */
    private static boolean drawn(SubsamplingScaleImageView view) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must have been laid out
        // before this is called.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return view.isImageLoaded();
    }
}
