/*
 * Draws a share picture ranking up to five friends. Each row has an avatar in a zigzag left
 * column, the name at x=248 and the rating, rounded to one decimal, at x=500, all on the same
 * baseline. The avatars go under the template drawable and the text is drawn above it. The rating
 * list comes from the ninja package in the constructor and stays empty after an SQLException.
 * getImages returns at most five avatar links, matching the five rows drawn.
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
import com.jalsanix.dto.SpeedFriend;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FriendsRating extends Sharing {

    /**
     * The side length, in pixels, to which each avatar is scaled. These avatars are square and not
     * rounded.
     */
    protected static final int AVATAR_SIZE = 108;

    /**
     * Stays an empty list if loading fails, so every size check below skips drawing and only the
     * template appears.
     */
    protected List<SpeedFriend> friends = new ArrayList<SpeedFriend>();

    public FriendsRating(FollowActivity followActivity) {
        super(followActivity);
        try {
            friends = followActivity.getFollowApp().getNinjaPackage().getRating();
        } catch (SQLException e) {
        }
    }

    @Override
    protected List<String> getImages() {
        List<String> images = new ArrayList<String>();
        // The limit is the smaller of the list size and 5: 3 friends give 3 links, 8 friends give
        // 5.
        for (int i = 0; i < (friends.size() < 5 ? friends.size() : 5); i++)
            images.add(friends.get(i).getAvatarLink());
        return images;
    }

    @Override
    protected Bitmap generateBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(DIMENSION, DIMENSION, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Rows top to bottom have avatar tops at y 172, 248, 316, 400 and 472, with x alternating
        // between about 130 and about 50.
        if (friends.size() > 0)
            canvas.drawBitmap(Bitmap.createScaledBitmap(images.get(friends.get(0).getAvatarLink()), AVATAR_SIZE, AVATAR_SIZE, true), 129, 172, null);
        if (friends.size() > 1)
            canvas.drawBitmap(Bitmap.createScaledBitmap(images.get(friends.get(1).getAvatarLink()), AVATAR_SIZE, AVATAR_SIZE, true), 47, 248, null);
        if (friends.size() > 2)
            canvas.drawBitmap(Bitmap.createScaledBitmap(images.get(friends.get(2).getAvatarLink()), AVATAR_SIZE, AVATAR_SIZE, true), 133, 316, null);
        if (friends.size() > 3)
            canvas.drawBitmap(Bitmap.createScaledBitmap(images.get(friends.get(3).getAvatarLink()), AVATAR_SIZE, AVATAR_SIZE, true), 56, 400, null);
        if (friends.size() > 4)
            canvas.drawBitmap(Bitmap.createScaledBitmap(images.get(friends.get(4).getAvatarLink()), AVATAR_SIZE, AVATAR_SIZE, true), 133, 472, null);
        // The template goes over the avatars, covering them except where its pixels are
        // transparent.
        canvas.drawBitmap(Bitmap.createScaledBitmap(getTemplateBitmap(), DIMENSION, DIMENSION, true), 0, 0, null);
        TextPaint namesPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        namesPaint.setColor(Color.BLACK);
        namesPaint.setTextSize(30);
        if (friends.size() > 0)
            canvas.drawText((friends.get(0).getName().length() >= 17) ? friends.get(0).getName().substring(0, 14) + "..." : friends.get(0).getName(), 248, 240, namesPaint);
        if (friends.size() > 1)
            canvas.drawText((friends.get(1).getName().length() >= 17) ? friends.get(1).getName().substring(0, 14) + "..." : friends.get(1).getName(), 248, 312, namesPaint);
        if (friends.size() > 2)
            canvas.drawText((friends.get(2).getName().length() >= 17) ? friends.get(2).getName().substring(0, 14) + "..." : friends.get(2).getName(), 248, 384, namesPaint);
        if (friends.size() > 3)
            canvas.drawText((friends.get(3).getName().length() >= 17) ? friends.get(3).getName().substring(0, 14) + "..." : friends.get(3).getName(), 248, 454, namesPaint);
        if (friends.size() > 4)
            canvas.drawText((friends.get(4).getName().length() >= 17) ? friends.get(4).getName().substring(0, 14) + "..." : friends.get(4).getName(), 248, 526, namesPaint);
        TextPaint ratePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Ratings use a red color from resources and a bold typeface, so they stand apart from the
        // black names.
        ratePaint.setColor(followActivity.getResources().getColor(R.color.sharing_red_text));
        ratePaint.setTextSize(30);
        ratePaint.setTypeface(Typeface.DEFAULT_BOLD);
        if (friends.size() > 0)
            canvas.drawText("" + (double) (Math.round(friends.get(0).getRating() * 10.0)) / 10, 500, 240, ratePaint);
        if (friends.size() > 1)
            canvas.drawText("" + (double) (Math.round(friends.get(1).getRating() * 10.0)) / 10, 500, 312, ratePaint);
        if (friends.size() > 2)
            canvas.drawText("" + (double) (Math.round(friends.get(2).getRating() * 10.0)) / 10, 500, 384, ratePaint);
        if (friends.size() > 3)
            canvas.drawText("" + (double) (Math.round(friends.get(3).getRating() * 10.0)) / 10, 500, 454, ratePaint);
        if (friends.size() > 4)
            canvas.drawText("" + (double) (Math.round(friends.get(4).getRating() * 10.0)) / 10, 500, 526, ratePaint);
        // Rows beyond the list size are simply left as the bare template.
        return bitmap;
    }

    @Override
    protected int getTemplate() {
        return R.drawable.template_my_friends_rating;
    }

}
