/*
 * Renders the top-likers share image. Over the template it draws up to three columns, each with a
 * faint heart-shaped, rotated copy of the liker's avatar, a round avatar, the name and the likes
 * count. The likers are read from the database once in the constructor; getImages requests every
 * liker's avatar, and generateBitmap reads the first three from images. getMaskedRotatedAvatar
 * builds the heart effect by masking the avatar with a heart drawable through getMaskedBitmap and
 * then rotating the result.
 */
package com.jalsanix.sharing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextPaint;

import com.jalsanix.R;
import com.jalsanix.activity.FollowActivity;
import com.jalsanix.dto.SpeedFriend;
import com.jalsanix.util.ImageUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TopLikers extends Sharing {
	/**
	 * Starts as an empty list, so a failed query still leaves a list to iterate.
	 */
	private List<SpeedFriend> likers = new ArrayList<SpeedFriend>();
	
	public TopLikers(FollowActivity activity) {
		super(activity);
		try {
			// A database error leaves likers empty.
			likers = activity.getFollowApp().getLovePackage().getTopLikers();
		} catch (SQLException e) {
			
		}
	}

	@Override
	protected List<String> getImages() {
		// Every liker is listed, though only the first three are drawn, and all of them must load
		// before rendering starts.
		List<String> images = new ArrayList<String>();
		for (SpeedFriend friend : likers) {
			images.add(friend.getAvatarLink());
		}
		return images;
	}

	@Override
	protected Bitmap generateBitmap() {
		Bitmap content = Bitmap.createBitmap(DIMENSION, DIMENSION, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(content);
		
		/* Draw template */
		Bitmap templateBackground = Bitmap.createScaledBitmap(getTemplateBitmap(), DIMENSION, DIMENSION, true);
		// Drawn first, so everything after it lies on top of the template.
		canvas.drawBitmap(templateBackground, 0, 0, null);
		
		TextPaint likesPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		likesPaint.setTextSize(45);
		// Alpha 0x9f gives white text at about 62% opacity.
		likesPaint.setColor(Color.parseColor("#9fffffff"));
		
		TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		namePaint.setTextSize(30);
		namePaint.setColor(Color.BLACK);
		
		// Columns are 213 pixels wide. Names centre on x 106, 320 and 534, the 160-pixel avatars
		// start at 26, 240 and 454 so they centre on the same x, and the hearts start at 0, 213
		// and 426.
		if (likers.size() > 0) {
			/* Likes */
			canvas.drawText(likers.get(0).getLikesCount() + "", 115 , 540, likesPaint);
			/* Name */
		    String name = likers.get(0).getName();
		    // Shortened to under one column width before centring.
		    name = getFitText(name, namePaint, 213);
		    canvas.drawText(name,  
		    				106 - namePaint.measureText(name) / 2, 
		    				480, 
		    				namePaint);
			/* Avatar */
	        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        // Alpha 60 of 255 leaves the heart about 24% opaque.
	        maskPaint.setAlpha(60);
	        // The 213 by 306 heart spans y 135 to 441, behind the round avatar at y 270 to 430.
	        canvas.drawBitmap(getMaskedRotatedAvatar(images.get(likers.get(0).getAvatarLink())), 0, 135, maskPaint);
	        Bitmap avatar = Bitmap.createScaledBitmap(images.get(likers.get(0).getAvatarLink()), 160, 160, true);
			avatar = ImageUtils.getRoundedCornerBitmap(avatar, 80);
			canvas.drawBitmap(avatar, 26, 270, null);
		}
		
		if (likers.size() > 1) {
			/* Likes */
			canvas.drawText(likers.get(1).getLikesCount() + "", 330, 540, likesPaint);
			/* Name */
		    String name = likers.get(1).getName();
		    name = getFitText(name, namePaint, 213);
		    canvas.drawText(name,  
		    				320 - namePaint.measureText(name) / 2, 
		    				480, 
		    				namePaint);
			/* Avatar */
	        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        maskPaint.setAlpha(60);
	        canvas.drawBitmap(getMaskedRotatedAvatar(images.get(likers.get(1).getAvatarLink())), 213, 135, maskPaint);
	        Bitmap avatar = Bitmap.createScaledBitmap(images.get(likers.get(1).getAvatarLink()), 160, 160, true);
			avatar = ImageUtils.getRoundedCornerBitmap(avatar, 80);
			canvas.drawBitmap(avatar, 240, 270, null);
		}
		
		if (likers.size() > 2) {
			/* Likes */
			canvas.drawText(likers.get(2).getLikesCount() + "", 540, 540, likesPaint);
			/* Name */
		    String name = likers.get(2).getName();
		    name = getFitText(name, namePaint, 213);
		    canvas.drawText(name,  
		    				534 - namePaint.measureText(name) / 2, 
		    				480, 
		    				namePaint);
			/* Avatar */
	        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        maskPaint.setAlpha(60);
	        canvas.drawBitmap(getMaskedRotatedAvatar(images.get(likers.get(2).getAvatarLink())), 426, 135, maskPaint);
	        Bitmap avatar = Bitmap.createScaledBitmap(images.get(likers.get(2).getAvatarLink()), 160, 160, true);
			avatar = ImageUtils.getRoundedCornerBitmap(avatar, 80);
			canvas.drawBitmap(avatar, 454, 270, null);
		}
		
		return content;
	}

	@Override
	protected int getTemplate() {
		return R.drawable.template_top_likers;
	}

	/**
	 * Scales the avatar and the heart mask to 306 pixels and keeps the avatar only inside the
	 * heart. It then draws the result rotated 30 degrees clockwise onto a 213 by 306 bitmap,
	 * cutting off whatever turns outside that area. The pivot is x 213/2 = 106 by integer division
	 * and y 306/2 - 35 = 118.
	 */
	private Bitmap getMaskedRotatedAvatar(Bitmap avatarInput) {
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    options.outHeight = 306;
	    options.outWidth = 306;
	    options.inMutable = true;
		// Decoded mutable, then scaled to exactly 306 pixels on the next line whatever the
		// resource's own size.
		Bitmap heartMask = BitmapFactory.decodeResource(followActivity.getResources(), R.drawable.heart_mask, options);
		
		heartMask = Bitmap.createScaledBitmap(heartMask, 306, 306, true);
		Bitmap avatar = Bitmap.createScaledBitmap(avatarInput, 306, 306, true);
		
		Bitmap maskedAvatar = getMaskedBitmap(avatar, heartMask);
		
		Bitmap clippedHeart = Bitmap.createBitmap(213, 213, Bitmap.Config.ARGB_8888);
		Canvas clippedHeartCanvas = new Canvas(clippedHeart);
		Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(Color.BLACK);
		fillPaint.setStyle(Paint.Style.FILL);
		clippedHeartCanvas.drawRect(0, 0, 213, 213, fillPaint);
		
		Bitmap maskedRotatedBitmap = Bitmap.createBitmap(213, 306, Bitmap.Config.ARGB_8888);
		Canvas maskedRotatedCanvas = new Canvas(maskedRotatedBitmap);
		Matrix matrix = new Matrix();
		matrix.setRotate(30, maskedRotatedBitmap.getWidth() / 2, maskedRotatedBitmap.getHeight() / 2 - 35);
		maskedRotatedCanvas.drawBitmap(maskedAvatar, matrix, null);
		return maskedRotatedBitmap;
	}
	
	/**
	 * The output takes the mask's size. The mask is drawn first, then input, scaled to that size,
	 * is drawn with SRC_IN, so the avatar shows only where the mask has alpha and takes on the
	 * mask's edge. The paint colour never shows. Returns null if either bitmap is null.
	 */
	private Bitmap getMaskedBitmap(Bitmap input, Bitmap mask) {
        if (input == null || mask == null) {
            return null;
        }
        
        // Create a new bitmap with same width and height
        Bitmap output = Bitmap.createBitmap(mask.getWidth(),mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
         
        // Create and set paint properties
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        paint.setAntiAlias(true);
        // Make background transparent on output
        canvas.drawARGB(0, 0, 0, 0);

        // Set paint color
        paint.setColor(0xff424242);

        // Draw the mask on canvas
        canvas.drawBitmap(mask, 0, 0, null);
        // Set (SRC_IN) mode for paint
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Set bitmap on canvas
        canvas.drawBitmap(Bitmap.createScaledBitmap(input, mask.getWidth(), mask.getHeight(), true), rect, rect, paint);
        return output;
	}
}
