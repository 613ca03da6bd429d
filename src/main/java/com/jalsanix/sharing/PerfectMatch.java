/*
 * Renders the share image for one perfect match: the account avatar and the match's avatar under
 * the template, the match percentage in large digits, and the match's name with a label. The match
 * is chosen once in the constructor. getImages lists the match avatar only when a match exists, so
 * generateBitmap finds every bitmap it reads. Without a match only the user avatar and the
 * template are drawn.
 */
package com.jalsanix.sharing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.jalsanix.R;
import com.jalsanix.activity.FollowActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.dto.SpeedFriend;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PerfectMatch extends Sharing {
	/**
	 * Left null when the list has no entry at index or the query throws.
	 */
	private SpeedFriend match;
	
	public PerfectMatch(FollowActivity activity, int index) {
		super(activity);
		try {
			List<SpeedFriend> matches = activity.getFollowApp().getLovePackage().getPerfectMatches();
			// Index 2 needs at least three matches; otherwise match stays null.
			if (matches.size() > index) {
				match = matches.get(index);
			}
		} catch (SQLException e) {
			
		}
	}

	@Override
	protected Bitmap generateBitmap() {
		Bitmap perfectMatch = Bitmap.createBitmap(DIMENSION, DIMENSION, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(perfectMatch);
		
		Bitmap userAvatar = Bitmap.createScaledBitmap(images.get(FollowApp.getAccount().getAvatar()), 117, 117, true);
		canvas.drawBitmap(userAvatar, 346, 222, null);
		
		if (match != null) {
			Bitmap friendAvatar = Bitmap.createScaledBitmap(images.get(match.getAvatarLink()), 117, 117, true);
			canvas.drawBitmap(friendAvatar, 483, 322, null);
			
			// Drawn after both avatars, so the template lies over them.
			Bitmap template = Bitmap.createScaledBitmap(getTemplateBitmap(), DIMENSION, DIMENSION, true);
			canvas.drawBitmap(template, 0, 0, null);
			
			TextPaint speedPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			Typeface font = Typeface.createFromAsset(followActivity.getAssets(), "fonts/Helvetica_Light-Normal.ttf");  
			speedPaint.setTypeface(font);  
			speedPaint.setColor(Color.parseColor("#fbc717"));
			speedPaint.setShadowLayer(1f, 0f, 2f, Color.parseColor("#4f000000"));			    
		    
		    // The digit count chooses text size, horizontal squeeze and start x so the number
		    // fills the same area. For example, 87 gives "87", length 2, scale 0.87 at x 15, while
		    // 100 gives length 3, a narrower 0.7 at size 330. Any other length draws no number.
		    String speed = Math.round(match.getMatch()) + "";
		    switch (speed.length()) {
				case 1:
					speedPaint.setTextScaleX(0.9f);
					speedPaint.setTextSize(345);
					canvas.drawText(speed, 115, 430, speedPaint);
					break;
				case 2:
					speedPaint.setTextScaleX(0.87f);
					speedPaint.setTextSize(345);
					canvas.drawText(speed, 15, 430, speedPaint);
					break;
				case 3:
					speedPaint.setTextScaleX(0.7f);
					speedPaint.setTextSize(330);
					canvas.drawText(speed, 7, 430, speedPaint);
					break;
			}
		    
		    TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);			    
		    namePaint.setColor(Color.BLACK);
		    namePaint.setTextSize(32);
		    String matchName = match.getName();
		    // Shortened to under 300 pixels, then right-aligned to end at x 600.
		    matchName = getFitText(matchName, namePaint, 300);
		    canvas.drawText(matchName, 600  - namePaint.measureText(matchName), 510, namePaint);
		    
		    
		    
		    TextPaint matchPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		    matchPaint.setColor(0xff2e5e86);
		    matchPaint.setTextSize(32);
		    String matchWith = followActivity.getResources().getString(R.string.match_with);
		    // Placed left of the name with a 14-pixel gap, measuring the name with its own paint
		    // so the two line up.
		    canvas.drawText(matchWith, 600  - namePaint.measureText(matchName) - matchPaint.measureText(matchWith) - 14, 510, matchPaint);
		} else {
			Bitmap template = Bitmap.createScaledBitmap(getTemplateBitmap(), DIMENSION, DIMENSION, true);
			canvas.drawBitmap(template, 0, 0, null);
		}
		
		return perfectMatch;
	}
	
	@Override
	protected List<String> getImages() {
		List<String> paths = new ArrayList<String>();
		paths.add(FollowApp.getAccount().getAvatar());
		if (match != null) {
			paths.add(match.getAvatarLink());
		}
		return paths;
	}

	@Override
	protected int getTemplate() {
		return R.drawable.template_perfect_match;
	}
}
