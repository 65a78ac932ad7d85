/*
 * Test harness that starts the wallpaper the way the system would. It builds the service with
 * Robolectric, creates the engine, makes it visible on the middle screen, and then calls the
 * renderer's surface callbacks itself on the test thread with the recording GL from StandInGL.
 * frame() draws once and rebuilds what was drawn from the recorded calls, and tap() sends a tap
 * command. Both run the main looper so that handler messages become toasts, which toast() reads.
 * now() gives seconds, the unit the tests use for Fishs.lastfeedTime.
 */
package com.galrelix.freefishaquarium;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gpu.StandInGL;

// 像壁纸选择器和手机的GPU那样启动壁纸，GL stand-in代替GL线程
class Tank {
	// 一只画出来的鱼：编号，滑动平移，位置
	static class Drawn {
		int id;
		float shift, x, y;
	}

	// 一帧画出来的鱼、死鱼和食物
	static class Frame {
		List<Drawn> fish = new ArrayList<Drawn>(), dead = new ArrayList<Drawn>();
		int food;

		List<Integer> ids(List<Drawn> drawn) {
			List<Integer> ids = new ArrayList<Integer>();
			for (Drawn d : drawn) {
				ids.add(d.id);
			}
			return ids;
		}
	}

	final StandInGL gpu = new StandInGL();
	FishWallpaper.FishEngine engine;
	private int toasts;

	// 启动前存入鱼缸的值
	static void save(String name, String value) {
		// Setting the static context here lets preferences be written before any renderer is
		// built.
		DARenderer.context = RuntimeEnvironment.getApplication();
		DARenderer.savePre(name, value);
	}

	Tank start() {
		FishWallpaper wallpaper = Robolectric.buildService(FishWallpaper.class).create().get();
		engine = (FishWallpaper.FishEngine) wallpaper.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0.5f, 0.0f, 0.25f, 0.0f, 0, 0);// 中间一屏
		// This must follow engine.onCreate, which creates the renderer, and must come before any
		// frame, because it builds fishs.
		engine.renderer.onSurfaceCreated(gpu.gl, null);
		engine.renderer.onSurfaceChanged(gpu.gl, 720, 1280);
		return this;
	}

	Frame frame() {
		// Only this frame's calls are parsed; the calls made at start, such as glGenTextures, are
		// dropped here.
		gpu.calls.clear();
		engine.renderer.onDrawFrame(gpu.gl);
		// Running the looper delivers any handler message posted during the draw, so its toast
		// exists before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();

		// 纹理按 鱼0,食物0,鱼1,食物1... 的顺序生成
		Frame frame = new Frame();
		int texture = 0;
		List<Float> translates = new ArrayList<Float>();
		for (StandInGL.Call call : gpu.calls) {
			if (call.name.equals("glBindTexture")) {
				// For glBindTexture(target, texture), args[1] is the texture name.
				texture = (Integer) call.args[1];
			} else if (call.name.equals("glLoadIdentity")) {
				// glLoadIdentity starts the transforms of a new object.
				translates.clear();
			} else if (call.name.equals("glTranslatef")) {
				translates.add((Float) call.args[0]);
				translates.add((Float) call.args[1]);
			} else if (call.name.equals("glDrawArrays")) {
				frame.food++;
			} else if (call.name.equals("glDrawElements")) {
				// glDrawElements is counted as a fish and glDrawArrays as food. A fish drawn at y
				// = -7.4 is counted as dead.
				Drawn d = new Drawn();
				// Names are handed out from 1 in the order fish 0, food 0, fish 1, and so on, so
				// fish n has texture 2n+1; texture 7 gives (7-1)/2 = 3.
				d.id = (texture - 1) / 2;
				// The first translation is the swipe shift and the second is the fish's position.
				d.shift = translates.get(0);
				d.x = translates.get(2);
				d.y = translates.get(3);
				(d.y == -7.4f ? frame.dead : frame.fish).add(d);
			}
		}
		return frame;
	}

	void tap() {
		engine.onCommand(WallpaperManager.COMMAND_TAP, 360, 640, 0, null, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 上次取后显示的最新提示，没有就null
	String toast() {
		// Comparing with the count seen last time reports only a toast that is new since then.
		if (ShadowToast.shownToastCount() == toasts) {
			return null;
		}
		toasts = ShadowToast.shownToastCount();
		return ShadowToast.getTextOfLatestToast();
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
