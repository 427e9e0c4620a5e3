/*
 * Robolectric tests of LookOutView. Each test sets up a real MainActivity and takes its view. Each
 * test then drives the renderer, the touch handler or the touch-message handler. Engine calls are
 * read back as "LookOut" log lines through MainActivityTest.engine(), filtered by prefix.
 */
package com.telrivan.dodge.android;

import static com.telrivan.dodge.android.MainActivityTest.engine;
import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LookOutViewTest {
	LookOutView view;

	@Before
	public void start() {
		view = Robolectric.buildActivity(MainActivity.class).setup().get().view;
		// Clearing after setup drops the startup lines, so prefix matches see only this test's
		// calls.
		ShadowLog.clear();
	}

	private List<String> calls(String name) {
		return engine().stream().filter(l -> l.startsWith(name)).toList();
	}

	@Test
	public void rendersThroughTheEngineWhileRenderIsOn() throws Exception {
		// The renderer field is private, so reflection is the only way to reach it.
		Field field = LookOutView.class.getDeclaredField("renderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
		renderer.onSurfaceCreated(null, null);
		int width = view.getContext().getResources().getDisplayMetrics().widthPixels;
		int height = view.getContext().getResources().getDisplayMetrics().heightPixels;
		// Surface creation must init the engine once with the display width and height, followed
		// by 0.
		assertEquals(List.of("init " + width + " " + height + " 0"), calls("init"));

		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		// Both frames log the same 0.0333 step.
		assertEquals(List.of("gfRender 0.0333", "gfRender 0.0333"), calls("gfRender"));
		// render is a static flag shared by every view; the finally restores it so later tests
		// don't run with rendering off.
		LookOutView.render = false;
		try {
			renderer.onDrawFrame(null);
		} finally {
			LookOutView.render = true;
		}
		assertEquals(2, calls("gfRender").size());
	}

	/**
	 * Takes x,y pairs, one pair per pointer, and pointer i gets id i; e.g. (1, 2, 30, 40) gives
	 * pointer 0 at (1,2) and pointer 1 at (30,40).
	 */
	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		int[] ids = new int[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, ids, coords, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void passesOneAndTwoPointerTouchesToTheEngine() {
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
		// Expected below: a second-pointer down begins only pointer 1, a move reports both
		// pointers, a second-pointer up ends pointer 1, and a plain pointer up with no index bits
		// ends pointer 0.
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_2_DOWN, 1, 2, 30, 40));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 4, 31, 41));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_2_UP, 5, 6, 32, 42));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 7, 8, 33, 43));
		assertEquals(List.of("TouchBegan 0 10 20", "TouchMoved 0 11 21", "TouchEnded 0 12 22",
				"TouchBegan 1 30 40", "TouchMoved 0 3 4", "TouchMoved 1 31 41", "TouchEnded 1 32 42",
				"TouchEnded 0 7 8"), calls("Touch"));
	}

	@Test
	public void endsATouchFromAMessageWithIdXAndY() {
		// A message without "y" must end no touch; only the full message logs "TouchEnded 1 2 3".
		Message partial = new Message();
		partial.getData().putInt("id", 1);
		partial.getData().putInt("x", 2);
		view.handlerTouch.handleMessage(partial);
		Message full = new Message();
		Bundle data = new Bundle();
		data.putInt("id", 1);
		data.putInt("x", 2);
		data.putInt("y", 3);
		full.setData(data);
		view.handlerTouch.handleMessage(full);
		assertEquals(List.of("TouchEnded 1 2 3"), calls("Touch"));
	}
}
