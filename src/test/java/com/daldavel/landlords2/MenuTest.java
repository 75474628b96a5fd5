/*
 * Starts the menu activity, DDZ, and checks what it shows and stores: the stored score with its
 * title and avatar level, the level thresholds, the settings overlay with its two checkboxes, and
 * the back key. Each test sets the preferences it needs through DDZ's static setters before start,
 * since the menu reads them when it is built.
 */
package com.daldavel.landlords2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu, DDZ, the launcher. Never destroyed here: DDZ.onDestroy ends the JVM. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * setup takes the activity through create, start and resume, so the menu is showing when the
	 * checks run.
	 */
	private static DDZ start() {
		return Robolectric.buildActivity(DDZ.class).setup().get();
	}

	/** The README's start command runs this: the menu shows the stored score, its title and avatar. */
	@Test
	public void showsStoredScoreWithTitleAndAvatar() {
		Context context = RuntimeEnvironment.getApplication();
		// Stored before start because the menu reads the score as it is built.
		DDZ.setScore(context, 0, 230);
		DDZ menu = start();
		assertEquals("230", ((TextView) menu.findViewById(R.id.menu_money)).getText().toString());
		// A score of 230 gives the title 中农 and avatar level 7.
		assertEquals("中农", ((TextView) menu.findViewById(R.id.menu_role)).getText().toString());
		assertEquals(7, ((ImageView) menu.findViewById(R.id.menu_img_head)).getDrawable().getLevel());
		assertEquals(800, DDZ.SCREEN_WIDTH);
		assertEquals(480, DDZ.SCREEN_HEIGHT);
	}

	@Test
	public void newPlayerHasTwelvePoints() {
		DDZ menu = start();
		// With nothing stored the menu shows 12 points and the lowest title.
		assertEquals("12", ((TextView) menu.findViewById(R.id.menu_money)).getText().toString());
		assertEquals("长工", ((TextView) menu.findViewById(R.id.menu_role)).getText().toString());
	}

	@Test
	public void levelsFollowTheThresholds() {
		start();
		// Any score under 10, negatives too, is level 1; 10 begins level 2 and 70000 level 20.
		assertEquals(1, DDZ.getLevel(-5));
		assertEquals(1, DDZ.getLevel(9));
		assertEquals(2, DDZ.getLevel(10));
		assertEquals(19, DDZ.getLevel(69999));
		assertEquals(20, DDZ.getLevel(70000));
		assertEquals("帝王", DDZ.getLevelText(20));
		// Past the last level the title is the empty string.
		assertEquals("", DDZ.getLevelText(21));
		assertEquals(25, DDZ.getLevelScore(3));
	}

	@Test
	public void settingsOverlayOpensHidesAndStoresBoxes() {
		Context context = RuntimeEnvironment.getApplication();
		// Music is stored off before start, so its box starts unchecked while the sound box starts
		// checked.
		DDZ.setBgVolume(context, false);
		DDZ menu = start();
		View overlay = menu.findViewById(R.id.menu_set_layout);
		CheckBox sound = (CheckBox) menu.findViewById(R.id.menu_sounds_set);
		CheckBox music = (CheckBox) menu.findViewById(R.id.menu_music_set);
		assertTrue(sound.isChecked());
		assertFalse(music.isChecked());
		assertEquals(View.GONE, overlay.getVisibility());

		menu.findViewById(R.id.menu_btn_set).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Each click flips its box and stores the new setting at once.
		sound.performClick();
		music.performClick();
		assertFalse(DDZ.getGameVolume(context));
		assertTrue(DDZ.getBgVolume(context));

		// A tap on the overlay outside the panel hides it.
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());

		// Back hides a shown overlay and leaves the menu open.
		menu.findViewById(R.id.menu_btn_set).performClick();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back only hides a shown overlay; the menu is not finished.
		assertTrue(overlay.getVisibility() != View.VISIBLE);
		assertFalse(menu.isFinishing());
	}

	@Test
	public void backFinishesTheMenu() {
		DDZ menu = start();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no overlay shown, back finishes the menu.
		assertTrue(menu.isFinishing());
	}
}
