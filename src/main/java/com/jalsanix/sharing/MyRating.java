/*
 * Renders a 640-pixel square share image for the signed-in account's rating. It draws a blurred
 * copy of the account avatar and the template over it, then a coloured ring cut to a pie slice in
 * proportion to the rating, the rating and username as centred text, and the friend returned by
 * CelebrityRating with that friend's avatar and names. Loading runs in two stages. The base class
 * first loads the account avatar listed by getImages, then the overridden generateBitmapAsync asks
 * CelebrityRating for a friend, loads that friend's avatar with a callback, and only then starts
 * the base class's background rendering. generateBitmap reads coolFriend and both avatars from
 * images, so it relies on that order.
 */
package com.jalsanix.sharing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.jalsanix.R;
import com.jalsanix.activity.FollowActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.dto.Friend;
import com.jalsanix.util.BitmapBlurer;
import com.jalsanix.util.CelebrityRating;
import com.jalsanix.util.ImageUtils;
import com.sydaro.connect.SimpleListener;

import java.util.ArrayList;
import java.util.List;

public class MyRating extends Sharing {
	/**
	 * The ring sweeps myRating * 3.6 degrees, so 100 fills the full 360 degrees and 50 draws a
	 * half circle.
	 */
	private float myRating;
	/**
	 * Set by the CelebrityRating callback before rendering starts and null until then;
	 * generateBitmap dereferences it.
	 */
	private Friend coolFriend;
	
	public MyRating(FollowActivity activity, float myRating) {
		super(activity);
		this.myRating = myRating;
	}

	@Override
	protected void generateBitmapAsync() {
		// Reached once the account avatar is loaded. The friend avatar is loaded with an explicit
		// callback, so loadImage runs that callback instead of counting the image, and rendering
		// starts only after both avatars are in images.
		CelebrityRating.getICoolAs(myRating, new SimpleListener() {
			
			@Override
			public void perform(Object... params) {
				coolFriend = (Friend) params[0];
				loadImage(coolFriend.getAvatarLink(), new SimpleListener() {
					
					@Override
					public void perform(Object... params) {
						MyRating.super.generateBitmapAsync();
					}
				});
			}
		});
	}
	
