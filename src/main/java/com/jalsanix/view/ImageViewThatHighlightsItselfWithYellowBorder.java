/*
 * An image view with two looks. When selected, it draws the image and then a band over each edge
 * in the highlight colour. When not selected, it draws a grey copy of its bitmap over the normal
 * image.
 */
package com.jalsanix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewThatHighlightsItselfWithYellowBorder extends ImageView {
    public ImageViewThatHighlightsItselfWithYellowBorder(Context context) {
        super(context);
    }

    public ImageViewThatHighlightsItselfWithYellowBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewThatHighlightsItselfWithYellowBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Four 8-pixel strips along the top, left, right and bottom edges. For a width of 100, the
        // right strip spans x from 92 to 100.
        if (isSelected()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#fbc717"));

            canvas.drawRect(0, 0, getWidth(), 8, paint);
            canvas.drawRect(0, 0, 8, getHeight(), paint);
            canvas.drawRect(getWidth() - 8, 0, getWidth(), getHeight(), paint);
            canvas.drawRect(0, getHeight() - 8, getWidth(), getHeight(), paint);
        }
        else if (getDrawable() != null) {
            // The drawable must be a BitmapDrawable; any other type makes this cast throw.
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

            if (bitmap != null) {
                // The bitmap is stretched to the full view size and drawn at the origin, so it
                // ignores the view's scale type.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                ColorMatrix cm = new ColorMatrix();
                // A saturation of 0 removes all colour, which gives a greyscale copy of the image.
                cm.setSaturation(0);
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                paint.setColorFilter(f);

                canvas.drawBitmap(scaled, 0, 0, paint);
            }
        }
    }
}
