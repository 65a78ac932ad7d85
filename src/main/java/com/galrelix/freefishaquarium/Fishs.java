/*
 * Runs a persistent aquarium of 19 textured OpenGL ES 1.0 fish whose list positions are split
 * among active, inactive and dead index lists; these lists and the last feed time, in epoch
 * seconds, are loaded and saved through DARenderer. makeFood gives each active fish a falling food
 * piece once giveFoodInterval seconds have passed, and every fifth counted feed activates the next
 * inactive fish; diedTime seconds unfed moves the first active fish to the dead list. draw, called
 * per frame, checks starvation, advances each active fish's swimming state machine and draws food,
 * fish and dead fish. Outcomes set INFO and post message 7 to mHandler.
 */
package com.galrelix.freefishaquarium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Timing values and index lists are static, so static helpers such as needFeedFishs read them
 * without an instance, and each new Fishs overwrites them with the stored values.
 */
public class Fishs {
	// 喂食时间,上一次喂食时间
	public static int lastfeedTime;
	// 喂食后鱼还能活的时间,8小时
	private static final int diedTime = 28800;
	// 默认给鱼吃鱼食的间隔,10分钟
	public static int giveFoodInterval = 600;
	// 激活或失活的鱼
	public static ArrayList<Integer> activeFishsIndex, inactiveFishsIndex,
			deadFishsIndex;
	/**
	 * Positions in this list are what the three static index lists store; a fish moves between
	 * those lists but keeps its position here.
	 */
	private ArrayList<Fish> fishs;// 鱼
	private int[] fishRes;// 鱼的图片
	private GL10 gl;
	private Context context;// 上下文
	// 文件名
	public static String activeFishPre = "activefish",
			inactiveFishPre = "inactivefish", deadFishPre = "deadfish",
			lastfeedtimePre = "lastfeedtime", givefoodnumPre = "givefoodnum";
	// 最少多少次喂食以后才会激活一只鱼
	public static final int feedTimes = 5;
	// 编辑的鱼的index
	public static int editFishId;
	// 鱼缸信息
	public static int INFO;
	// 增加鱼handler
	protected static Handler mHandler;

	// 初始化，更新上次喂食时间
	public Fishs(Context context, GL10 gl) {
		// context and gl must be set before the Fish objects are built below, because each Fish
		// and its Food load textures through loadGLTexture, which uses both fields.
		this.context = context;
		this.gl = gl;
		// 取最近一次喂食时间，如果找不到就现在
		lastfeedTime = DARenderer.getValue(lastfeedtimePre,
				(int) (System.currentTimeMillis() / 1000));
		// 初始化鱼数组
		fishs = new ArrayList<Fish>();
		// 加载最开始的19只鱼的图片
		fishRes = new int[] { R.drawable.fish_0, R.drawable.fish_1,
				R.drawable.fish_2, R.drawable.fish_3, R.drawable.fish_4,
				R.drawable.fish_5, R.drawable.fish_6, R.drawable.fish_7,
				R.drawable.fish_8, R.drawable.fish_9, R.drawable.fish_10,
				R.drawable.fish_11, R.drawable.fish_12, R.drawable.fish_13,
				R.drawable.fish_14, R.drawable.fish_15, R.drawable.fish_16,
				R.drawable.fish_17, R.drawable.fish_18, };
		// Fish i uses fishRes[i], so a stored index n always means drawable fish_n; the -20
		// becomes each fish's z translation in draw.
		for (int i = 0; i < fishRes.length; i++) {
			// 创建fish对象
			fishs.add(new Fish(fishRes[i], -20f));
		}

		// 索引化激活和失活的鱼，默认0-8激活，9-18不激活
		activeFishsIndex = new ArrayList<Integer>();
		inactiveFishsIndex = new ArrayList<Integer>();
		deadFishsIndex = new ArrayList<Integer>();
		// Missing keys fall back to 0–8 active and 9–18 inactive; stored strings have the form
		// written by saveFishsIndexPre, such as "0,1,2,".
		String activeFishs = DARenderer.getValue(activeFishPre,
				"0,1,2,3,4,5,6,7,8");
		saveStrAsInt(activeFishs, activeFishsIndex);
		String inactiveFishs = DARenderer.getValue(inactiveFishPre,
				"9,10,11,12,13,14,15,16,17,18");
		saveStrAsInt(inactiveFishs, inactiveFishsIndex);
		String deadFishs = DARenderer.getValue(deadFishPre, "");
		saveStrAsInt(deadFishs, deadFishsIndex);

		// Only indexes are stored, so dead fish get a fresh random x in [-4, 4) on every load.
		for (int i = 0; i < deadFishsIndex.size(); i++) {
			fishs.get(deadFishsIndex.get(i)).x = (float) (Math.random() * 8.0 - 4.0);
		}
	}

