/*
 * Plays whole games on a Robolectric activity through Table: each test gets a table, often settles
 * the bidding and gives the seats chosen hands, then taps cards, touches the on-screen buttons at
 * fixed coordinates and steps frames. It then checks GameView's static fields, stored preferences,
 * views and painted pixels. Those statics (persons, boss, currentPerson, currentScore, scoreTimes)
 * are shared by every step, so a test reads them only after the frame, touch or click that should
 * set them. Native graphics mode lets the pixel reads see real drawing.
 */
package com.daldavel.landlords2;

import static com.daldavel.landlords2.Table.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** The table's jobs, from the menu's start button on, as GameActivity and GameView join them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	/**
	 * Shorthand for the status that the bidding loop and the pause test wait for or expect.
	 */
	private static final GameView.GameStatus PLAYING = GameView.GameStatus.PLAYING;

	/**
	 * A missing id makes findViewById return null and this throws, so a wrong layout fails loudly
	 * here.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The colour at the middle of a seat's speech bubble, painted now. */
	private static int speech(Table t, int seat) {
		// Paints first so that the pixel shows the bubble as it is now, not as the last frame left
		// it; rcSpeakPop is private and is read by reflection.
		t.view.paint(t.canvas);
		Rect pop = (Rect) Table.field(GameView.persons[seat], "rcSpeakPop");
		return t.pixel(pop.centerX(), pop.centerY());
	}

	@Test
	public void startButtonShowsLoadingThenTable() {
		final Table t = new Table();
		final TextView loading = (TextView) t.activity.findViewById(R.id.loading_text);
		assertNotNull(loading);
		assertNull(t.activity.findViewById(R.id.gameview));
		// Both must hold at once: the game view is in place while the loading text still shows a
		// percentage such as "...57%".
		t.idleUntil(() -> t.activity.findViewById(R.id.gameview) != null
				&& loading.getText().toString().matches("努力加载中，请稍等\\.\\.\\.\\d+%"));
		// By the time the table shows, loading has reached 100 percent.
		assertEquals(100, Sounds.getProgress());
		assertEquals(View.INVISIBLE, t.activity.findViewById(R.id.ad_layout).getVisibility());
		for (int id : new int[] { R.id.toolbar_btn_auto, R.id.toolbar_btn_setting, R.id.toolbar_btn_exit,
				R.id.resultview, R.id.ad_layout, R.id.difen }) {
			assertNotNull(t.activity.findViewById(id));
		}
	}

	@Test
	public void surfaceRunsTheFrameLoopUntilDestroyed() throws Exception {
		Table t = Table.loaded();
		final Canvas display = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		final AtomicInteger posted = new AtomicInteger();
		// A fake holder: every lockCanvas gives the same 800x480 bitmap canvas, and each
		// unlockCanvasAndPost counts one shown frame.
		SurfaceHolder holder = new SurfaceHolder() {
			public Canvas lockCanvas() { return display; }
			public Canvas lockCanvas(Rect dirty) { return display; }
			public void unlockCanvasAndPost(Canvas canvas) { posted.incrementAndGet(); }
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
			public Rect getSurfaceFrame() { return new Rect(0, 0, 800, 480); }
			public Surface getSurface() { return null; }
		};
		// The display's holder stands in for the one that the SurfaceView made.
		java.lang.reflect.Field thread = GameView.class.getDeclaredField("_gameThread");
		thread.setAccessible(true);
		// The thread is swapped before surfaceCreated, so the loop that surfaceCreated starts
		// draws into the fake holder.
		thread.set(t.view, new CanvasThread(holder, t.view));
		long start = System.currentTimeMillis();
		t.view.surfaceCreated(holder);
		t.idleUntil(() -> posted.get() >= 20);
		// Elapsed time rounded up to whole seconds, at least one: 1500 ms gives 1500/1000 + 1 = 2,
		// so up to 70 posts pass the rate check below.
		long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000 + 1);
		t.view.surfaceDestroyed(holder);
		int frames = posted.get();
		// surfaceDestroyed has stopped the loop's thread before it returns.
		assertFalse(((Thread) thread.get(t.view)).isAlive());
		assertEquals(17, GameView.persons[0].getPokes().length);
		// The loop posts at most 35 frames per second on average.
		assertTrue(frames <= 35 * seconds);
		// After destruction no further frame is posted, so the count stays put.
		Thread.sleep(100);
		assertEquals(frames, posted.get());
	}

	@Test
	public void dealGivesSeventeenEachKeepsThreeAndChangesTheOpener() {
		Table t = Table.loaded();
		Context context = t.activity;
		// The opener stored from the last deal; the new deal must pick another seat and store it
		// in its place.
		context.getSharedPreferences("landlords", Context.MODE_PRIVATE).edit().putInt("lastDz", 2).commit();
		// The first frame after loading is the deal.
		assertEquals(GameView.GameStatus.FAPAI, t.frame());
		// Every hand and the three bottom cards, sorted, must be exactly 0..53: each id once, none
		// lost, none twice.
		int[] all = new int[0];
		for (Person p : GameView.persons) {
			assertEquals(17, p.getPokes().length);
			all = concat(all, p.getPokes());
		}
		all = concat(all, GameView.threePokes);
		Arrays.sort(all);
		for (int i = 0; i < 54; i++)
			assertEquals(i, all[i]);
		int opener = GameView.currentPerson;
		assertNotEquals(2, opener);
		assertEquals(opener, context.getSharedPreferences("landlords", Context.MODE_PRIVATE).getInt("lastDz", -1));
		assertEquals("底分:0", text(t.activity.getWindow().getDecorView(), R.id.difen));

		// The dealing scene: seat 0's row of card backs grows to 17, then the bidding starts.
		assertEquals(0x1e5a32, t.pixel(788, 440));
		// The pixel at the right end of seat 0's row changes once the row is full; only after that
		// does the bidding status come.
		t.framesUntil(() -> t.pixel(788, 440) == 0x1a3c8c, 60);
		t.framesUntil(() -> t.last == GameView.GameStatus.QDZ, 40);

		// A fresh deal moves the opener away from the one just stored.
		t.view.restartGame();
		t.frame();
		assertNotEquals(opener, GameView.currentPerson);
	}

	/**
	 * a's ids followed by b's.
	 */
	private static int[] concat(int[] a, int[] b) {
		int[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	@Test
	public void biddingGivesTheLandlordTheBottomCards() {
		Table t = Table.loaded();
		t.bid(3);
		int boss = GameView.boss;
		for (int i = 0; i < 3; i++) {
			// The landlord holds 17 + 3 = 20 cards; every seat's bid is reset to -1 once bidding
			// ends.
			assertEquals(i == boss ? 20 : 17, GameView.persons[i].getPokes().length);
			assertEquals(-1, GameView.persons[i].iQiangFen);
		}
		// Each bottom card now sits in the landlord's hand; the message shows the hand when one is
		// not.
		for (int card : GameView.threePokes) {
			assertTrue(Arrays.toString(GameView.persons[boss].getPokes()),
					Arrays.stream(GameView.persons[boss].getPokes()).anyMatch(c -> c == card));
		}
		View root = t.activity.getWindow().getDecorView();
		// The base score shown is the winning bid, 1 to 3, and the multiplier starts at 1.
		assertEquals("底分:" + GameView.currentScore, text(root, R.id.difen));
		assertTrue(GameView.currentScore >= 1 && GameView.currentScore <= 3);
		assertEquals("倍数:1", text(root, R.id.beishu));
		Ui ui = Ui.getInstance(t.activity);
		ImageView dipai = (ImageView) root.findViewById(R.id.dipai3);
		// assertSame needs the very Bitmap object that Ui gives for the third bottom card in the
		// small size.
		assertSame(ui.getPokeImage(GameView.threePokes[2], Ui.PokeSize.SMALL),
				((BitmapDrawable) dipai.getDrawable()).getBitmap());
		// Each card size has an image for that card.
		for (Ui.PokeSize size : Ui.PokeSize.values())
			assertNotNull(ui.getPokeImage(GameView.threePokes[2], size));
	}

	@Test
	public void biddingButtonsBidForSeatZero() {
		final Table t = Table.loaded();
		// Deals anew while a robot's 3 ends the bidding before seat 0's turn.
		do {
			t.view.restartGame();
			t.frame();
			// Stops either when play begins, meaning a robot's bid of 3 closed the bidding early,
			// or when seat 0 is asked to bid.
			t.framesUntil(() -> t.last == PLAYING || GameView.currentPerson == 0 && t.last == GameView.GameStatus.QDZ, 400);
		} while (t.last == PLAYING);
		int before = GameView.currentScore;
		// With no bid yet, the CHONGXUAN button bids 1 for seat 0; once someone has bid, BUYAO
		// passes with 0.
		if (before < 1) {
			t.touch(CHONGXUAN_X, BUTTON_Y);
			assertEquals(1, GameView.persons[0].iQiangFen);
		} else {
			t.touch(BUYAO_X, BUTTON_Y);
			assertEquals(0, GameView.persons[0].iQiangFen);
		}
		// After seat 0 the turn goes to seat 2, the same order as in play.
		assertEquals(2, GameView.currentPerson);
		// The bid's text shows on its bubble.
		assertEquals(before < 1 ? 0xffd1dc : 0xe0e0e0, speech(t, 0));
	}

	/** Seat 0 leads as landlord; seat 2 follows, seat 1 is its partner. */
	@Test
	public void playChecksGroupsAndRobotsFollowOrPass() {
		Table t = Table.loaded();
		t.bid(3);
		// The three hands in seat order: seat 0 gets 3,3,5,7,7,7,7,13, seat 1 gets 8,8,10,11 and
		// seat 2 gets 14,14,6,9.
		t.craft(0, 0, cards(3, 3, 5, 7, 7, 7, 7, 13), cards(8, 8, 10, 11), cards(14, 14, 6, 9));
		Person me = GameView.persons[0];

		// Not a group: the ERROR_CARD_GROUP tip, and the hand stays.
		t.tapCard(7);
		t.tapCard(5);
		assertEquals(2, me.getSelectPokeCount());
		t.touch(CHUPAI_X, BUTTON_Y);
		t.frame();
		assertEquals(0xff9800, t.pixel(400, 340));
		// A refused play leaves all eight cards in the hand.
		assertEquals(8, me.getPokes().length);
		t.touch(CHONGXUAN_X, BUTTON_Y);
		assertEquals(0, me.getSelectPokeCount());
		// No passing when leading.
		t.touch(BUYAO_X, BUTTON_Y);
		assertEquals(0, GameView.currentPerson);

		// Positions 6 and 7 are the two 3s, a pair.
		t.tapCard(6);
		t.tapCard(7);
		t.touch(CHUPAI_X, BUTTON_Y);
		assertEquals(6, me.getPokes().length);
		assertEquals(2, GameView.currentPerson);
		t.frames(32);
		// Seat 2 follows the pair of 3s with its aces, keeping 6 and 9.
		assertEquals(2, GameView.persons[2].getPokes().length); // the aces beat the threes
		t.frames(32);
		assertTrue(GameView.persons[1].bBuyao); // the partner's aces stand
		assertEquals(0, GameView.currentPerson);

		// A single does not beat a pair: the ERROR_CARD_SMALL tip. The hint finds the bomb.
		t.tapCard(5);
		t.touch(CHUPAI_X, BUTTON_Y);
		t.frame();
		assertEquals(0xe53935, t.pixel(400, 340));
		t.touch(TISHI_X, BUTTON_Y);
		// The hint selects the four 7s, the only group that beats the aces.
		assertEquals(4, me.getSelectPokeCount());
		t.touch(CHUPAI_X, BUTTON_Y);
		// The bomb doubles the multiplier to 2 and plays the bomb sound.
		assertEquals(2, GameView.scoreTimes);
		assertTrue(((org.robolectric.shadows.ShadowSoundPool) shadowOf((SoundPool) Table.field(
				Sounds.getInstance(t.activity), "sounds"))).wasResourcePlayed(R.raw.effect_bomb));
		t.frame();
		int bomb = t.pixel(400, 240);
		// The mask keeps only the red and blue channels: full red and no blue.
		assertEquals(0xff0000, bomb & 0xff00ff); // a frame of the bomb's sprite
		assertEquals("倍数:2", text(t.activity.getWindow().getDecorView(), R.id.beishu));

		// Both others pass: a new circle, seat 0 leads again.
		t.frames(64);
		assertEquals(0, GameView.currentPerson);
		assertTrue(GameView.persons[2].bBuyao && GameView.persons[1].bBuyao);
		t.touch(TISHI_X, BUTTON_Y);
		t.touch(CHUPAI_X, BUTTON_Y);
		// The hint leads the 5, leaving only the 13.
		assertEquals(1, me.getPokes().length); // the five, led by the hint
		// Seat 2 follows with its 6, and seat 1, its partner, lets it stand.
		t.frames(64);
		assertEquals(1, GameView.persons[2].getPokes().length); // the six
		assertEquals(0, GameView.currentPerson);
		t.touch(BUYAO_X, BUTTON_Y);
		assertTrue(me.bBuyao);
		assertEquals(0xffe082, speech(t, 0)); // the pass text on its bubble
		assertEquals(2, GameView.currentPerson); // the six's circle is over
	}

	@Test
	public void rocketRisesFromBelowToTheTopEdge() {
		Table t = Table.loaded();
		t.bid(3);
		t.craft(0, 0, cards(16, 17, 3), cards(8, 8), cards(6, 9));
		t.tapCard(0);
		t.tapCard(1);
		t.touch(CHUPAI_X, BUTTON_Y);
		assertEquals(2, GameView.scoreTimes);
		Sprite rocket = (Sprite) ((java.util.List<?>) Table.field(t.view, "_sprites")).get(0);
		t.framesUntil(rocket::isFinish, 40);
		// The rocket's sprite ends at the top edge, y = 0 give or take half a pixel.
		assertEquals(0f, (Float) Table.field(rocket, "_curY"), 0.5f);
	}

	@Test
	public void autoPlaysSeatZeroToTheEndOfTheRound() {
		final Table t = Table.loaded();
		t.bid(3);
		// The auto button lets seat 0 play by itself until the round ends.
		t.activity.findViewById(R.id.toolbar_btn_auto).performClick();
		t.framesUntil(() -> t.view.isGameStoped(), 20000);
		int empty = 0;
		for (Person p : GameView.persons)
			empty += p.getPokes().length == 0 ? 1 : 0;
		// The round stops as soon as one hand empties, so exactly one seat has no cards.
		assertEquals(1, empty);
	}

	@Test
	public void soundButtonTurnsMusicAndEffectsOffAndOn() {
		Table t = Table.loaded();
		t.frame();
		MediaPlayer music = (MediaPlayer) Table.field(t.view, "music");
		Sounds sounds = Sounds.getInstance(t.activity);
		View button = t.activity.findViewById(R.id.toolbar_btn_setting);
		assertTrue(music.isPlaying() && sounds.getVolume());
		// One click turns both the music and the effects off and shows the sound-off icon; a
		// second click turns both on again.
		button.performClick();
		assertFalse(music.isPlaying() || sounds.getVolume());
		assertEquals(R.drawable.tbbtn_soundoff, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		assertTrue(music.isPlaying() && sounds.getVolume());
		assertEquals(R.drawable.tbbtn_soundon, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void pauseAsksToLeaveResumeOrRestart() {
		Table t = Table.loaded();
		t.bid(3);
		// A robot seat: seat 2 when seat 0 is landlord, else the landlord itself, so never seat 0.
		int robot = GameView.boss == 0 ? 2 : GameView.boss;
		t.craft(GameView.boss, robot, cards(3, 4), cards(5, 6), cards(7, 8));
		MediaPlayer music = (MediaPlayer) Table.field(t.view, "music");

		t.activity.findViewById(R.id.toolbar_btn_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(music.isPlaying());
		// The exit button pauses the game and the music while its dialog is open.
		assertEquals(GameView.GameStatus.PAUSE_MENUAL, t.frame());
		t.frames(40);
		// Forty frames pass while paused and the robot still has both cards.
		assertEquals(2, GameView.persons[robot].getPokes().length);
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		t.frames(32);
		// After the negative button the game goes on and the robot plays one card.
		assertEquals(1, GameView.persons[robot].getPokes().length);
		assertTrue(music.isPlaying());

		// The system's pause and resume.
		t.game.pause();
		assertEquals(GameView.GameStatus.PAUSE_AUTO, t.frame());
		t.game.resume();
		assertEquals(PLAYING, t.frame());

		// Back asks too; restart deals anew, yes leaves.
		t.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button deals anew, so seat 0 holds 17 cards again.
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		t.frame();
		assertEquals(17, GameView.persons[0].getPokes().length);
		t.activity.findViewById(R.id.toolbar_btn_exit).performClick();
		// The positive button finishes the activity.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(t.activity.isFinishing());
	}

	/** Seat 0, the landlord, plays its last card. */
	private static Table roundWonBySeatZero() {
		final Table t = Table.loaded();
		t.bid(3);
		// Seat 0 holds only a 5, so leading it empties the hand and ends the round.
		t.craft(0, 0, cards(5), cards(8, 8, 10, 11), cards(3, 6, 9));
		t.tapCard(0);
		t.touch(CHUPAI_X, BUTTON_Y);
		t.framesUntil(() -> t.view.isGameStoped(), 40);
		return t;
	}

	@Test
	public void roundEndScoresStoresAndShowsTheResult() {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// Seat 0's stored total before the round; the robots keep the new-player total of 12.
		DDZ.setScore(context, 0, 20);
		Table t = roundWonBySeatZero();
		// The landlord wins twice the stake and each farmer loses it once: with currentScore 3 and
		// scoreTimes 1, win is 3, the scores are 6, -3, -3 and the stored totals become 26, 9 and
		// 9.
		int win = GameView.currentScore * GameView.scoreTimes;
		assertArrayEquals(new int[] { 2 * win, -win, -win }, t.view.getScores());
		assertEquals(20 + 2 * win, DDZ.getScore(context, 0));
		assertEquals(12 - win, DDZ.getScore(context, 1));
		assertEquals(12 - win, DDZ.getScore(context, 2));

		View result = ((android.view.ViewGroup) t.activity.findViewById(R.id.resultview)).getChildAt(0);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("" + 2 * win, text(result, R.id.player_score));
		assertEquals("" + -win, text(result, R.id.player1_score));
		assertEquals("" + (20 + 2 * win), text(result, R.id.player_total_score));
		int level = DDZ.getLevel(20 + 2 * win);
		// Points still needed for the next title: that level's threshold minus the new total.
		assertEquals("" + (DDZ.getLevelScore(level + 1) - 20 - 2 * win), text(result, R.id.player_lack_score));
		assertEquals(DDZ.getLevelText(level + 1), text(result, R.id.player_role_name));
		ImageView image = (ImageView) result.findViewById(R.id.img_win);
		assertEquals(R.drawable.win_dizhu, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, image.getVisibility());

		// Pausing and resuming the menu reloads the stored total into its money text.
		t.menu.pause().resume();
		assertEquals("" + (20 + 2 * win), text(t.menu.get().getWindow().getDecorView(), R.id.menu_money));
	}

	@Test
	public void resultAsksForRatingShowsBannerAndRestarts() {
		Table t = roundWonBySeatZero();
		View banner = t.activity.findViewById(R.id.ad_layout);
		// The banner shows with the result and hides again on restart.
		assertEquals(View.VISIBLE, banner.getVisibility());
		final View restart = t.activity.findViewById(R.id.restart_game);
		// The restart button shows up after a delay, with the rating dialog open.
		t.idleUntil(() -> restart.getVisibility() == View.VISIBLE);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		restart.performClick();
		assertEquals(View.GONE, ((View) restart.getParent()).getVisibility());
		assertEquals(View.INVISIBLE, banner.getVisibility());
		// Restart starts a new deal at once.
		assertEquals(GameView.GameStatus.FAPAI, t.frame());
		assertEquals(17, GameView.persons[0].getPokes().length);
	}
}
