/*
 * Renders the aquarium on the GL thread and gives static access to the private "fishtank"
 * preferences. The constructor stores the context in a static field that getPre reads, so the
 * getValue and savePre helpers work only once a DARenderer exists or that field has been set
 * directly. onSurfaceCreated sets fixed GL state and builds a new Fishs from that GL.
 * onSurfaceChanged sets a 45-degree perspective. onDrawFrame clears the buffers, draws the tank
 * and on every 600th frame starts a chase if any fish is active. stop and slideX are static so the
 * wallpaper engine can set them from outside the GL thread.
 */
package com.galrelix.freefishaquarium;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

public class DARenderer implements GLSurfaceView.Renderer {
	// 上下文
	public static Context context;
	// 壁纸不可见时鱼和食物停止移动
	public static boolean stop;
	// 桌面滑动偏移，中间一屏为0
	public static float slideX;
	// 保存鱼缸的pre文件名
	private static final String preName = "fishtank";
	// 每隔多少帧追逐一次
	private static final int chasingFrames = 600;
	// 鱼缸，壁纸通过它喂食
	Fishs fishs;
	// 帧计数
	private int frames;

	public DARenderer(Context context) {
		// Kept static because the preference helpers below are static and read it; Tank.save in
		// the tests also sets it before any renderer exists.
		DARenderer.context = context;
	}

	// 取int型的值，找不到就返回默认值
	public static int getValue(String name, int defValue) {
		return getPre().getInt(name, defValue);
	}

	// 取String型的值，找不到就返回默认值
	public static String getValue(String name, String defValue) {
		return getPre().getString(name, defValue);
	}

	// 存int型的值
	public static void savePre(String name, int value) {
		// commit writes synchronously, so a getValue made right after returns the new value, which
		// the tests rely on.
		getPre().edit().putInt(name, value).commit();
	}

	// 存String型的值
	public static void savePre(String name, String value) {
		getPre().edit().putString(name, value).commit();
	}

	private static SharedPreferences getPre() {
		// Every call looks the same private file up by name; if context is still null this throws
		// a NullPointerException.
		return context.getSharedPreferences(preName, Context.MODE_PRIVATE);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearColor(0.0f, 0.35f, 0.55f, 1.0f);// 水的颜色
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		// Fishs加载纹理，所以在GL线程里创建，每次新的surface都重新创建
		fishs = new Fishs(context, gl);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// 45度视角，z=-20处y大约在-8.3到8.3之间，死鱼(y=-7.4)躺在底部
		GLU.gluPerspective(gl, 45.0f, (float) width / height, 0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onDrawFrame(GL10 gl) {
		// The depth buffer is cleared too, so nothing left from the last frame hides this one.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		fishs.draw();

		// 每600帧让一只鱼追下一只鱼，没有激活的鱼时startChasing会出错
		if (++frames % chasingFrames == 0 && Fishs.activeFishsIndex.size() > 0) {
			fishs.startChasing();
		}
	}
}