	// 读取String型索引，转换成ArrayList<Integer>类型
	private void saveStrAsInt(String fishsStrIndex, ArrayList<Integer> fishsIndex) {
		// Null or empty input leaves the list unchanged, which is how an empty saved list, stored
		// as "", loads back.
		if (fishsStrIndex == null || fishsStrIndex.isEmpty()) {
			return;
		}

		// A trailing comma is harmless because String.split drops trailing empty strings, so
		// "9,10," yields [9, 10]; any non-numeric piece makes Integer.valueOf throw
		// NumberFormatException.
		String[] indexStrs = fishsStrIndex.split(",");
		for (int i = 0; i < indexStrs.length; i++) {
			fishsIndex.add(Integer.valueOf(indexStrs[i]));
		}
	}

	// 选择一只鱼chase other fish，chase以后再把他的状态改过来
	public void startChasing() {
		// 如果鱼正在chase or is chased time to over，reset state
		for (int i = 0; i < activeFishsIndex.size(); i++) {
			// Clearing every earlier chase pair first leaves at most one chasing and one chased
			// fish among active fish after this call.
			Fish temp = fishs.get(activeFishsIndex.get(i));
			if (temp.state == Fish.CHASED || temp.state == Fish.CHASING) {
				temp.state = Fish.FREESWIMMING;
			}
		}

		// start chase,先随机取一只chasing，再取其下一只为chased
		int chasingIndex = new Random().nextInt(activeFishsIndex.size());
		int chasedIndex = (chasingIndex + 1) % activeFishsIndex.size();
		Fish temp1 = fishs.get(activeFishsIndex.get(chasingIndex));
		Fish temp2 = fishs.get(activeFishsIndex.get(chasedIndex));
		// 找食物的鱼先吃完食物，这次不追
		if (temp1.state == Fish.FINDFOODS || temp2.state == Fish.FINDFOODS) {
			return;
		}
		// The pair is linked both ways: the chaser takes fishChased's position as its goal, and
		// the chased fish measures its distance to fishChasing.
		temp1.state = Fish.CHASING;
		temp1.fishChased = temp2;
		temp2.state = Fish.CHASED;
		temp2.fishChasing = temp1;
		temp1.resetGoal_chased();// temp1追temp2的过程中讲goal定为temp2的坐标
	}

	// 为所有活动的鱼增加一个食物
	private void createFood(float slideX, float x, float y) {
		// Every active fish gets its own food and switches to FINDFOODS, which replaces any chase
		// state for that fish.
		for (int i = 0; i < activeFishsIndex.size(); i++) {
			Fish fish = fishs.get(activeFishsIndex.get(i));
			fish.food.create(slideX, x, y);
			fish.findFoods();// 食物创建以后该鱼成为FindFoods状态
		}
	}

	// 喂食，先确定是否激活了鱼，如果没有，激活一只鱼；如果已激活，则为所有的鱼创建食物
	public void makeFood(float slideX, float x, float y) {
		// With active fish, food is only given once needFeedFishs allows it; otherwise INFO
		// becomes 2 while inactive fish remain or 4 when none do, and message 7 is posted.
		if (activeFishsIndex.size() > 0) {
			if (needFeedFishs()) {
				createFood(slideX, x, y);
				saveGiveFoodTimes();
				updatelastfeedtime();// 更新上次喂食时间
			} else {
				if (inactiveFishsIndex.size() > 0) {
					INFO = 2;
					mHandler.sendEmptyMessageDelayed(7, 0);
				} else {
					INFO = 4;
					mHandler.sendEmptyMessageDelayed(7, 0);
				}
			}
		} else {
			// With no active fish, feeding makes no food but activates the first inactive fish;
			// INFO 3 is posted when no inactive fish remain either.
			if (inactiveFishsIndex.size() > 0) {
				INFO = 2;// 增加第一只鱼，
				mHandler.sendEmptyMessageDelayed(7, 0);
				addFish();
			} else {
				INFO = 3;
				mHandler.sendEmptyMessageDelayed(7, 0);
			}

		}
	}

