/*
 * Draws a share picture of up to three of the most active followers on a DIMENSION-square bitmap.
 * Their avatars are scaled, rounded and placed at fixed spots, the template drawable is laid over
 * them, and their names are written on top. The follower list is read from the love package in the
 * constructor; after an SQLException it stays empty and only the template is drawn. getImages
 * lists the avatar links whose bitmaps generateBitmap then reads from the inherited images map,
 * keyed by link.
 */
package com.jalsanix.sharing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.jalsanix.R;
import com.jalsanix.activity.FollowActivity;
import com.jalsanix.dto.SpeedFriend;
import com.jalsanix.util.ImageUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ActiveFollowers extends Sharing {

    /**
     * Ordered list: index 0 gets the largest, central slot and indices 1 and 2 the side slots.
     * Entries past the third are not drawn.
     */
    private List<SpeedFriend> mostActive = new ArrayList<SpeedFriend>();

    public ActiveFollowers(FollowActivity followActivity) {
        super(followActivity);
        try {
            mostActive = followActivity.getFollowApp().getLovePackage().getActiveFollowers();
        } catch (SQLException e) {
        }
    }

    @Override
    protected Bitmap generateBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(DIMENSION, DIMENSION, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mostActive.size() > 0)
            canvas.drawBitmap(ImageUtils.getRoundedCornerBitmap(Bitmap.createScaledBitmap(images.get(mostActive.get(0).getAvatarLink()), 140, 140, true), 70), 252, 133, null);
        if (mostActive.size() > 1)
            canvas.drawBitmap(ImageUtils.getRoundedCornerBitmap(Bitmap.createScaledBitmap(images.get(mostActive.get(1).getAvatarLink()), 101, 101, true), 51), 96, 250, null);
        if (mostActive.size() > 2)
            canvas.drawBitmap(ImageUtils.getRoundedCornerBitmap(Bitmap.createScaledBitmap(images.get(mostActive.get(2).getAvatarLink()), 98, 98, true), 49), 444, 275, null);
        // The template is drawn after the avatars, so it covers them wherever its pixels are
        // opaque and shows them only through transparent areas.
        canvas.drawBitmap(Bitmap.createScaledBitmap(getTemplateBitmap(), DIMENSION, DIMENSION, true), 0, 0, null);
        TextPaint namesPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        namesPaint.setColor(Color.BLACK);
        namesPaint.setTextSize(25);
        // Names are drawn last so they appear above the template.
        if (mostActive.size() > 0) {
            String firstName = mostActive.get(0).getName();
            // Each slot passes its own width limit to getFitText: 160, 134 and 130.
            firstName = getFitText(firstName, namesPaint, 160);
            // The text is centered on the canvas's midline: x is half the width minus half the
            // measured text width.
            canvas.drawText(firstName, canvas.getWidth() / 2 - (namesPaint.measureText(firstName) / 2), 415, namesPaint);
        }
        if (mostActive.size() > 1) {
            String secondName = mostActive.get(1).getName();
            secondName = getFitText(secondName, namesPaint, 134);
            // Centered on x=144: a name measuring 80 starts at 104.
            canvas.drawText(secondName, 144 - (namesPaint.measureText(secondName) / 2), 475, namesPaint);
        }
        if (mostActive.size() > 2) {
            String thirdName = mostActive.get(2).getName();
            thirdName = getFitText(thirdName, namesPaint, 130);
            // Centered on x=494.
            canvas.drawText(thirdName, 494 - (namesPaint.measureText(thirdName) / 2), 498, namesPaint);
        }
        return bitmap;
    }

    @Override
    protected List<String> getImages() {
        List<String> images = new ArrayList<String>();
        // Every follower's link is included, not only the first three that are drawn.
        for (SpeedFriend f : mostActive)
            images.add(f.getAvatarLink());
        return images;
    }

    @Override
    protected int getTemplate() {
        return R.drawable.template_most_active_followers;
    }
}
