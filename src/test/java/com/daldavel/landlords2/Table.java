package com.daldavel.landlords2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the menu, its start button and the table that it opens. The test drives the frames
 * as CanvasThread does (gameLogic, then paint unless auto-paused) on a Canvas over a Bitmap.
 */
class Table {
	final ActivityController<DDZ> menu;
	final ActivityController<GameActivity> game;
	final GameActivity activity;
	GameView view;
	final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	final Canvas canvas = new Canvas(screen);
	/** The status after the last frame. */
	GameView.GameStatus last;

	/** The menu and the game's activity, still on the loading screen. DDZ is never destroyed. */
	Table() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/"
				+ R.raw.music_background), new ShadowMediaPlayer.MediaInfo(1000, 0));
		menu = Robolectric.buildActivity(DDZ.class).setup();
		menu.get().findViewById(R.id.menu_btn_start).performClick();
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		game = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = game.get();
	}

	/** The table, once Sounds and Ui have loaded. */
	static Table loaded() {
		final Table t = new Table();
		t.idleUntil(() -> t.activity.findViewById(R.id.gameview) != null);
		t.view = (GameView) t.activity.findViewById(R.id.gameview);
		return t;
	}

	void idleUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	GameView.GameStatus frame() {
		last = view.gameLogic();
		if (last != GameView.GameStatus.PAUSE_AUTO)
			view.paint(canvas);
		shadowOf(Looper.getMainLooper()).idle();
		return last;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** Runs frames until the condition holds, at most max of them. */
	void framesUntil(BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++)
			frame();
		assertTrue("not reached in " + max + " frames", done.getAsBoolean());
	}

	/** Deals and bids: seat 0 bids fen with its buttons whenever its turn comes; until PLAYING. */
	void bid(int fen) {
		final int[] x = { BUYAO_X, CHONGXUAN_X, TISHI_X, CHUPAI_X };
		for (int i = 0; i < 2000; i++) {
			if (frame() == GameView.GameStatus.PLAYING)
				return;
			if (GameView.boss < 0 && GameView.currentPerson == 0)
				touch(x[fen], BUTTON_Y);
		}
		throw new AssertionError("no landlord");
	}

	/** After the bidding: the three hands and whose turn it is, the table empty. */
	void craft(int boss, int current, int[]... hands) {
		for (int i = 0; i < 3; i++) {
			Poke.sort(hands[i]);
			GameView.persons[i] = new Person(hands[i], i, view, activity);
		}
		GameView.persons[0].setPosition(GameView.persons[1], GameView.persons[2]);
		GameView.persons[1].setPosition(GameView.persons[2], GameView.persons[0]);
		GameView.persons[2].setPosition(GameView.persons[0], GameView.persons[1]);
		GameView.boss = boss;
		GameView.currentPerson = current;
		frame();
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper. */
	static void click(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the i-th card of seat 0's hand (highest first), as the hand was last painted. */
	void tapCard(int i) {
		int n = GameView.persons[0].getPokes().length;
		int space = n <= 1 ? 0 : Math.min((800 - 60) / (n - 1), 48);
		int left = (800 - 60 - space * (n - 1)) / 2;
		touch(left + space * i + (i == n - 1 ? 30 : space / 2), 440);
	}

	int pixel(int x, int y) {
		return screen.getPixel(x, y) & 0xffffff;
	}

	static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Card ids for the values (3..17), each value's suits taken in turn. */
	static int[] cards(int... values) {
		int[] ids = new int[values.length];
		int[] used = new int[18];
		for (int i = 0; i < values.length; i++) {
			int v = values[i];
			ids[i] = v == 16 ? 52 : v == 17 ? 53 : (v - 3) * 4 + used[v]++;
		}
		return ids;
	}

	// The action buttons, laid out by GameView from the placeholder art on an 800x480 screen.
	static final int BUTTON_Y = 372, BUYAO_X = 114, CHONGXUAN_X = 202, TISHI_X = 282, CHUPAI_X = 362;
}