	// 取鱼的还能活多长时间
	public static int getMustFeedTime() {
		// Whole minutes left before the starvation limit, e.g. fed 3600 s ago gives (28800 − 3600)
		// / 60 = 420; negative once the limit has passed.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		int timeBetween = currentTime - lastfeedTime;
		int friendlyTime = (int) ((diedTime - timeBetween) / 60.0f);
		return friendlyTime;
	}

	// 是否应该喂食
	public static boolean needFeedFishs() {
		// True once at least giveFoodInterval seconds have passed: with the default 600, a feed
		// 600 s ago gives true and 599 s ago gives false.
		boolean want = false;
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		int timeBetween = currentTime - lastfeedTime;
		if (timeBetween >= giveFoodInterval)
			want = true;
		return want;
	}

	// 是否应该喂食
	public static boolean needFeedFishs1() {
		// Same test with a fixed 4-hour (14400 s) threshold, strictly greater.
		boolean want = false;
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		int timeBetween = currentTime - lastfeedTime;
		if (timeBetween > 4 * 3600)
			want = true;
		return want;
	}

	public static int getLeftFeedTime() {
		// Minutes until the next feed is allowed, truncated toward zero: 90 s elapsed gives (600 −
		// 90) / 60 = 8; zero or negative after the interval.
		int leftTime = (int) ((giveFoodInterval - (System.currentTimeMillis() / 1000 - lastfeedTime)) / 60);
		return leftTime;
	}

	// 判断喂食次数，如果达到5次再添加一条鱼
	private void saveGiveFoodTimes() {
		// Feeds count only while an inactive fish remains; reaching feedTimes resets the stored
		// count to 0 and activates a fish, e.g. a stored 4 becomes 5, then 0 plus one new fish.
		if (inactiveFishsIndex.size() > 0) {
			int giveFoodTimes = DARenderer.getValue(givefoodnumPre, 0);
			DARenderer.savePre(givefoodnumPre, giveFoodTimes + 1);
			if (DARenderer.getValue(givefoodnumPre, 0) >= feedTimes) {
				DARenderer.savePre(givefoodnumPre, 0);
				addFish();
			}
		}
	}

	// 添加一只鱼
	private void addFish() {
		// Callers check that inactiveFishsIndex is not empty, since get(0) would throw; the first
		// inactive entry, fish 9 under the defaults, moves to the end of the active list and both
		// lists are saved.
		editFishId = inactiveFishsIndex.get(0);
		activeFishsIndex.add(inactiveFishsIndex.get(0));
		saveFishsIndexPre(activeFishsIndex, activeFishPre);
		inactiveFishsIndex.remove(0);
		saveFishsIndexPre(inactiveFishsIndex, inactiveFishPre);
		// 重置起上次喂食时间
		updatelastfeedtime();
		// editFishId keeps the added fish's index alongside message 7.
		INFO = 0;
		mHandler.sendEmptyMessageDelayed(7, 0);
	}

	// 移除一只饿死了的鱼
	private void removeFish() {
		// The front of the active list dies; it gets a random floor x in [-4, 4), both lists are
		// saved and the feed time resets, so the next death needs another full diedTime. With no
		// active fish nothing happens.
		if (activeFishsIndex.size() > 0) {
			editFishId = activeFishsIndex.get(0);
			deadFishsIndex.add(activeFishsIndex.get(0));
			saveFishsIndexPre(deadFishsIndex, deadFishPre);
			fishs.get(deadFishsIndex.get(deadFishsIndex.size() - 1)).x = (float) (Math
					.random() * 8.0 - 4.0);
			activeFishsIndex.remove(0);
			saveFishsIndexPre(activeFishsIndex, activeFishPre);
			updatelastfeedtime();
			INFO = 1;
			mHandler.sendEmptyMessageDelayed(7, 0);
		}
	}

	// 将鱼的索引存入pre
	private void saveFishsIndexPre(ArrayList<Integer> FishsIndex, String name) {
		// Each index is followed by a comma, e.g. [0, 3] becomes "0,3," and an empty list becomes
		// "", both of which saveStrAsInt reads back correctly.
		String FishsStrIndex = "";
		for (int i = 0; i < FishsIndex.size(); i++) {
			FishsStrIndex += (FishsIndex.get(i).toString() + ",");
		}

		DARenderer.savePre(name, FishsStrIndex);
	}