	@Override
	protected Bitmap generateBitmap() {
		
		Bitmap possibleBitmap = Bitmap.createBitmap(DIMENSION, DIMENSION, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(possibleBitmap);
		
		// Keyed by the same path getImages returned, so the base class has already stored it here.
		Bitmap backgroundAvatarUnscaled = images.get(FollowApp.getAccount().getAvatar());
		Bitmap backgroundAvatar = Bitmap.createScaledBitmap(backgroundAvatarUnscaled, 266, 266, true);
		backgroundAvatar = BitmapBlurer.fastblur(backgroundAvatar, 20);
		// Scaled to 266 pixels and placed at (187,150), this centres near (320,283), the same
		// centre as the 297-pixel ring drawn at (171,134).
		canvas.drawBitmap(backgroundAvatar, 187, 150, null);
		
		/* Draw template background */
		Bitmap templateBackground = Bitmap.createScaledBitmap(getTemplateBitmap(), DIMENSION, DIMENSION, true);
		// Drawn after the blurred avatar, so it lies on top of it.
		canvas.drawBitmap(templateBackground, 0, 0, null);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    options.outHeight = DIMENSION;
	    options.outWidth = DIMENSION;
	    options.inMutable = true;
		Bitmap backgroundCircle = BitmapFactory.decodeResource(followActivity.getResources(), R.drawable.my_rating_colored_circle, options);
		// With myRating 25 the sweep is 90 degrees, so only the quarter of the ring from twelve to
		// three o'clock stays visible.
		backgroundCircle = getMaskedBitmap(backgroundCircle, myRating * 3.6f, 297, 297);
		canvas.drawBitmap(backgroundCircle, 171, 134, null);
		
		/* Draw number of rating */
		TextPaint ratingValuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	    ratingValuePaint.setTextSize(90);
	    ratingValuePaint.setColor(Color.parseColor("#fbc717"));
	    ratingValuePaint.setShadowLayer(1f, 0f, 2f, Color.parseColor("#4f000000"));
	    ratingValuePaint.setTypeface(Typeface.DEFAULT_BOLD);  
	    // Rounds to one decimal: 73.46 becomes 734.6, rounds to 735, then 735 / 10d gives "73.5".
	    // A whole value such as 80 prints as "80.0".
	    String ratingText = Math.round(myRating * 10f) / 10d + "";
	    // Centred horizontally by subtracting half the measured width, with the baseline 15 pixels
	    // above the canvas middle; the username below sits 40 pixels lower.
	    canvas.drawText(ratingText, 
	    				canvas.getWidth() / 2 - ratingValuePaint.measureText(ratingText) / 2, 
	    				(canvas.getHeight() / 2) - 15, 
	    				ratingValuePaint);
	    
	    /* Draw user name */
	    TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	    namePaint.setTextSize(20);
	    namePaint.setColor(Color.parseColor("#ffffff"));
	    namePaint.setShadowLayer(1f, 0f, 1f, Color.parseColor("#4f000000"));
	    String myName = FollowApp.getAccount().getUsername();
	    canvas.drawText(myName, 
	    				canvas.getWidth() / 2 - namePaint.measureText(myName) / 2, 
	    				(canvas.getHeight() / 2) + 25, 
	    				namePaint);

	    /* The friend you are as cool as */
	    Bitmap scaledFriendAvatar = Bitmap.createScaledBitmap(images.get(coolFriend.getAvatarLink()), 50, 50, true);
	    scaledFriendAvatar = ImageUtils.getRoundedCornerBitmap(scaledFriendAvatar, 30);
	    canvas.drawBitmap(scaledFriendAvatar, canvas.getWidth() / 2 - scaledFriendAvatar.getWidth() / 2, 510, null);
	    
	    TextPaint friendNamePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	    friendNamePaint.setTextSize(25);
	    friendNamePaint.setColor(Color.parseColor("#fbc717"));
	    canvas.drawText(coolFriend.getName(), canvas.getWidth() / 2 + 50, 530, friendNamePaint);
	    
	    TextPaint friendFullnamePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	    friendFullnamePaint.setTextSize(20);
	    friendFullnamePaint.setColor(Color.WHITE);
	    canvas.drawText(coolFriend.getFullname(), canvas.getWidth() / 2 + 50, 555, friendFullnamePaint);
	   
	    TextPaint asCoolAsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	    asCoolAsPaint.setColor(Color.WHITE);
	    asCoolAsPaint.setTextSize(25);
	    String iCoolAs = followActivity.getString(R.string.i_am_cool_as);
	    canvas.drawText(iCoolAs, canvas.getWidth() / 2 - (50 + asCoolAsPaint.measureText(iCoolAs)), 540, asCoolAsPaint);
	    
		return possibleBitmap;
	}
	
	/**
	 * Keeps input only inside a pie slice that starts at twelve o'clock (-90 degrees) and sweeps
	 * clockwise by rotation degrees. The slice is painted first, then input, scaled to width by
	 * height, is drawn with SRC_IN, which keeps source pixels only where the slice covers. The
	 * slice colour therefore never shows, and everything outside stays transparent. Returns null
	 * for null input.
	 */
	private Bitmap getMaskedBitmap(Bitmap input, float rotation, int width, int height) {
        if (input == null) {
            return null;
        }
        
        // Create a new bitmap with same width and height
        Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
         
        // Create and set paint properties
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Make background transparent on output
        canvas.drawARGB(0, 0, 0, 0);

        // Set paint color
        paint.setColor(0xff424242);

        // Draw arc (pie slice) on canvas using paint
        canvas.drawArc(rectF, -90, rotation, true, paint);
        // Set (SRC_IN) mode for paint
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Set bitmap on canvas
        canvas.drawBitmap(Bitmap.createScaledBitmap(input, width, height, true), rect, rect, paint);
        return output;
	}

	@Override
	protected List<String> getImages() {
		// Only the account avatar is counted; the friend avatar is loaded later in
		// generateBitmapAsync, outside the loaded-image count.
		List<String> paths = new ArrayList<String>();
		paths.add(FollowApp.getAccount().getAvatar());
		return paths;
	}

	@Override
	protected int getTemplate() {
		return R.drawable.template_my_instagram_rating;
	}

}
