package com.selromex.games.roofbike;

import static org.junit.Assert.*;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoofBikeActivityTest {
	@Test
	public void startsFullScreenWithHiddenBanner() {
		RoofBikeActivity activity = Robolectric.buildActivity(RoofBikeActivity.class).setup().get();
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout main = (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, main.getChildCount());
		assertTrue(main.getChildAt(0) instanceof GLSurfaceView);
		assertTrue(main.getChildAt(1) instanceof LinearLayout);
		assertEquals(View.GONE, main.getChildAt(1).getVisibility());
	}
}
