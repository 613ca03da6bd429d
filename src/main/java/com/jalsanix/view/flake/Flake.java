/*
 * Creates confetti pieces with a random image, size, position, speed and rotation. The first
 * createFlake call decodes the eleven confetti drawables into a static list and reads the screen
 * height. Each call then picks one drawable and scales it to a random width between 15 and 40 dp,
 * keeping its aspect ratio. Scaled bitmaps are stored in a static map keyed by width and type, so
 * flakes of equal width and type share one bitmap.
 */
package com.jalsanix.view.flake;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalsanix.R;
import com.sydaro.activity.InstActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Flake {
	/**
	 * Decoded once and shared by all flakes; indices 0 to 10 are the possible values of type.
	 */
	private static List<Bitmap> confettis;
	private static HashMap<CompositeKey, Bitmap> scaledBitmapMap = new HashMap<CompositeKey, Bitmap>();

	/**
	 * Set only during the lazy first-call setup in createFlake, and used as the range for the
	 * starting y.
	 */
	static int screenHeight;

	Bitmap bitmap;

	float x, y;
	int width, height, type;

	float rotation, rotationSpeed, speed;

	public static void initConfettis(Context context) {
		confettis = new ArrayList<Bitmap>();

		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti1));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti2));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti3));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti4));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti5));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti6));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti7));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti8));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti9));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti10));
		confettis.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.gift_confetti11));
	}

	/**
	 * context must be an Activity, since the first call casts it to read the display height.
	 */
	static Flake createFlake(Context context, float xRange) {
		if (confettis == null) {
			screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
			initConfettis(context);
		}

		Flake flake = new Flake();

		Random random = new Random();

		// nextInt(11) gives 0 to 10, matching the eleven bitmaps added in initConfettis.
		flake.type = random.nextInt(11);
		Bitmap originalBitmap = confettis.get(flake.type);

		flake.width = InstActivity.dp2px((int) (15 + (float) Math.random() * 25));
		// Keeps the source proportions: a 40x20 source gives ratio 0.5, so a flake 60 px wide is
		// 30 px high, truncated to int.
		float hwRatio = (float) originalBitmap.getHeight() / (float) originalBitmap.getWidth();
		flake.height = (int) (flake.width * hwRatio);

		// Keeps the whole flake inside xRange horizontally; y starts between -100 and screenHeight
		// - 100, so new pieces are spread vertically rather than all starting at the top.
		flake.x = (float) Math.random() * (xRange - flake.width);
		flake.y = -100f + (float) Math.random() * screenHeight;
		// Speed is 50 to 200 dp converted to pixels; rotation starts between -90 and 90 degrees,
		// and rotationSpeed lies between -45 and 45.
		flake.speed = InstActivity.dp2px(50 + (float) Math.random() * 150);
		flake.rotation = (float) Math.random() * 180 - 90;
		flake.rotationSpeed = (float) Math.random() * 90 - 45;

		// scaled bitmaps are cached per width and confetti type
		flake.bitmap = scaledBitmapMap.get(new CompositeKey(flake.width, flake.type));
		if (flake.bitmap == null) {
			flake.bitmap = Bitmap.createScaledBitmap(originalBitmap, flake.width, flake.height, true);
			scaledBitmapMap.put(new CompositeKey(flake.width, flake.type), flake.bitmap);
		}

		return flake;

	}

	static class CompositeKey {
		private Integer width;
		private Integer type;

		public CompositeKey(Integer width, Integer type) {
			this.width = width;
			this.type = type;
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj != null) {
				if (obj instanceof CompositeKey) {
					CompositeKey compositeKey = (CompositeKey) obj;
					if (width.equals(compositeKey.width) && type.equals(compositeKey.type)) {
						result = true;
					}
				}
			}
			return result;
		}

		@Override
		public int hashCode() {
			// Keys that are equal give equal codes; for example, type 3 and width 60 give 30060.
			return type * 10000 + width;
		}
	}

}