	// 更新上一次喂食时间
	private void updatelastfeedtime() {
		// The current epoch second is stored and read back into lastfeedTime so the field and
		// storage agree.
		DARenderer.savePre(lastfeedtimePre,
				(int) (System.currentTimeMillis() / 1000));// 更新上次喂食时间
		lastfeedTime = DARenderer.getValue(lastfeedtimePre,
				(int) (System.currentTimeMillis() / 1000));// 更新上次喂食时间
	}

	private void showText(String text) {
		Toast.makeText(DARenderer.context, text, Toast.LENGTH_SHORT).show();
	}

	public void draw() {
		// 超过diedTime未喂食，饿死一只鱼
		int hasbeenFeeded = (int) (System.currentTimeMillis() / 1000 - lastfeedTime);
		if (hasbeenFeeded >= diedTime) {
			removeFish();
		}

		// 先画激活的鱼，再画死鱼
		for (int i = 0; i < activeFishsIndex.size(); i++) {
			Fish fish = fishs.get(activeFishsIndex.get(i));
			if (fish.food.visible)
				fish.food.draw();
			fish.draw();
		}

		// 画死掉的鱼
		for (int i = 0; i < deadFishsIndex.size(); i++) {
			fishs.get(deadFishsIndex.get(i)).drawDeadFishs();
		}
	}

	/**
	 * One falling, tumbling square per fish: create places it and sets visible, the owning Fish
	 * clears visible on reaching it, and Fishs.draw draws it only while visible.
	 */
	class Food {
		private FloatBuffer vertexBuffer, textureBuffer; // buffers

		/**
		 * Unit square from -1 to 1, drawn as a triangle strip in the order bottom-left,
		 * bottom-right, top-left, top-right.
		 */
		private float[] vertices = { -1.0f, -1.0f, 0.0f, // letf bottom
				1.0f, -1.0f, 0.0f, // right bottom
				-1.0f, 1.0f, 0.0f, // left top
				1.0f, 1.0f, 0.0f // right top
		};// 单位面积
		private float[] texture = {
				0.0f, 1.0f, // LBDC
				1.0f, 1.0f, // RBEC
				0.0f, 0.0f, // LTGC
				1.0f, 0.0f // RTHC
		};
		private float x, y, rotX, step;
		private float scale, zoom;// 缩放，放大倍数
		private int[] textures = new int[1];
		boolean visible = false;

		/**
		 * Each Food loads its own food texture, so 19 fish create 19 extra texture names.
		 */
		public Food(float scale, float zoom) {
			this.scale = scale;
			this.zoom = zoom;
			rotX = (float) (Math.random() * 360.0);

			loadGLTexture(textures, R.drawable.food, 0);

			// GL reads direct buffers outside the Java heap, so they need native byte order; each
			// float takes 4 bytes.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length
					* 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			vertexBuffer = byteBuffer.asFloatBuffer();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);

			byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			textureBuffer = byteBuffer.asFloatBuffer();
			textureBuffer.put(texture);
			textureBuffer.position(0);
		}

		// 在滑动位置附近随机创建
		private void create(float slideX, float x, float y) {
			// x lands in [13·slideX − 2.5, 13·slideX + 1.5); y starts in [0, 3) and falls 0.005 to
			// 0.01 per frame.
			this.x = (float) (13 * slideX + Math.random() * 4.0 - 2.5);
			this.y = (float) (Math.random() * 3.0);
			step = (float) (Math.random() * 0.005f) + 0.005f;
			visible = true;
		}

		// 使食物下落
		public void draw() {
			if (!DARenderer.stop) {
				y -= step;
				rotX += 2.0f;
			}

			gl.glLoadIdentity();

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			// GL applies these transforms to vertices in reverse order: the square turns 45° into
			// a diamond, tumbles by rotX about x, scales to 0.2, then moves; the slide term
			// −slideX·zoom/20 is +slideX for zoom -20.
			gl.glTranslatef(-DARenderer.slideX * zoom / 20.0f, 0.0f, 0.0f);
			gl.glTranslatef(x, y, zoom);
			gl.glScalef(scale, scale, 0.0f);
			gl.glRotatef(rotX, 1.0f, 0.0f, 0.0f);

			gl.glRotatef(45.0f, 0.0f, 0.0f, 1.0f);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}

	/**
	 * Decodes the resource, closing the stream even if decoding throws, generates one texture name
	 * into textures[index], sets linear filtering and uploads level 0; the bitmap is recycled
	 * because GL keeps its own copy. Must run where the gl context is current.
	 */
	public void loadGLTexture(int[] textures, int rid, int index) {
		InputStream is = context.getResources().openRawResource(rid);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		gl.glGenTextures(1, textures, index);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		bitmap.recycle();
	}

