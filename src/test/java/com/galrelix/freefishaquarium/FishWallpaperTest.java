/*
 * End-to-end Robolectric tests of the wallpaper engine through Tank, which reads behaviour back
 * from the recorded GL calls and the toasts shown. They cover a new tank with nine of its 19 fish,
 * feeding by tap, the toasts for a tap that comes too soon or finds no fish, a new fish on the
 * fifth feeding, starving after eight hours, the swipe shift, and fish holding still while hidden.
 */
package com.galrelix.freefishaquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FishWallpaperTest {
	private static final String NEW_FISH = "A new fish has joined the tank!";

	@Test
	public void newTankDrawsNineFish() {
		Tank tank = new Tank().start();
		// 19条鱼和各自的食物的纹理
		int textures = 0;
		// 38 calls, one for each fish texture and each food texture of the 19 fish.
		for (gpu.StandInGL.Call call : tank.gpu.calls) {
			textures += call.name.equals("glGenTextures") ? 1 : 0;
		}
		assertEquals(38, textures);

		Tank.Frame frame = tank.frame();
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), frame.ids(frame.fish));
		assertEquals(0, frame.dead.size());
		assertEquals(0, frame.food);
	}

	@Test
	public void tapFeedsEachFishAndTheyEatIt() {
		Tank tank = new Tank().start();
		// 601 s is past the 600 s threshold, so the tap feeds without a toast and stores the feed
		// time. The check allows now - 1 in case the second ticks.
		Fishs.lastfeedTime = Tank.now() - 601;
		tank.tap();
		assertNull(tank.toast());
		assertTrue(DARenderer.getValue(Fishs.lastfeedtimePre, 0) >= Tank.now() - 1);
		// One piece of food appears for each of the nine active fish.
		assertEquals(9, tank.frame().food);

		int frames = 0;
		while (tank.frame().food > 0) {
			// The cap of 3000 frames keeps the test from looping forever if the food is never
			// eaten.
			assertTrue("food not eaten", ++frames < 3000);
		}
	}

	@Test
	public void tapTooSoonShowsMinutesLeft() {
		Tank tank = new Tank().start();
		Fishs.lastfeedTime = Tank.now() - 130;
		tank.tap();
		// 130 s after feeding, 470 s remain, which the message shows as 7 whole minutes.
		assertEquals("The fish are not hungry yet, feed again in 7 minutes.", tank.toast());
		assertEquals(0, tank.frame().food);
	}

	@Test
	public void fifthFeedingBringsNextFish() {
		Tank tank = new Tank().start();
		Tank.Frame frame = null;
		for (int i = 1; i <= 5; i++) {
			// The clock is set back to exactly 600 s each round so that every tap counts as a
			// feeding. The fifth brings in fish 9, the first inactive id, drawn tenth.
			Fishs.lastfeedTime = Tank.now() - 600;
			tank.tap();
			frame = tank.frame();
			assertEquals(i < 5 ? 9 : 10, frame.fish.size());
			assertEquals(i < 5 ? null : NEW_FISH, tank.toast());
		}
		assertEquals(9, (int) frame.ids(frame.fish).get(9));
	}

	@Test
	public void tapWithNoActiveFishBringsOneIn() {
		// With no active fish, a tap brings in fish 9 instead of making food.
		Tank.save(Fishs.activeFishPre, "");
		Tank tank = new Tank().start();
		assertEquals(0, tank.frame().fish.size());
		tank.tap();
		assertEquals(NEW_FISH, tank.toast());
		Tank.Frame frame = tank.frame();
		assertEquals(Arrays.asList(9), frame.ids(frame.fish));
	}

	@Test
	public void eightHoursUnfedKillsFirstFish() {
		Tank tank = new Tank().start();
		Fishs.lastfeedTime = Tank.now() - 8 * 3600;
		Tank.Frame frame = tank.frame();
		assertEquals("A fish has starved.", tank.toast());
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), frame.ids(frame.fish));
		assertEquals(Arrays.asList(0), frame.ids(frame.dead));

		// 之后一直躺在底部，不再死鱼
		float x = frame.dead.get(0).x;
		frame = tank.frame();
		assertEquals(8, frame.fish.size());
		assertEquals(x, frame.dead.get(0).x, 0f);
		assertNull(tank.toast());
	}

	@Test
	public void tapWithNoFishLeftSaysSo() {
		Tank.save(Fishs.activeFishPre, "");
		Tank.save(Fishs.inactiveFishPre, "");
		Tank tank = new Tank().start();
		tank.tap();
		assertEquals("No fish is left in the tank.", tank.toast());
	}

	@Test
	public void swipeShiftsFish() {
		Tank tank = new Tank().start();
		assertEquals(0f, tank.frame().fish.get(0).shift, 0f);
		// xOffset 1.0 gives slideX 0.5, which appears as the fish's first translation.
		tank.engine.onOffsetsChanged(1.0f, 0.0f, 0.25f, 0.0f, 0, 0);
		assertEquals(0.5f, tank.frame().fish.get(0).shift, 1e-6f);
	}

	@Test
	public void hiddenFishStayWhereTheyWere() {
		Tank tank = new Tank().start();
		tank.engine.onVisibilityChanged(false);
		// While hidden, stop is true, so two frames draw fish 0 at the same spot; once visible
		// again it moves.
		Tank.Drawn before = tank.frame().fish.get(0);
		Tank.Drawn after = tank.frame().fish.get(0);
		assertEquals(before.x, after.x, 0f);
		assertEquals(before.y, after.y, 0f);

		tank.engine.onVisibilityChanged(true);
		after = tank.frame().fish.get(0);
		assertTrue(before.x != after.x || before.y != after.y);
	}
}
