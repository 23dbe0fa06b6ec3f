/*
 * Drives the Paul activity end to end under Robolectric. Before each test it builds and resumes
 * the activity, then feeds it touch events at fixed screen points. Real time is let pass so the
 * game's timers post their work, and the main looper is drained to run it. Game state is read, and
 * sometimes preset, through reflection on Paul's private fields, and what the player sees is read
 * back as the drawable resource each ImageView's bitmap was decoded from. Every wait is a bounded
 * poll, so a test fails with its label when the expected state never comes.
 */
package com.zaltavan.stoneagewarp;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Paul as Robolectric starts it, on a 480x320 display (scale 1), through touches and the
 * game's own timers, and reads what the player would see.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class PaulTest {
	/**
	 * Touch points as {x, y}. The border and inside points in touchZones bound the zones strictly:
	 * left is x 0 to 75 and y 255 to 305, right is x 75 to 140 on the same rows, and jump is x 35
	 * to 110 and y 195 to 245. Any other point, SHOOT among them, shoots.
	 */
	private static final float[] LEFT = {30, 280}, RIGHT = {100, 280}, JUMP = {70, 220}, SHOOT = {300, 100};

	private ActivityController<Paul>	m_pController;
	private Paul						m_pPaul;

	@Before
	public void start() {
		// setup() runs create, start, postCreate, resume and visible, so the layout and the game
		// timers are live before any test body runs.
		m_pController = Robolectric.buildActivity(Paul.class).setup();
		m_pPaul = m_pController.get();
	}

	@After
	public void stop() {
		// nothingRunsAfterDestroy destroys the activity itself, and this check keeps that activity
		// from being driven through its lifecycle a second time.
		if (!m_pPaul.isDestroyed())
			m_pController.pause().stop().destroy();
	}

	// Job 1
	@Test
	public void startBuildsTheScreen() {
		assertEquals(0, pos("m_pHero").x);
		assertEquals(110, pos("m_pHero").y);
		assertEquals(1440, pos("m_pBackView").width);
		assertEquals(0, pos("m_pBackView").x);
		assertEquals(R.drawable.gamebg, res(view("m_pBackView")));
		assertEquals(R.drawable.hero_001, res(view("m_pHero")));
		assertEquals(R.drawable.score, res(view("m_pCharView")));
		assertEquals("0000", score());
		assertEquals(10, pips());
		assertEquals(R.drawable.left_n, res(view("leftButton")));
		assertEquals(R.drawable.right_n, res(view("rightButton")));
		assertEquals(R.drawable.jump_n, res(view("jumpButton")));
		assertEquals(View.GONE, view("btnLevelUp").getVisibility());
		assertEquals(View.GONE, view("m_pBonusView").getVisibility());
		assertEquals(1, children(AdView.class).size());
		Bitmap[][] left = (Bitmap[][]) field("LeftHeroBmps"), monsters = (Bitmap[][]) field("monsterBmps");
		assertEquals(R.drawable.lhero_204, shadowOf(left[2][3]).getCreatedFromResId());
		assertEquals(R.drawable.m24, shadowOf(monsters[2][3]).getCreatedFromResId());
		assertEquals(R.drawable.bullet_32, shadowOf(((Bitmap[]) field("bulletHeroBmp"))[5]).getCreatedFromResId());
		// Each loaded sound gets a positive pool id, so six distinct positive ids mean six sounds
		// were loaded.
		assertEquals(6, Arrays.stream((int[]) field("m_nSoundArray")).filter(id -> id > 0).distinct().count());
		int x = pos("m_pMonster").x;
		// Nothing is touched here, so only the game's own timer can move the monster left.
		until("the monster timer runs", () -> pos("m_pMonster").x < x, 2000);
	}

	// Job 2
	@Test
	public void walkingRightAndLeft() {
		touch(ACTION_DOWN, RIGHT);
		assertEquals(R.drawable.right_d, res(view("rightButton")));
		Set<Integer> frames = new HashSet<>();
		// add runs before the size check and returns true only for a frame not seen yet, so the
		// wait ends when the fourth distinct frame appears.
		until("four walk frames", () -> frames.add(res(view("m_pHero"))) && frames.size() == 4, 2000);
		frames.forEach(frame -> assertTrue(frame(frame, R.drawable.hero_001)));
		until("walks right", () -> pos("m_pHero").x >= 30, 2000);
		touch(ACTION_UP, RIGHT);
		assertEquals(R.drawable.right_n, res(view("rightButton")));
		int x = pos("m_pHero").x;
		// About 150 ms with the button up gives the timers time to move the hero if walking had
		// not stopped.
		play(150);
		assertEquals("the hero stops", x, pos("m_pHero").x);

		touch(ACTION_DOWN, LEFT);
		assertEquals(R.drawable.left_d, res(view("leftButton")));
		until("walks left", () -> pos("m_pHero").x < x, 2000);
		assertTrue(frame(res(view("m_pHero")), R.drawable.lhero_001));
		touch(ACTION_UP, LEFT);
		assertEquals(R.drawable.left_n, res(view("leftButton")));
	}

	// Job 2: past centre 120 the background scrolls and carries the monster
	@Test
	public void walkingScrollsTheBackgroundWithTheMonster() {
		pos("m_pHero").x = 70;
		pos("m_pMonster").x = 400;
		touch(ACTION_DOWN, RIGHT);
		play(500);
		touch(ACTION_UP, RIGHT);
		// Both are distances moved left: the scenery's x goes negative as it scrolls, and the
		// monster's x drops from 400.
		int scrolled = -pos("m_pBackView").x, carried = 400 - pos("m_pMonster").x;
		assertTrue(scrolled > 10);
		assertEquals(70, pos("m_pHero").x);
		// The monster must have moved at least twice as far as the scenery; for example, a scroll
		// of 20 needs the monster at x 360 or less.
		assertTrue("monster moved " + carried + ", scenery " + scrolled, carried >= 2 * scrolled);
	}

	// Job 2: strict zone borders fall to shooting; a move or a second finger presses and releases
	@Test
	public void touchZones() {
		// Each point lies exactly on an edge of a zone, so strict bounds hand all of them to
		// shooting.
		float[][] borders = {{0, 280}, {75, 280}, {140, 280}, {100, 255}, {100, 305}, {35, 220}, {110, 220}, {70, 195}, {70, 245}};
		for (float[] at : borders) {
			touch(ACTION_DOWN, at);
			assertEquals(Arrays.toString(at), "shoot", pressed());
			touch(ACTION_UP, at);
			assertEquals("none", pressed());
		}
		// Points one pixel inside the zones' corners, each paired with the zone it must press
		// below.
		float[][] inside = {{1, 256}, {74, 304}, {76, 256}, {139, 304}, {36, 196}};
		String[] zones = {"left", "left", "right", "right", "jump"};
		for (int i = 0; i < inside.length; i++) {
			touch(ACTION_DOWN, inside[i]);
			assertEquals(Arrays.toString(inside[i]), zones[i], pressed());
			touch(ACTION_UP, inside[i]);
			assertEquals("none", pressed());
		}

		touch(ACTION_DOWN, SHOOT);
		// A finger that slides from the shooting area onto the left zone presses left and turns
		// the hero, and m_nDirect 2 is the left-facing value.
		touch(ACTION_MOVE, LEFT);
		assertEquals("left", pressed());
		assertEquals(2, hero().m_nDirect);
		touch(ACTION_MOVE, SHOOT);
		assertFalse((boolean) field("m_bLBtnPress"));
		assertTrue((boolean) field("m_fShoot"));
		// The pointer index 1, shifted into the action, marks the second pointer (at RIGHT) as the
		// one going down, while the first stays on SHOOT.
		touch(ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, SHOOT[0], SHOOT[1], RIGHT[0], RIGHT[1]);
		assertEquals(R.drawable.right_d, res(view("rightButton")));
		assertTrue((boolean) field("m_bRBtnPress"));
		touch(ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, SHOOT[0], SHOOT[1], RIGHT[0], RIGHT[1]);
		assertEquals(R.drawable.right_n, res(view("rightButton")));
		assertFalse((boolean) field("m_bRBtnPress"));
	}

	// Job 3
	@Test
	public void jumpRisesNinetyAndComesBack() {
		touch(ACTION_DOWN, JUMP);
		assertEquals(R.drawable.jump_d, res(view("jumpButton")));
		touch(ACTION_UP, JUMP);
		assertEquals(R.drawable.jump_n, res(view("jumpButton")));
		// Ground level is y 110. The loop tracks the smallest y seen over at least 900 ms, and a
		// rise of 90 gives a peak at y 20.
		int top = 110;
		for (int i = 0; i < 90; i++) {
			play(10);
			top = Math.min(top, pos("m_pHero").y);
		}
		assertEquals(20, top);
		assertEquals(110, pos("m_pHero").y);
		assertEquals(0, pos("m_pHero").x);
	}

	// Job 3: the screen edges, and a held button
	@Test
	public void jumpStaysOnScreenAndRepeatsWhileHeld() {
		touch(ACTION_DOWN, LEFT);
		touch(ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, LEFT[0], LEFT[1], JUMP[0], JUMP[1]);
		int jumps = 0, lastY = 110, minX = 0;
		for (int i = 0; i < 140; i++) {
			play(10);
			int y = pos("m_pHero").y;
			// A jump is counted each time y leaves 110 after a sample that was at 110, so a held
			// jump button must give at least two takeoffs.
			jumps += y < 110 && lastY == 110 ? 1 : 0;
			lastY = y;
			// minX starts at 0 and the hero starts at x 0, so asserting 0 means x never went
			// negative.
			minX = Math.min(minX, pos("m_pHero").x);
		}
		assertEquals("left edge", 0, minX);
		assertTrue("jumps while held: " + jumps, jumps >= 2);
		touch(ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, LEFT[0], LEFT[1], JUMP[0], JUMP[1]);
		touch(ACTION_UP, LEFT);
		until("lands", () -> pos("m_pHero").y == 110 && !(boolean) field("m_fFlying"), 1500);

		// Starts the hero near the right edge, so the run and jump push it against the limit at x
		// 380.
		pos("m_pHero").x = 378;
		touch(ACTION_DOWN, RIGHT);
		touch(ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, RIGHT[0], RIGHT[1], JUMP[0], JUMP[1]);
		int maxX = 0;
		for (int i = 0; i < 70; i++) {
			play(10);
			maxX = Math.max(maxX, pos("m_pHero").x);
		}
		assertEquals("right edge", 380, maxX);
	}

	// Job 4
	@Test
	public void shootingHitsAndKills() {
		touch(ACTION_DOWN, SHOOT);
		until("a bullet", () -> !bullets(R.drawable.bullet_1).isEmpty(), 1000);
		BulletView bullet = bullets(R.drawable.bullet_1).get(0);
		play(60);
		int x = ((AbsoluteLayout.LayoutParams) bullet.getLayoutParams()).x;
		// The bullet starts at x 65 and moves 7 per step, so after 60 ms its x is 65 plus a
		// multiple of 7, such as 72 or 79.
		assertTrue(x > 65 && (x - 65) % 7 == 0);
		assertEquals(140, ((AbsoluteLayout.LayoutParams) bullet.getLayoutParams()).y);
		until("a hit", () -> !score().equals("0000"), 4000);
		assertEquals("0001", score());
		// The first hit scores one point and takes the monster from three lives to two.
		assertEquals(2, field("m_nMonsterLife"));
		until("a kill", () -> (int) field("m_nKillMonsterNum") == 1, 6000);
		// After a kill the next monster starts with three lives further right, and the three hits
		// that killed it have scored three points.
		assertEquals(3, field("m_nMonsterLife"));
		assertTrue(pos("m_pMonster").x > 400);
		assertEquals("0003", score());
		// only the bullets in flight stay in the layout
		assertEquals(((List<?>) field("m_aryHeroBullet")).size() + ((List<?>) field("m_aryMonsterBullet")).size(),
			children(BulletView.class).size());
		touch(ACTION_UP, SHOOT);

		// a monster killed far left: the new one walks in from the right edge without snapping back
		set("m_rMonsterCenterX", 40F);
		// The monster is killed while its centre is set far left, at x 40.
		kill(20);
		int[] last = {pos("m_pMonster").x};
		until("walks in", () -> {
			int now = pos("m_pMonster").x;
			// Each poll may leave the new monster where it was or further left but never further
			// right, until it is in view below x 440.
			assertTrue("from " + last[0] + " to " + now, now <= last[0]);
			last[0] = now;
			return now < 440;
		}, 2500);
	}

	// Job 4: gap per gun kind, and the left-facing bullet
	@Test
	public void bulletSpacingByGunAndLeftBullet() {
		int[] images = {R.drawable.bullet_1, R.drawable.bullet_2, R.drawable.bullet_3};
		// The expected gaps for guns 0, 1 and 2. A measured gap may exceed its value by up to one
		// 7-pixel bullet step.
		int[] gaps = {125, 166, 250};
		for (int gun = 0; gun < 3; gun++) {
			hero().m_nGunKind = gun;
			int image = images[gun];
			touch(ACTION_DOWN, SHOOT);
			until("a bullet", () -> bullets(image).size() == 1, 2000);
			// Moves the monster to the far right before waiting for the second bullet of the same
			// gun.
			pos("m_pMonster").x = 480;
			until("two bullets", () -> bullets(image).size() >= 2, 2500);
			touch(ACTION_UP, SHOOT);
			List<BulletView> two = bullets(image);
			// The older bullet, first in the layout, has flown further right, so the gap is their
			// x difference less 35.
			int gap = pos(two.get(0)).x - pos(two.get(1)).x - 35;
			assertTrue("gun " + gun + " gap " + gap, gap >= gaps[gun] && gap < gaps[gun] + 7);
		}
		hero().m_nGunKind = 0;
		// A tap on left turns the hero to face left without holding the button.
		touch(ACTION_DOWN, LEFT);
		touch(ACTION_UP, LEFT);
		touch(ACTION_DOWN, SHOOT);
		until("a left bullet", () -> !bullets(R.drawable.bullet_12).isEmpty(), 1000);
		play(40);
		// A left-facing bullet from the hero at x 0 flies toward smaller x and is below 25 after
		// 40 ms.
		assertTrue(pos(bullets(R.drawable.bullet_12).get(0)).x < 25);
	}

	// Job 4: a hit from either side scores and takes monster life
	@Test
	public void hitsFromTheRightAndFromTheLeft() {
		set("m_nScore", 10);
		touch(ACTION_DOWN, SHOOT);
		until("a right hit", () -> (int) field("m_nScore") > 10, 4000);
		touch(ACTION_UP, SHOOT);
		assertEquals(2, field("m_nMonsterLife"));
		// Waits out the right-facing bullets, so none of them can score during the left-side part.
		calm();

		touch(ACTION_DOWN, LEFT);
		touch(ACTION_UP, LEFT);
		set("m_nScore", 20);
		set("m_nKillMonsterNum", 0);
		set("m_nMonsterLife", 1);
		// Puts the monster at x 0, on the side the hero now faces.
		pos("m_pMonster").x = 0;
		touch(ACTION_DOWN, SHOOT);
		until("a left hit", () -> (int) field("m_nScore") > 20, 1000);
		touch(ACTION_UP, SHOOT);
		assertEquals("a left hit kills", 1, field("m_nKillMonsterNum"));
		assertEquals("0021", score());
	}

	// Job 4: four digits, and a score past 9999 leaves the display
	@Test
	public void scoreShowsFourDigits() {
		set("m_nScore", 1233);
		touch(ACTION_DOWN, SHOOT);
		until("a hit", () -> (int) field("m_nScore") > 1233, 4000);
		// The display updates only on a hit, so 1233 plus one hit shows 1234.
		assertEquals("1234", score());
		set("m_nScore", 9999);
		until("a hit past 9999", () -> (int) field("m_nScore") > 9999, 4000);
		touch(ACTION_UP, SHOOT);
		assertEquals("1234", score());
	}

	// Job 4: kinds 0 at levels 0-1, 0-1 at levels 2-3, 0-2 from level 4
	@Test
	public void monsterKindByLevel() {
		// kinds(level, kills) plays that many single kills at the given level and collects the
		// kind of each new monster; more kills at higher levels make all allowed kinds likely to
		// show.
		assertEquals(Set.of(0), kinds(1, 5));
		assertEquals(Set.of(0, 1), kinds(3, 30));
		assertEquals(Set.of(0, 1, 2), kinds(5, 30));
	}

	// Job 5
	@Test
	public void monsterWalksShootsAndKillsTheHero() {
		int x = pos("m_pMonster").x;
		Set<Integer> frames = new HashSet<>();
		// The monster's walk frames are four consecutive images starting at m01, as frame checks
		// below.
		until("walk frames", () -> frames.add(res(view("m_pMonster"))) && frames.size() > 1, 2000);
		frames.forEach(frame -> assertTrue(frame(frame, R.drawable.m01)));
		assertTrue(pos("m_pMonster").x < x);
		set("m_rMonsterCenterX", 1F);
		until("back at the right edge", () -> pos("m_pMonster").x > 450, 500);

		// Puts the monster close enough for its bullets to reach the hero, who starts at x 0.
		pos("m_pMonster").x = 150;
		// Ten life pips start visible, so nine means one hit.
		until("the hero is hit", () -> pips() == 9, 4500);
		set("m_nHeroLife", 1);
		until("game over", () -> view("btnLevelUp").getVisibility() == View.VISIBLE, 4000);
		assertEquals(R.drawable.game_over, res(view("btnLevelUp")));
		assertEquals(0, pips());
		assertTrue(shadowOf((SoundPool) field("m_sound")).wasResourcePlayed(R.raw.confuse));
		// A dead hero draws rotated a quarter turn back, as turned reads from one drawing.
		assertEquals(-90F, turned(hero()), 0);
	}

	// Job 5
	@Test
	public void monsterFiresAtMost500Bullets() {
		set("m_nMonsterBullet", 499);
		// One more bullet after 499 reaches the cap. Waiting 2.3 s more must not add a 501st, and
		// every fired enemy bullet must be gone from the layout.
		until("the 500th bullet", () -> (int) field("m_nMonsterBullet") == 500, 2500);
		play(2300);
		assertEquals(500, field("m_nMonsterBullet"));
		assertEquals("bullets that reached the hero leave the layout", 0, bullets(R.drawable.enemybullet_1).size());
	}

	// Job 6
	@Test
	public void bonusIsDroppedAndPickedUp() {
		set("m_nHeroLife", 4);
		pos("m_pMonster").x = 150;
		until("the hero is hit", () -> pips() == 3, 4500);
		set("m_nKillMonsterNum", 5);
		// Setting the kill count to 5 makes this kill the sixth at level 0, which drops bonus 0 in
		// the table below.
		kill(300);
		calm();
		assertEquals(View.VISIBLE, view("m_pBonusView").getVisibility());
		assertEquals(R.drawable.bonus_0, res(view("m_pBonusView")));
		int score = (int) field("m_nScore");
		touch(ACTION_DOWN, RIGHT);
		until("picked up", () -> view("m_pBonusView").getVisibility() == View.GONE, 6000);
		touch(ACTION_UP, RIGHT);
		// Picking up bonus 0 adds 50 points and refills all ten life pips.
		assertEquals(score + 50, field("m_nScore"));
		assertEquals(10, pips());
		assertTrue(shadowOf((SoundPool) field("m_sound")).wasResourcePlayed(R.raw.heal1));
	}

	// Job 6: kill counts per level, and bonuses 1..3 give guns 0..2
	@Test
	public void bonusKillCountsAndGuns() {
		// Rows are {level, kill count after this kill, bonus index or -1 for none}. For example,
		// {0, 6, 0} means the sixth kill at level 0 drops bonus 0, and {0, 5, -1} means the fifth
		// drops nothing.
		int[][] drops = {
			{0, 5, -1}, {0, 6, 0}, {1, 2, 2}, {1, 8, 0}, {2, 3, 3}, {3, 8, 1}, {3, 12, 0}, {4, 4, 1}, {5, 9, 3},
			{5, 13, 0}, {5, 12, -1}, {6, 2, 3}, {7, 7, 2}, {7, 14, 0}, {8, 3, 0}, {9, 10, 2}, {9, 20, 1}
		};
		for (int[] drop : drops) {
			// Hides any earlier bonus, so a -1 row cannot pass on a leftover one.
			view("m_pBonusView").setVisibility(View.GONE);
			set("nLevelNumber", drop[0]);
			set("m_nKillMonsterNum", drop[1] - 1);
			kill(100);
			String row = Arrays.toString(drop);
			if (drop[2] < 0)
				assertEquals(row, View.GONE, view("m_pBonusView").getVisibility());
			else
				assertEquals(row, R.drawable.bonus_0 + drop[2], res(view("m_pBonusView")));
		}
		pos("m_pHero").x = 70;
		// Rows are {bonus, level, kill count before the kill}. {3, 2, 2} makes the third kill at
		// level 2, which drops bonus 3 by the table above, and that bonus gives gun 2.
		for (int[] gun : new int[][] {{3, 2, 2}, {2, 1, 1}, {1, 4, 3}}) {
			int bonus = gun[0];
			set("nLevelNumber", gun[1]);
			set("m_nKillMonsterNum", gun[2]);
			kill(200);
			assertEquals(R.drawable.bonus_0 + bonus, res(view("m_pBonusView")));
			touch(ACTION_DOWN, RIGHT);
			until("picked up", () -> view("m_pBonusView").getVisibility() == View.GONE, 3000);
			play(40);
			touch(ACTION_UP, RIGHT);
			assertEquals(bonus - 1, hero().m_nGunKind);
			// Each gun has its own four hero frames, starting four images after the previous
			// gun's.
			assertTrue(frame(res(view("m_pHero")), R.drawable.hero_001 + 4 * (bonus - 1)));
		}
	}

	// Job 7
	@Test
	public void levelUpAndNextLevel() {
		set("m_nHeroLife", 7);
		hero().m_nGunKind = 2;
		pos("m_pHero").x = 100;
		set("m_nKillMonsterNum", 11);
		// At level 0 the twelfth kill levels up.
		kill(100);
		until("level up", () -> view("btnLevelUp").getVisibility() == View.VISIBLE, 1000);
		assertEquals(R.drawable.level_up, res(view("btnLevelUp")));
		String score = score();
		int monster = pos("m_pMonster").x;
		play(200);
		// The level-up screen holds the timers, so the monster must not move for 200 ms.
		assertEquals("the game stops", monster, pos("m_pMonster").x);
		view("btnLevelUp").performClick();
		assertEquals(View.GONE, view("btnLevelUp").getVisibility());
		assertEquals(1, field("nLevelNumber"));
		assertEquals(0, field("m_nKillMonsterNum"));
		// The next level puts the hero back at x 0 and its kill count at 0 but keeps score, life
		// and gun.
		assertEquals(0, pos("m_pHero").x);
		assertEquals(score, score());
		assertEquals(7, field("m_nHeroLife"));
		assertEquals(2, hero().m_nGunKind);
		until("the game runs", () -> pos("m_pMonster").x < 500, 2000);
	}

	// Job 7: walking past the end of the fully scrolled background
	@Test
	public void walkingPastTheEndLevelsUp() throws Exception {
		set("m_rBackCenterX", -240F);
		pos("m_pBackView").x = -768;
		pos("m_pHero").x = 250;
		touch(ACTION_DOWN, RIGHT);
		until("level up", () -> view("btnLevelUp").getVisibility() == View.VISIBLE, 3000);
		assertEquals(R.drawable.level_up, res(view("btnLevelUp")));
		assertEquals(-768, pos("m_pBackView").x);
		// Walking past the end levels up with the scenery left in place and the hero beyond x 300.
		assertTrue(pos("m_pHero").x > 300);

		// at level 9 (the right button still held) it is success, and the messages queued behind it leave it so
		view("btnLevelUp").performClick();
		set("nLevelNumber", 9);
		set("m_rBackCenterX", -240F);
		pos("m_pBackView").x = -768;
		pos("m_pHero").x = 309;
		// A real sleep lets the timers queue messages while the right button is still held, and
		// play then runs them; the end button must still show success afterward.
		Thread.sleep(100);
		play(100);
		assertEquals(R.drawable.success, res(view("btnLevelUp")));
	}

	// Job 7: level 9 ends in success, and its button restarts
	@Test
	public void levelNineSucceedsAndRestarts() {
		set("nLevelNumber", 9);
		set("m_nKillMonsterNum", 29);
		set("m_nHeroLife", 5);
		hero().m_nGunKind = 1;
		kill(100);
		until("success", () -> view("btnLevelUp").getVisibility() == View.VISIBLE, 1000);
		// Gives any queued messages time to run before the image is checked.
		play(100);
		assertEquals(R.drawable.success, res(view("btnLevelUp")));
		view("btnLevelUp").performClick();
		assertRestarted();
	}

	// Job 8
	@Test
	public void gameOverRestarts() {
		set("nLevelNumber", 3);
		set("m_nScore", 57);
		touch(ACTION_DOWN, SHOOT);
		// A real hit makes the score differ from the preset 57 held in the field, so the restart's
		// return to 0000 is a real change.
		until("a hit", () -> !score().equals("0000"), 4000);
		touch(ACTION_UP, SHOOT);
		hero().m_nGunKind = 2;
		set("m_nHeroLife", 0);
		until("game over", () -> view("btnLevelUp").getVisibility() == View.VISIBLE, 1000);
		assertEquals(R.drawable.game_over, res(view("btnLevelUp")));
		view("btnLevelUp").performClick();
		assertRestarted();
	}

	// Job 8: the dead hero lies on the ground on a display whose scales differ
	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void deadHeroStaysOnTheGround() {
		set("m_nHeroLife", 0);
		until("game over", () -> view("btnLevelUp").getVisibility() == View.VISIBLE, 1000);
		// On the 480x320 display the ground y is 110; on this one the dead hero's y must be 165.
		assertEquals(165, pos("m_pHero").y);
	}

	// Job 9
	@Test
	public void adBannerIsSetUp() throws Exception {
		AdView ad = children(AdView.class).get(0);
		assertEquals(Color.BLACK, ((ColorDrawable) ad.getBackground()).getColor());
		// Reads the banner's settings back through reflection on its private fields.
		assertEquals(Color.WHITE, field(AdView.class, ad, "m_nPrimaryTextColor"));
		assertEquals(Color.LTGRAY, field(AdView.class, ad, "m_nSecondaryTextColor"));
		assertEquals("Android game", field(AdView.class, ad, "m_strKeywords"));
		assertTrue(Arrays.asList((String[]) field(AdManager.class, null, "m_aryTestDevices")).contains("emulator"));
		// The banner is attached during setup, so the first failed request has already been logged
		// once.
		assertEquals(1, logs("onFailedToReceiveAd: "));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		// Refresh requests come every 15 seconds: none by 14 s, one at 15 s.
		assertEquals(0, logs("onFailedToReceiveRefreshedAd: "));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, logs("onFailedToReceiveRefreshedAd: "));
		AdListener listener = (AdListener) field(AdView.class, ad, "m_pAdListener");
		// Calls the activity's listener directly, since no request here ever succeeds.
		listener.onReceiveAd(ad);
		listener.onReceiveRefreshedAd(ad);
		assertEquals(1, logs("onReceiveAd: "));
		assertEquals(1, logs("onReceiveRefreshedAd: "));
	}

	// Job 10
	@Test
	public void nothingRunsAfterDestroy() throws Exception {
		touch(ACTION_DOWN, RIGHT);
		// The right button is held while the activity pauses and stops, and a real sleep lets the
		// timers run meanwhile.
		m_pController.pause().stop();
		Thread.sleep(100);
		m_pController.destroy();
		play(100);
		Thread.sleep(300);
		// An idle main looper after more play and sleep means nothing posted work after destroy.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		assertNull(field("m_pHero"));
		assertNull(field("m_pBackView"));
		assertNull(field("timer"));
	}

	// Job 11
	@Test
	public void viewsAndTheirDeathDrawing() {
		HeroView hero = hero();
		assertEquals(5F, hero.m_fSpeed, 0);
		// A hero from the layout has speed 5, but one built in code with an empty attribute set
		// gets 10.
		assertEquals(10F, new HeroView(m_pPaul, Robolectric.buildAttributeSet().build()).m_fSpeed, 0);
		assertEquals(10F, new MonsterView(m_pPaul, Robolectric.buildAttributeSet().build()).m_fSpeed, 0);
		assertEquals(10, hero.m_nLifeNum);
		hero.m_nGunKind = 2;
		hero.m_bDied = true;
		// The first drawing of a dead hero rotates by -90 and resets its gun to 0, and the next
		// drawing does not rotate.
		assertEquals(-90F, turned(hero), 0);
		assertEquals(0, hero.m_nGunKind);
		assertEquals("one frame", 0F, turned(hero), 0);

		MonsterView monster = (MonsterView) view("m_pMonster");
		monster.m_bDied = true;
		assertEquals(-90F, turned(monster), 0);
		// A dead monster keeps its -90 rotation on every drawing until initValue resets it.
		assertEquals("lasting", -90F, turned(monster), 0);
		monster.initValue(monster.mBitmap);
		assertEquals(0F, turned(monster), 0);

		BulletView bullet = new BulletView(m_pPaul);
		assertEquals(20F, bullet.m_fSpeed, 0);
		// A bullet given the hero's bitmap takes it as its image and sets its kind to 1.
		bullet.initValue(hero.mBitmap);
		assertEquals(1, bullet.m_nKind);
		assertEquals(R.drawable.hero_001, res(bullet));
	}

	/**
	 * Checks the state after a restart: level 0, score zero both on screen and in the field, full
	 * life, gun 0, hero on the ground, and a monster that moves again.
	 */
	private void assertRestarted() {
		assertEquals(View.GONE, view("btnLevelUp").getVisibility());
		assertEquals(0, field("nLevelNumber"));
		assertEquals("0000", score());
		assertEquals(0, field("m_nScore"));
		assertEquals(10, pips());
		assertEquals(10, field("m_nHeroLife"));
		assertEquals(0, hero().m_nGunKind);
		assertEquals(110, pos("m_pHero").y);
		int x = pos("m_pMonster").x;
		until("the game runs", () -> pos("m_pMonster").x < x, 2000);
	}

	/** Kills the monster, put at x with one life left, by shooting. */
	private void kill(int x) {
		// Records the count first, so the wait ends on exactly this kill and not on an earlier
		// one.
		int kills = (int) field("m_nKillMonsterNum");
		set("m_nMonsterLife", 1);
		pos("m_pMonster").x = x;
		touch(ACTION_DOWN, SHOOT);
		until("a kill", () -> (int) field("m_nKillMonsterNum") > kills, 3000);
		touch(ACTION_UP, SHOOT);
	}

	/** Waits until no hero bullet flies. */
	private void calm() {
		until("no bullets", () -> bullets(R.drawable.bullet_1).isEmpty(), 2000);
	}

	private Set<Integer> kinds(int level, int kills) {
		set("nLevelNumber", level);
		Set<Integer> kinds = new HashSet<>();
		for (int i = 0; i < kills; i++) {
			set("m_nKillMonsterNum", 0);
			kill(100);
			// Each kind has four walk frames from m01 onward, so the image offset divided by 4 is
			// the kind.
			kinds.add((res(view("m_pMonster")) - R.drawable.m01) / 4);
		}
		return kinds;
	}

	/**
	 * Builds one multi-pointer touch event from flat x, y pairs, giving each pointer an id from
	 * its order. The event goes through the activity's dispatch the way a screen touch would, and
	 * is recycled afterward.
	 */
	private void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The down and event times are both now. Precision is 1, and the device, edge flags and
		// flags are 0; the source is the touchscreen.
		MotionEvent event = MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		m_pPaul.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Lets the game's timers run for ms while the main looper handles their messages. */
	private void play(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * The condition is checked before each 5 ms of play, and the assertion fails with what once
	 * the time is past ms.
	 */
	private void until(String what, BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			play(5);
		}
	}

	/** Which zone the last touch pressed, as its button or the shooting flag shows. */
	private String pressed() {
		if (res(view("leftButton")) == R.drawable.left_d)
			return "left";
		if (res(view("rightButton")) == R.drawable.right_d)
			return "right";
		if (res(view("jumpButton")) == R.drawable.jump_d)
			return "jump";
		return (boolean) field("m_fShoot") ? "shoot" : "none";
	}

	/** Whether the image is one of the four frames from first on. */
	private static boolean frame(int image, int first) {
		return image >= first && image < first + 4;
	}

	/**
	 * Reads each digit as its image id minus num_0, which takes consecutive ids from num_0.
	 */
	private String score() {
		String digits = "";
		for (ImageView digit : (ScoreView[]) field("m_pScoreView"))
			digits += res(digit) - R.drawable.num_0;
		return digits;
	}

	/**
	 * Counts only the life pips that are visible.
	 */
	private int pips() {
		int shown = 0;
		for (ImageView pip : (ImageView[]) field("m_pBloodScoreView"))
			shown += pip.getVisibility() == View.VISIBLE ? 1 : 0;
		return shown;
	}

	/**
	 * Bullets are matched by the resource of their current image, which tells gun and direction
	 * apart.
	 */
	private List<BulletView> bullets(int image) {
		List<BulletView> found = new ArrayList<>();
		for (BulletView bullet : children(BulletView.class))
			if (res(bullet) == image)
				found.add(bullet);
		return found;
	}

	/**
	 * Looks only at direct children of the main layout.
	 */
	private <T extends View> List<T> children(Class<T> type) {
		AbsoluteLayout layout = (AbsoluteLayout) field("mMainLayout");
		List<T> found = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++)
			if (type.isInstance(layout.getChildAt(i)))
				found.add(type.cast(layout.getChildAt(i)));
		return found;
	}

	/** The drawable resource the view's image was decoded from. */
	private static int res(ImageView view) {
		BitmapDrawable image = (BitmapDrawable) view.getDrawable();
		return image == null || image.getBitmap() == null ? 0 : shadowOf(image.getBitmap()).getCreatedFromResId();
	}

	/** The rotation that one drawing of the view applies. */
	private static float turned(View view) {
		float[] degrees = {0};
		view.draw(new Canvas() {
			@Override
			public void rotate(float rotation) {
				degrees[0] += rotation;
			}
		});
		return degrees[0];
	}

	/**
	 * Counts the messages logged under the AdListener tag that start with the given method-name
	 * prefix. ShadowLog keeps every message from the test, so counts add up over its course.
	 */
	private int logs(String start) {
		return (int) ShadowLog.getLogsForTag("AdListener").stream().filter(log -> log.msg.startsWith(start)).count();
	}

	private HeroView hero() {
		return (HeroView) view("m_pHero");
	}

	private ImageView view(String name) {
		return (ImageView) field(name);
	}

	private AbsoluteLayout.LayoutParams pos(String name) {
		return pos(view(name));
	}

	private static AbsoluteLayout.LayoutParams pos(View view) {
		return (AbsoluteLayout.LayoutParams) view.getLayoutParams();
	}

	private Object field(String name) {
		return field(Paul.class, m_pPaul, name);
	}

	/**
	 * getDeclaredField finds only fields declared by type itself, not inherited ones. A null owner
	 * reads a static field, and a reflection failure becomes an AssertionError so the test fails.
	 */
	private static Object field(Class<?> type, Object owner, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Sets Paul's own field to a value that play would give. */
	private void set(String name, Object value) {
		// Writes the field without touching any view, so the display changes only when the game
		// next updates it.
		try {
			Field field = Paul.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(m_pPaul, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