	/**
	 * state is set by startChasing and findFoods; FINDFOODS returns to FREESWIMMING inside
	 * swimming when the food is reached, while chase states are cleared only by the next
	 * startChasing.
	 */
	public class Fish {
		public final static int FREESWIMMING = 0, FINDFOODS = 1, CHASING = 2,
				CHASED = 3;
		private final float STEP_FREESWIMMING = 0.02f, STEP_FOOD = 0.05f;
		private FloatBuffer VertexBuffer, TextureBuffer;
		private ByteBuffer indexBuffer; // buffers
		/**
		 * Two quads side by side, x from -1 to 0 (left texture half) and 0 to 1 (right half);
		 * updateVertexBuffer moves only the right quad's outer edge.
		 */
		private float[] Vertices = { -1.0f, -1.0f, 0.0f, // letf bottom
				0.0f, -1.0f, 0.0f, // right bottom
				-1.0f, 1.0f, 0.0f, // left top
				0.0f, 1.0f, 0.0f, // right top
				0.0f, -1.0f, 0.0f, // left bottom
				1.0f, -1.0f, 0.0f, // right bottom
				0.0f, 1.0f, 0.0f, // left top
				1.0f, 1.0f, 0.0f // right top
		};
		/**
		 * angleY is the facing flip about y, tempAngleY the turn in progress, angleZ the tilt
		 * easing toward targetAngleZ, and rotY the wag phase advanced by rotAdd.
		 */
		private float rotAdd, angleY, angleZ, tempAngleY, targetAngleZ, rotY,
				xStep, yStep, scale, zoom;
		private float x, y, goalX = 0f, goalY = 0f;
		public int state;
		private float[] Texture = {
				0.0f, 1.0f, // LBDC
				0.5f, 1.0f, // RBEC
				0.0f, 0.0f, // LTGC
				0.5f, 0.0f, // RTHC
				0.5f, 1.0f, // LBDC
				1.0f, 1.0f, // RBEC
				0.5f, 0.0f, // LTGC
				1.0f, 0.0f // RTHC
		};
		private boolean turning = false;
		/**
		 * Two triangles per quad: 0-1-2 and 2-1-3 on the left, 4-5-6 and 6-5-7 on the right.
		 */
		private byte[] indices = { 0, 1, 2, 2, 1, 3, 4, 5, 6, 6, 5, 7 };
		private int[] textures;// 鱼的纹理
		public Fish fishChasing, fishChased;// 追和被追的鱼
		/**
		 * Frame counters for the speed change after the pair comes within distance 2; -1 means
		 * idle.
		 */
		private int loopCHASED = -1, loopCHASING = -1;// CHASING CHASED期间计时器

		// 鱼图片，缩放度
		public Fish(int res, float zoom) {
			this.zoom = zoom;
			scale = 2.5f;
			textures = new int[1];

			makeBuffer();
			loadGLTexture(textures, res, 0);
			// rotAdd旋转速度。0.6快点
			rotAdd = 0.3f;

			// 随机一个位置
			x = (float) (Math.random() * 20.0 - 10.0);
			y = (float) (Math.random() * 20.0 - 10.0);

			// 同时给鱼一个吃食物的对象
			food = new Food(0.2f, -20f);

			// 计算朝向目标点的角度
			float dx1 = x - goalX;
			// The first steps aim at the default goal (0, 0) at speed 0.03, before resetGoal picks
			// a random goal on the far side.
			float dy1 = y - goalY;
			double tempAngle;
			// atan2 with |dx| keeps the angle in [-90°, 90°], negative when the fish is below its
			// goal, so targetAngleZ only tilts the fish. Example: fish (0, 0), goal (3, 4): about
			// -53.13°, |xStep| 0.018, |yStep| 0.024.
			if (dy1 < 0) {
				tempAngle = Math.atan2(-Math.abs(dy1), Math.abs(dx1));
			} else {
				tempAngle = Math.atan2(Math.abs(dy1), Math.abs(dx1));
			}
			targetAngleZ = (float) (tempAngle * 180.0 / Math.PI);
			// 点到目标点的cos,sin距离
			yStep = (float) Math.abs(0.03f * Math.sin(tempAngle));
			xStep = (float) Math.abs(0.03f * Math.cos(tempAngle));

			// cos和当前角度正负号判断
			if (dx1 >= 0 || angleY != 180) {
				xStep = -xStep;
			}

			// sin正负号判断
			if (dy1 >= 0) {
				yStep = -yStep;
			}

			resetGoal();
		}

