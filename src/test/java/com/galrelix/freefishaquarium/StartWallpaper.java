/*
 * A manual run that prints instead of asserting. It drives one Tank for 20 frames, so whether the
 * tap feeds depends on the last feed time already saved, and it ends with onDestroy, which
 * detaches the GL view.
 */
package com.galrelix.freefishaquarium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// 壁纸的启动：mvn -B test -Dtest=StartWallpaper
// 画20帧，第10帧前点击桌面喂食，打印每帧画的鱼和食物，以及每个提示，最后关闭壁纸
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
	@Test
	public void start() {
		Tank tank = new Tank().start();
		for (int i = 1; i <= 20; i++) {
			if (i == 10) {
				System.out.println("tap");
				tank.tap();
			}
			Tank.Frame frame = tank.frame();
			System.out.println("frame " + i + ": " + frame.fish.size() + " fish "
					+ frame.ids(frame.fish) + ", " + frame.dead.size() + " dead fish, "
					+ frame.food + " food");
			// toast() returns only a toast that is new since its last call, so each toast is
			// printed once.
			String toast = tank.toast();
			if (toast != null) {
				System.out.println("toast: " + toast);
			}
		}
		tank.engine.onDestroy();
	}
}
