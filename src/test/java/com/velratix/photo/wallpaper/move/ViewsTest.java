/*
 * Checks under Robolectric how AspectRatioImageView sizes itself from its drawable and its adjust,
 * relativeTo and widthRatio attributes, and how ColumnGridLayoutManager's span count changes as
 * its list is attached. Sizing cases call measure directly with chosen specs. Grid cases attach a
 * RecyclerView to a live activity and let the main looper lay it out.
 */
package com.velratix.photo.wallpaper.move;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * Every view gets a 200 by 100 shape, so each measurement below expects a 2:1 width-to-height
	 * ratio.
	 */
	private static AspectRatioImageView imageView(Activity activity, AttributeSet attrs) {
		AspectRatioImageView view = new AspectRatioImageView(activity, attrs);
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setIntrinsicWidth(200);
		drawable.setIntrinsicHeight(100);
		view.setImageDrawable(drawable);
		return view;
	}

	private static void measure(AspectRatioImageView view, int width, int widthMode, int height, int heightMode) {
		view.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
	}

	@Test
	public void aspectRatioImageViewSizesToItsDrawable() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		AspectRatioImageView both = imageView(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, "both").build());
		// Both sides may grow up to 400 by 300, so the width fills 400 and the height follows at
		// 400 / 2 = 200, which fits under 300.
		measure(both, 400, MeasureSpec.AT_MOST, 300, MeasureSpec.AT_MOST);
		assertEquals(400, both.getMeasuredWidth());
		assertEquals(200, both.getMeasuredHeight());

		AspectRatioImageView widthOnly = imageView(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, "width").build());
		// The width is fixed at 600, so the expected height comes from it, 600 / 2 = 300, rather
		// than from the 1000 allowed.
		measure(widthOnly, 600, MeasureSpec.EXACTLY, 1000, MeasureSpec.AT_MOST);
		assertEquals(600, widthOnly.getMeasuredWidth());
		assertEquals(300, widthOnly.getMeasuredHeight());

		AspectRatioImageView capped = imageView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.adjust, "both")
				.addAttribute(R.attr.relativeTo, "@id/pager")
				.addAttribute(R.attr.widthRatio, "0.5")
				.build());
		// The ancestor has the id named by relativeTo and is 1000 wide, so a widthRatio of 0.5 is
		// expected to cap the width at 500 and the height at 250.
		FrameLayout ancestor = new FrameLayout(activity);
		ancestor.setId(R.id.pager);
		ancestor.setLayoutParams(new FrameLayout.LayoutParams(1000, 800));
		ancestor.addView(capped);
		measure(capped, 1000, MeasureSpec.AT_MOST, 1000, MeasureSpec.AT_MOST);
		assertEquals(500, capped.getMeasuredWidth());
		assertEquals(250, capped.getMeasuredHeight());
	}

	/**
	 * Attaches the same list the given number of times, starting from a span count of 2, and
	 * returns the count afterwards.
	 */
	private static int spanCountInLaidOutList(int attachments) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView list = new RecyclerView(activity);
		ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);
		list.setLayoutManager(layoutManager);
		for (int i = 0; i < attachments; i++) {
			activity.setContentView(list);
			// Idling the main looper runs the pending layout pass before the next attach or the
			// final read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return layoutManager.getSpanCount();
	}

	@Test
	@Config(qualifiers = "w1080dp-h720dp-land-mdpi")
	public void columnGridAdaptsSpanCountToTheListWidthOnEachAttach() {
		// On a 1080dp-wide landscape screen, two attaches are expected to raise the span count
		// from 2 to 3.
		assertEquals(3, spanCountInLaidOutList(2));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-mdpi")
	public void columnGridKeepsSpanCountWhenNotAdapting() {
		assertEquals(2, spanCountInLaidOutList(1));
	}
}