		private void makeBuffer() {
			// 我们只绘制矩形,所以为了UV，index就这么几个so be it.
			// a float has 4 bytes so we allocate for each coordinate 4 bytes
			// vertexBuffer
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(Vertices.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			VertexBuffer = byteBuffer.asFloatBuffer();
			VertexBuffer.put(Vertices);
			VertexBuffer.position(0);

			// textureBuffer
			byteBuffer = ByteBuffer.allocateDirect(Texture.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			TextureBuffer = byteBuffer.asFloatBuffer();
			TextureBuffer.put(Texture);
			TextureBuffer.position(0);

			// indexBuffer
			indexBuffer = ByteBuffer.allocateDirect(indices.length);
			indexBuffer.put(indices);
			indexBuffer.position(0);
		}

		// 更新鱼的顶点buffer，让鱼尾摆动
		private void updateVertexBuffer() {
			rotY += rotAdd; // increase rotation
			// plusL = 1 − cos(rotY)/8 swings between 0.875 and 1.125 to wag the tail; rotAdd 0.6
			// during food search doubles the wag rate.
			float plusL = (float) (1 - Math.cos(rotY) / 8.0);

			// 更新该鱼的顶点坐标
			Vertices = new float[] {
					-1.0f, -1.0f, 0.0f, // letf bottom
					0.0f, -1.0f, 0.0f, // right bottom
					-1.0f, 1.0f, 0.0f, // left top
					0.0f, 1.0f, 0.0f, // right top
					0.0f, -1.0f, 0.0f, // left bottom
					plusL, -1.0f, 0.0f, // right bottom
					0.0f, 1.0f, 0.0f, // left top
					plusL, 1.0f, 0.0f // right top
			};

			// 重新生成buffer
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(Vertices.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			VertexBuffer = byteBuffer.asFloatBuffer();
			VertexBuffer.put(Vertices);
			VertexBuffer.position(0);
		}

		// 游动状态
		private void swimming() {
			updateVertexBuffer();// 先更新顶点坐标

			// 如果需要转向,渐变转身角度
			if (turning) {
				if (tempAngleY >= 180.0) {
					tempAngleY = 0;
					angleY += 180.0;
					turning = false;
					xStep = -xStep;// 渐变完毕，须换方向
				}
				tempAngleY += 3.0;
			}

			// 判断是否需要turning。
			if (Math.abs(targetAngleZ) > 180.0f) {
				turning = true;
			}

			if (angleY >= 360.0) {
				angleY = 0.0f;
			}

			// 渐变角度
			if (targetAngleZ > angleZ) {
				angleZ += 1.0f;
			} else {
				angleZ -= 1.0f;
			}

			if (Math.abs(targetAngleZ - angleZ) <= 1f) {
				angleZ = targetAngleZ;
			}

			// 追逐另一只鱼，靠得太近时减速
			if (state == Fish.CHASING) {
				float dx1 = x - goalX;
				float dy1 = y - goalY;
				double tempAngle;
				if (dy1 < 0) {
					tempAngle = Math.atan2(-Math.abs(dy1), Math.abs(dx1));
				} else {
					tempAngle = Math.atan2(Math.abs(dy1), Math.abs(dx1));
				}

				targetAngleZ = (float) (tempAngle * 180.0 / Math.PI);
				// 点到目标点的cos,sin距离
				float tempChasingStep = 0.04f * (new Random().nextInt(4) + 1);
				float tempDistance = (x - fishChased.x) * (x - fishChased.x)
						+ (y - fishChased.y) * (y - fishChased.y);
				if (tempDistance < 4
						|| (tempDistance >= 4 && loopCHASING != -1 && loopCHASING < 50)) {
					tempChasingStep = STEP_FREESWIMMING;
					loopCHASING++;
					if (loopCHASING > 50) {
						loopCHASING = -1;
					}
				}

				yStep = (float) Math.abs(tempChasingStep * Math.sin(tempAngle));
				xStep = (float) Math.abs(tempChasingStep * Math.cos(tempAngle));

				// cos和当前角度正负号判断
				if (dx1 >= 0 || angleY != 180) {
					xStep = -xStep;
				}

				// sin正负号判断
				if (dy1 >= 0) {
					yStep = -yStep;
				}

				// 速度切换时又需要转弯一次
				if ((dx1 < 0 && xStep < 0) || (dx1 > 0 && xStep > 0)) {
					turning = true;
				}

				if (dx1 * dx1 + dy1 * dy1 < 1) {
					resetGoal_chased();
				}
			}

			// The chased fish keeps its own random goal, bursting to a random 0.07–0.28 per frame
			// for about 30 frames after the chaser comes within distance 2; otherwise it moves
			// 0.02.
			if (state == Fish.CHASED) {
				float dx1 = x - goalX;
				float dy1 = y - goalY;
				double tempAngle;
				if (dy1 < 0) {
					tempAngle = Math.atan2(-Math.abs(dy1), Math.abs(dx1));
				} else {
					tempAngle = Math.atan2(Math.abs(dy1), Math.abs(dx1));
				}
				targetAngleZ = (float) (tempAngle * 180.0 / Math.PI);
				// 点到目标点的cos,sin距离
				float tempChasedStep = STEP_FREESWIMMING;
				float tempDistance = (x - fishChasing.x) * (x - fishChasing.x)
						+ (y - fishChasing.y) * (y - fishChasing.y);
				if (tempDistance < 4
						|| (tempDistance >= 4 && loopCHASED != -1 && loopCHASED < 30)) {
					tempChasedStep = 0.07f * (new Random().nextInt(4) + 1);
					loopCHASED++;
					if (loopCHASED > 30) {
						loopCHASED = -1;
					}
				}

				yStep = (float) Math.abs(tempChasedStep * Math.sin(tempAngle));
				xStep = (float) Math.abs(tempChasedStep * Math.cos(tempAngle));

				// cos和当前角度正负号判断
				if (dx1 >= 0 || angleY != 180) {
					xStep = -xStep;
				}

				// sin正负号判断
				if (dy1 >= 0) {
					yStep = -yStep;
				}

				if (dx1 * dx1 + dy1 * dy1 < 1) {
					resetGoal();
				}

			}

			// 游向食物，到达后吃掉
			if (state == Fish.FINDFOODS) {
				// The food's current position is the target each frame, so the fish follows it as
				// it sinks; within distance 1 the food hides, the wag rate returns to 0.3 and a
				// new goal is chosen.
				float dx1 = x - food.x;
				float dy1 = y - food.y;
				double tempAngle;
				if (dy1 < 0) {
					tempAngle = Math.atan2(-Math.abs(dy1), Math.abs(dx1));
				} else {
					tempAngle = Math.atan2(Math.abs(dy1), Math.abs(dx1));
				}
				targetAngleZ = (float) (tempAngle * 180.0 / Math.PI);
				// 点到目标点的cos,sin距离
				yStep = (float) Math.abs(STEP_FOOD * Math.sin(tempAngle));
				xStep = (float) Math.abs(STEP_FOOD * Math.cos(tempAngle));

				// cos和当前角度正负号判断
				if (dx1 >= 0 || angleY != 180) {
					xStep = -xStep;
				}

				// sin正负号判断
				if (dy1 >= 0) {
					yStep = -yStep;
				}

				if (dx1 * dx1 + dy1 * dy1 < 1) {
					state = Fish.FREESWIMMING;
					food.visible = false;
					rotAdd = 0.3f;
					resetGoal();
				}
			}

			// 自由游动
			if (state == Fish.FREESWIMMING) {
				float dx1 = x - goalX;
				float dy1 = y - goalY;
				double tempAngle;
				if (dy1 < 0) {
					tempAngle = Math.atan2(-Math.abs(dy1), Math.abs(dx1));
				} else {
					tempAngle = Math.atan2(Math.abs(dy1), Math.abs(dx1));
				}
				targetAngleZ = (float) (tempAngle * 180.0 / Math.PI);
				// 点到目标点的cos,sin距离
				yStep = (float) Math.abs(0.03f * Math.sin(tempAngle));
				xStep = (float) Math.abs(0.03f * Math.cos(tempAngle));

				// cos和当前角度正负号判断
				if (dx1 >= 0 || angleY != 180) {
					xStep = -xStep;
				}

				// sin正负号判断
				if (dy1 >= 0) {
					yStep = -yStep;
				}

				if (dx1 * dx1 + dy1 * dy1 < 1) {
					resetGoal();
				}
			}

			// 转身时减速移动
			if (turning) {
				// During a turn the fish moves only a tenth of its step.
				y += yStep * 0.1f;
				x += xStep * 0.1f;
			} else {
				y += yStep;
				x += xStep;
			}
		}

		// 绘制创建的鱼
		public void draw() {
			// While DARenderer.stop is set the fish is still drawn, at its last pose.
			if (!DARenderer.stop) {
				swimming();// 更新坐标系
			}

			gl.glEnable(GL10.GL_BLEND);// 使鱼和食物透明
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// With depth testing off, draw order decides overlap; source-alpha blending keeps
			// sprite edges transparent.
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); // A1*S+(1-A1)*D
			gl.glLoadIdentity();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

			// GL applies later transforms first: the quads turn 28° about y, scale to 2.5 × 1.25,
			// tilt by angleZ, flip by angleY + tempAngleY, then move to x, y, zoom plus the slide
			// offset.
			gl.glTranslatef(-DARenderer.slideX * zoom / 20.0f, 0.0f, 0.0f);// 随滑动平移
			gl.glTranslatef(x, y, zoom);
			gl.glRotatef(angleY + tempAngleY, 0.0f, 1.0f, 0.0f);// 平移到中心以后先绕y轴旋转一定角度再绕z轴
			gl.glRotatef(angleZ, 0.0f, 0.0f, 1.0f);// 绕z旋转到目标点角度
			gl.glScalef(scale, scale / 2, 0.0f);// 再缩小图片
			// 绕y轴旋转28度
			gl.glRotatef(28.0f, 0.0f, 1.0f, 0.0f);

			// 准备绘制顶点
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// point to our vertex buffer
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VertexBuffer);// 用3个float当作一个顶点
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureBuffer);// 用2个float当作一个纹理映射点

			// 逆时针
			gl.glFrontFace(GL10.GL_CCW);
			gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE,
					indexBuffer);

			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_BLEND);
		}
		
		// 绘制死鱼
		public void drawDeadFishs() {

			// Dead fish are not moved; each is drawn at its stored x and y -7.4, turned 180° about
			// z, scaled 2 × 1, and shifted by 0.2·slideX.
			gl.glEnable(GL10.GL_BLEND);// 使鱼和食物透明
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glLoadIdentity();
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

			gl.glTranslatef(DARenderer.slideX*4.0f /20.0f, 
					0.0f, 0);
			gl.glTranslatef(x, -7.4f, -20.0f);
			gl.glRotatef(180f, 0.0f, 0.0f, 1.0f);// 翻转，肚皮朝上
			gl.glScalef(2.0f, 1.0f, 0.0f);

			// 准备绘制顶点
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// point to our vertex buffer
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VertexBuffer);// 用3个float当作一个顶点
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TextureBuffer);// 用2个float当作一个纹理映射点

			// 逆时针
			gl.glFrontFace(GL10.GL_CCW);
			gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
					GL10.GL_UNSIGNED_BYTE, indexBuffer);
			
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_BLEND);
		}

		public Food food;

		// 得到被追的坐标
		private void resetGoal_chased() {
			// A snapshot of the chased fish's position; the chaser does not track it every frame.
			goalX = fishChased.x;
			goalY = fishChased.y;

			// 判断是否需要turning
			float dx1 = x - goalX;
			// A turn starts when xStep points away from the new goal, e.g. goal to the right (dx1
			// < 0) while xStep < 0.
			if ((dx1 < 0 && xStep < 0) || (dx1 > 0 && xStep > 0)) {
				turning = true;
			}
		}

		// 重设目标点
		private void resetGoal() {
			// 目标点在另一侧
			if (x <= 0)
				goalX = (float) (Math.random() * 7.0 + 9.0);
			else
				goalX = -(float) (Math.random() * 7.0 + 9.0);
			// goalX is on the far side of centre: x ≤ 0 gives [9, 16), otherwise (-16, -9]; goalY
			// is in [-7, 7).
			goalY = (float) (Math.random() * 14.0 - 7.0);

			// 判断是否需要turning
			float dx1 = x - goalX;
			if ((dx1 < 0 && xStep < 0) || (dx1 > 0 && xStep > 0)) {
				turning = true;
			}
		}

		// 这里默认每个食物对应一个鱼
		private void findFoods() {
			// Steps toward the food are computed in the next swimming call.
			state = Fish.FINDFOODS;
			rotAdd = 0.6f;// 找食物转的快

			// 判断是否需要turning
			float dx1 = x - food.x;
			if ((dx1 < 0 && xStep < 0) || (dx1 > 0 && xStep > 0)) {
				turning = true;
			}
		}
	}
}
