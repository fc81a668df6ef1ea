/*
 * Robolectric tests of a game round: the grid's nine cells show small pictures, one of which
 * matches the main picture. A tap scores or costs points, plays a sound and blocks further taps
 * until the next round is dealt within 300 ms. Media players are faked so that sounds exist, and
 * their shadows are collected in creation order. Each test ends the activity so its clock stops.
 * Further tests cover the variety of deals, leaving and destroying the screen, the counter bar's
 * drawing and the end of the game after 60 ticks.
 */
package com.dalmelia.GuessMyBody.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.GuessMyBody.R;
import com.dalmelia.GuessMyBody.adapter.SmallPicturesAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A round of the game and its clock. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Shadows in creation order: as the asserts show, index 0 plays on a right tap and index 1 on
	 * a wrong one.
	 */
	private final List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private GridView grid;

	@Before
	public void setUp() {
		// The device's part: the sounds are known media, so MediaPlayer.create returns players.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// MediaInfo(300, 0) gives each sound a 300 ms duration and no preparation delay.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		grid = (GridView) game.findViewById(R.id.gvAsses);
	}

	/** Ends each game, so that no clock of an earlier test posts its ticks into a later one. */
	@After
	public void tearDown() {
		// Skips activities that a test has already destroyed.
		if (!game.isDestroyed()) {
			controller.destroy();
		}
	}

	private static int resourceOf(ImageView view) {
		// The resource id a drawable was created from identifies the picture shown.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Cell tags hold indexes into this same table, so a tag equal to this index marks the pair.
	 */
	private int mainIndex() {
		int id = resourceOf((ImageView) game.findViewById(R.id.ivMainPic));
		for (int i = 0; i < GameActivity.sSmallPicIds.length; i++) {
			if (GameActivity.sSmallPicIds[i] == id) {
				return i;
			}
		}
		throw new AssertionError("main picture not in the table");
	}

	private View cell(int position) {
		// Builds the cell from the adapter, so the current deal is seen without a layout pass.
		return grid.getAdapter().getView(position, null, grid);
	}

	private View cellOf(int index, boolean pair) {
		for (int i = 0; i < SmallPicturesAdapter.GRID_NUM; i++) {
			View cell = cell(i);
			// Reads as (tag == index) == pair: pair true finds the matching cell, false the first
			// other cell.
			if ((Integer) cell.getTag() == index == pair) {
				return cell;
			}
		}
		throw new AssertionError("no such cell");
	}

	private void tap(View cell) {
		// Position and id are 0 for every cell, so the click handling must go by the view and not
		// by its position.
		grid.performItemClick(cell, 0, 0);
	}

	private String counter() {
		return ((TextView) game.findViewById(R.id.tvCounter)).getText().toString();
	}

	private void nextRound() {
		// Idles 300 ms of main-looper time, enough for the next round to be dealt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void tapOnPairScoresTenOtherTapCostsFive() {
		View pair = cellOf(mainIndex(), true);
		tap(pair);
		ImageView frame = (ImageView) pair.findViewById(R.id.ivFrameMain);
		// Green frame marks a right pick.
		assertEquals(R.drawable.guess_frame_pick_green, resourceOf(frame));
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
		// Taps are blocked until the next round is dealt.
		tap(cellOf(mainIndex(), false));
		// The second sound is only prepared, never started: the blocked tap played nothing.
		assertEquals(ShadowMediaPlayer.State.PREPARED, sounds.get(1).getState());
		nextRound();
		assertEquals("10", counter());
		// The tapped cell's frame shows red once the round moves on.
		assertEquals(R.drawable.guess_frame_pick_red, resourceOf(frame));

		View other = cellOf(mainIndex(), false);
		tap(other);
		assertEquals(R.drawable.guess_frame_pick_yellow, resourceOf((ImageView) other.findViewById(R.id.ivFrameMain)));
		assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(1).getState());
		nextRound();
		// 10 − 5 leaves 5.
		assertEquals("5", counter());
	}

	@Test
	public void everyGridHoldsNineDistinctPicturesWithTheMainPair() {
		// 50 distinct ids in each table; a duplicate id could let a grid repeat a picture.
		assertEquals(50, distinct(GameActivity.sSmallPicIds).size());
		assertEquals(50, distinct(SmallPicturesAdapter.sSmallPicIds).size());
		for (int round = 0; round < 100; round++) {
			Set<Integer> pictures = new HashSet<Integer>();
			Set<Object> tags = new HashSet<Object>();
			for (int i = 0; i < SmallPicturesAdapter.GRID_NUM; i++) {
				View cell = cell(i);
				pictures.add(resourceOf((ImageView) cell.findViewById(R.id.ivSmallPic)));
				tags.add(cell.getTag());
			}
			// Nine cells, nine different pictures and nine different tags, one of them the main
			// picture's index.
			assertEquals(9, pictures.size());
			assertEquals(9, tags.size());
			assertTrue(tags.contains(mainIndex()));
			// Any tap ends the round, so each pass checks a fresh deal.
			tap(cell(0));
			nextRound();
		}
		Set<Integer> mains = new HashSet<Integer>();
		// With 2000 draws over 50 pictures, the chance of missing one is about 50 × (49/50)^2000,
		// negligible.
		for (int i = 0; i < 2000; i++) {
			mains.add(game.getRandomMainPic());
		}
		assertEquals(50, mains.size());
	}

	private static Set<Integer> distinct(int[] ids) {
		Set<Integer> set = new HashSet<Integer>();
		for (int id : ids) {
			set.add(id);
		}
		return set;
	}

	@Test
	public void tapOnceTimeIsUpOpensResultWithScore() {
		tap(cellOf(mainIndex(), true));
		nextRound();
		// With the activity paused and stopped, the next tap must open the result screen with the
		// score so far, 10.
		controller.pause().stop();
		tap(cell(0));
		Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		// -1 as default shows whether the extra is missing.
		assertEquals(10L, result.getLongExtra(ResultActivity.GAME_SCORE_MESSAGE, -1));
		assertTrue(game.isFinishing());
	}

	@Test
	public void gameGoesOnAfterLeavingAndDestroyStopsClockAndSounds() throws Exception {
		// Leaving and coming back must not end the game.
		controller.pause().stop().restart().resume();
		tap(cellOf(mainIndex(), true));
		nextRound();
		assertEquals("10", counter());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		controller.pause().stop().destroy();
		// Destroying releases both players, leaving them in END.
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(1).getState());
		shadowOf(Looper.getMainLooper()).idle();
		// Waits longer than a tick; an idle looper afterwards shows the clock posts nothing more.
		Thread.sleep(1500);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // no more ticks are posted
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void counterBarMovesOnTicksAloneAndIsClearedButForItsMarginAfterSixty() {
		// Native graphics mode makes drawing real, so pixels can be compared with the bar images.
		CounterBarView bar = (CounterBarView) game.findViewById(R.id.cvCounter);
		Bitmap shot = Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888);
		bar.layout(0, 0, 300, 20);
		Bitmap emptyBar = BitmapFactory.decodeResource(game.getResources(), R.drawable.guess_timebar_empty);
		Bitmap fullBar = BitmapFactory.decodeResource(game.getResources(), R.drawable.guess_timebar_full);
		int end = fullBar.getWidth() - 5; // 9 px of the right end go with three steps
		// Three draws without ticks must leave the right end full, so drawing alone does not
		// advance the bar.
		for (int draw = 0; draw < 3; draw++) {
			bar.draw(new Canvas(shot));
		}
		assertEquals(fullBar.getPixel(end, 10), shot.getPixel(end, 10));
		// MAX_TIME ticks empty the bar.
		for (int tick = 0; tick < GameActivity.MAX_TIME; tick++) {
			bar.tick();
		}
		bar.draw(new Canvas(shot));
		// The left margin at x 10 still shows the full image, while x 25 and the right end show
		// the empty one.
		assertEquals(fullBar.getPixel(10, 10), shot.getPixel(10, 10));
		assertEquals(emptyBar.getPixel(25, 10), shot.getPixel(25, 10));
		assertEquals(emptyBar.getPixel(end, 10), shot.getPixel(end, 10));
	}

	@Test
	public void clockEndsGameAfterSixtyTicks() throws Exception {
		// 58 s of real time, just under 60 ticks, so the game must still be running.
		long end = System.currentTimeMillis() + 58000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertFalse(game.isFinishing());
		Intent result = null;
		// Up to 6 s more for the end; the score is 0 since nothing was tapped.
		for (int i = 0; i < 60 && result == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(0L, result.getLongExtra(ResultActivity.GAME_SCORE_MESSAGE, -1));
		assertTrue(game.isFinishing());
	}
}
