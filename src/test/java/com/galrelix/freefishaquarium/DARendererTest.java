/*
 * Robolectric tests that drive a Tank through DARenderer and Fishs. They check that the saved fish
 * lists survive a restart, that a chase starts exactly on frame 600, where the feeding clocks
 * cross their thresholds, and the comma-terminated id lists kept in preferences. Each test moves
 * the clock by writing Fishs.lastfeedTime directly instead of waiting.
 */
package com.galrelix.freefishaquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DARendererTest {

	@Test
	public void restartDrawsSavedTank() {
		Tank tank = new Tank().start();
		// Eight hours unfed is enough for the next frame to kill fish 0.
		Fishs.lastfeedTime = Tank.now() - 8 * 3600;
		tank.frame();// 饿死鱼0

		// A second Tank reads the preferences written by the first, so fish 0 must come back only
		// as a dead fish and 9 to 18 must still be inactive.
		Tank.Frame frame = new Tank().start().frame();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), frame.ids(frame.fish));
		assertEquals(Arrays.asList(0), frame.ids(frame.dead));
		assertEquals(Arrays.asList(9, 10, 11, 12, 13, 14, 15, 16, 17, 18),
				Fishs.inactiveFishsIndex);
	}

	@Test
	public void every600FramesOneFishChasesTheNext() {
		Tank tank = new Tank().start();
		// The loop runs 599 frames, one short of the chase, so no fish may be chasing yet.
		for (int i = 1; i < 600; i++) {
			tank.frame();
		}
		List<Fishs.Fish> fishs = ReflectionHelpers.getField(tank.engine.renderer.fishs, "fishs");
		assertTrue(states(fishs).indexOf(Fishs.Fish.CHASING) < 0);

		tank.frame();
		List<Integer> states = states(fishs);
		int chasing = states.indexOf(Fishs.Fish.CHASING);
		assertEquals(chasing, states.lastIndexOf(Fishs.Fish.CHASING));
		// The chased fish is the one after the chaser in activeFishsIndex, wrapping with % 9
		// because nine fish are active. A chaser at position 8 chases the fish at position 0.
		int chased = Fishs.activeFishsIndex.get((Fishs.activeFishsIndex.indexOf(chasing) + 1) % 9);
		assertEquals(Fishs.Fish.CHASED, (int) states.get(chased));
		assertEquals(fishs.get(chased), fishs.get(chasing).fishChased);
	}

	private List<Integer> states(List<Fishs.Fish> fishs) {
		List<Integer> states = new ArrayList<Integer>();
		for (Fishs.Fish fish : fishs) {
			states.add(fish.state);
		}
		return states;
	}

	@Test
	public void feedingAndStarvingClocks() {
		// A feed 599 s ago is not yet hungry and shows 0 minutes left, while 600 s is hungry. At
		// 120 s, 480 s remain, which is 8 minutes.
		fedSecondsAgo(599);
		assertFalse(Fishs.needFeedFishs());
		assertEquals(0, Fishs.getLeftFeedTime());
		fedSecondsAgo(600);
		assertTrue(Fishs.needFeedFishs());
		fedSecondsAgo(120);
		assertEquals(8, Fishs.getLeftFeedTime());

		// The must-feed time counts to eight hours, 28800 s. Fed 3600 s ago leaves 25200 s, which
		// is 420 minutes, and 28860 s is past the limit, which gives -1.
		fedSecondsAgo(3600);
		assertEquals(420, Fishs.getMustFeedTime());
		fedSecondsAgo(28860);
		assertEquals(-1, Fishs.getMustFeedTime());

		// needFeedFishs1 turns true only once more than four hours, 14400 s, have passed.
		fedSecondsAgo(14400);
		assertFalse(Fishs.needFeedFishs1());
		fedSecondsAgo(14401);
		assertTrue(Fishs.needFeedFishs1());
	}

	private void fedSecondsAgo(int seconds) {
		Fishs.lastfeedTime = Tank.now() - seconds;
	}

	@Test
	public void storedListFormat() {
		// Stored lists are ids each followed by a comma, and an empty string means no fish.
		Tank.save(Fishs.activeFishPre, "3,5,");
		Tank.save(Fishs.inactiveFishPre, "");
		Tank tank = new Tank().start();
		Tank.Frame frame = tank.frame();
		assertEquals(Arrays.asList(3, 5), frame.ids(frame.fish));
		assertEquals(0, Fishs.inactiveFishsIndex.size());

		// 饿死两只鱼后激活的鱼清空，重启后仍为空
		Fishs.lastfeedTime = Tank.now() - 8 * 3600;
		tank.frame();
		assertEquals("5,", DARenderer.getValue(Fishs.activeFishPre, null));
		assertEquals("3,", DARenderer.getValue(Fishs.deadFishPre, null));
		Fishs.lastfeedTime = Tank.now() - 8 * 3600;
		tank.frame();

		// After both have starved, a restart reads an empty active list and draws both fish dead.
		frame = new Tank().start().frame();
		assertEquals(0, frame.fish.size());
		assertEquals(Arrays.asList(3, 5), frame.ids(frame.dead));
	}
}
