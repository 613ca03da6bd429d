/*
 * A circular progress view that draws a loader image in two wedges. The bright wedge grows
 * clockwise from the top to the shown fraction, and the faint one covers the rest. setProgress
 * raises a target, and animateProgress moves the shown value toward it in small timed steps.
 * hideAfterAnimation can hide the view once the shown value catches up, then it tells a listener.
 */
package com.jalsanix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.jalsanix.R;

public class RoundLoader extends View {
    public interface HideListener {
        public void onHide();
    }
    /**
     * circle is the loader image, decoded once with an alpha channel. maskPaint and rect are set
     * up in init but not used in drawing.
     */
    Bitmap circle;
    Paint maskPaint;
    RectF rect;
    /**
     * percentage is the fraction drawn now; progressToGo is the target the animation moves toward.
     * Both start at 0.
     */
    float percentage = 0;
    float progressToGo = 0;
    /**
     * animating is true while a step is scheduled. needHide asks for a hide once the animation
     * stops.
     */
    boolean animating = false;
    boolean needHide = false;
    private HideListener listener;

    public RoundLoader(Context context) {
        super(context);
        init();
    }

    public RoundLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        circle = BitmapFactory.decodeResource(getResources(), R.drawable.round_loader, opt);
        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setStyle(Paint.Style.FILL);

        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // At 0 nothing is drawn, so a fresh loader is blank.
        if (percentage != 0) {
            Paint bPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bPaint.setAlpha(30);
            // For a percentage of 0.25, the faint wedge sweeps -270 degrees (counter-clockwise
            // from the top) at alpha 30. The bright wedge sweeps +90 degrees clockwise, so
            // together they fill the circle.
            c.drawBitmap(getBitmap(circle, -((360.0f) - percentage * 360.0f)), 0, 0, bPaint);
            Paint p = new Paint();
            c.drawBitmap(getBitmap(circle, percentage * 360.0f), 0, 0, p);
        }
    }

    /**
     * Draws a wedge of sweepAngle degrees from -90, the top. SRC_IN then keeps the circle only
     * inside that wedge. Two bitmaps are allocated on every call.
     */
    private Bitmap getBitmap(Bitmap bitmap, float sweepAngle) {
        if (bitmap == null) return null;
        Bitmap masked = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(masked);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, getWidth(), getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        c.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);
        // With SRC_IN, only the arc's coverage decides what part of the image is kept, not its
        // colour.
        c.drawArc(rectF, -90, sweepAngle, true, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The image is scaled to the view size for each call, so it fills the whole square the arc
        // was drawn in.
        c.drawBitmap(Bitmap.createScaledBitmap(circle, getWidth(), getHeight(), true), rect, rect, paint);

        return masked;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while animating, and it doesn't queue a hide; use hideAfterAnimation for that.
     */
    public void hide() {
        if (!animating) {
            needHide = false;
            setVisibility(View.INVISIBLE);
            if (this.listener != null) {
                listener.onHide();
            }
        }
    }

    /**
     * While animating, it only sets needHide, and animateProgress calls hide once it catches up.
     */
    public void hideAfterAnimation() {
        if (!animating) {
            needHide = false;
            setVisibility(View.INVISIBLE);
            if (this.listener != null) {
                listener.onHide();
            }
        } else {
            needHide = true;
        }
    }

    public void setProgress(float to) {
        // Adds to the target: setProgress(0.3) twice targets 0.6. A running animation carries on
        // to the new target, so only an idle loader starts one.
        progressToGo = progressToGo + to;
        if (!animating) {
            animateProgress();
        }
    }

    /**
     * The target is capped at 1 when read, but the stored target and the animation are not capped.
     */
    public float getProgress() {
        return progressToGo < 1 ? progressToGo : 1f;
    }

    public void animateProgress() {
        animating = true;

        // The loop stops once the shown value reaches the target. Because of the fixed step, it
        // may pass the target by up to 0.005.
        if (percentage >= progressToGo) {
            animating = false;
            if (needHide) {
                hide();
            }
        } else {
            // Steps of 0.005 every 10 ms: going from 0 to 1 takes 200 steps, about two seconds or
            // more.
            percentage += 0.005;
            invalidate();

            // The Handler is tied to the calling thread's looper, so the steps run on that thread,
            // which must have a looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateProgress();
                }
            }, 10);
        }
    }

    /**
     * Moves the drawn value at once, without animating. If this passes the target, the next
     * animation step stops.
     */
    public void increasePercentage(float f) {
        percentage += f;
        invalidate();
    }

    public void setHideListener(HideListener listener) {
        this.listener = listener;
    }

}
