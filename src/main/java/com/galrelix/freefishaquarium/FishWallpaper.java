/*
 * Live wallpaper service whose engine hosts a GLSurfaceView that draws with a DARenderer onto the
 * wallpaper's own surface. In onCreate the engine first puts a main-looper Handler into
 * Fishs.mHandler, which turns message 7 into a toast, and then creates the view and the renderer.
 * A tap becomes food through renderer.fishs, an offset change sets DARenderer.slideX and a
 * visibility change sets DARenderer.stop. These static fields are how the engine and the GL thread
 * share state.
 */
package com.galrelix.freefishaquarium;

import android.app.WallpaperManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

public class FishWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new FishEngine();
	}

	class FishEngine extends Engine {
		private WallpaperGLSurfaceView glSurfaceView;
		DARenderer renderer;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// 鱼缸的消息：7为显示Fishs.INFO对应的提示
			Fishs.mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 7) {
						String[] infos = getResources().getStringArray(R.array.info);
						// The chosen string is filled with the minutes left; for example, fed 130
						// s ago it reads "feed again in 7 minutes", as the tests expect.
						Toast.makeText(FishWallpaper.this,
								String.format(infos[Fishs.INFO], Fishs.getLeftFeedTime()),
								Toast.LENGTH_SHORT).show();
					}
				}
			};

			glSurfaceView = new WallpaperGLSurfaceView(FishWallpaper.this);
			renderer = new DARenderer(FishWallpaper.this);
			glSurfaceView.setRenderer(renderer);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			glSurfaceView.onDetachedFromWindow();// 结束GL线程
		}

		// 点击桌面喂食，滑动不算
		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
				boolean resultRequested) {
			// fishs is set only by onSurfaceCreated, so a tap that arrives before the first
			// surface exists is ignored rather than failing.
			if (WallpaperManager.COMMAND_TAP.equals(action) && renderer.fishs != null) {
				renderer.fishs.makeFood(DARenderer.slideX, x, y);
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		// 中间一屏为0，滑动时平移鱼缸
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// xOffset runs from 0 to 1. The middle screen at 0.5 gives 0, and the rightmost screen
			// at 1.0 gives 0.5.
			DARenderer.slideX = xOffset - 0.5f;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			DARenderer.stop = !visible;
		}

		// 画在壁纸的surface上
		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// Returning the engine's holder makes GL render into the wallpaper surface instead
				// of the view's own holder.
				return getSurfaceHolder();
			}

			@Override
			public void onDetachedFromWindow() {
				// The override widens the method to public so that onDestroy can call it and end
				// the GL thread.
				super.onDetachedFromWindow();
			}
		}
	}
}
