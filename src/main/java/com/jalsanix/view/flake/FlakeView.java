/*
 * Animates a fixed set of confetti flakes that fall and spin over the view. An endless
 * ValueAnimator serves only as a frame tick: each update measures real elapsed time, moves every
 * flake by its own speed and spin, and invalidates, so that onDraw paints each bitmap through one
 * shared Matrix. The flake list, removeOld and lastFrameTime are changed only by these callbacks
 * and by the public pause, resume and setRemoveOld calls. The animator is started only in resume,
 * so nothing moves until resume runs.
 */
package com.jalsanix.view.flake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Falling, turning confetti. A flake that leaves the bottom edge starts again above the top, until
 * setRemoveOld is called: from then on such flakes are dropped, and the shower ends with the last
 * one.
 */
public class FlakeView extends View {

    private static final int FLAKE_COUNT = 40;

    private final List<Flake> flakes = new ArrayList<Flake>();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Matrix matrix = new Matrix();
    private boolean removeOld;
    private long lastFrameTime;

    public FlakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The animated value and the 1000 ms duration are never read; infinite repetition just
        // keeps an update callback coming every frame.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = SystemClock.uptimeMillis();
                // Motion is scaled by elapsed seconds, so speed is in pixels per second: at 300
                // px/s, a 16 ms frame moves a flake 4.8 px.
                move((now - lastFrameTime) / 1000f);
                lastFrameTime = now;
                invalidate();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The flakes are made once, when the width they fall across is first known.
        if (flakes.isEmpty() && !removeOld && w > 0) {
            for (int i = 0; i < FLAKE_COUNT; i++) {
                flakes.add(Flake.createFlake(getContext(), w));
            }
        }
    }

    private void move(float seconds) {
        for (int i = 0; i < flakes.size(); i++) {
            Flake flake = flakes.get(i);
            flake.y += flake.speed * seconds;
            flake.rotation += flake.rotationSpeed * seconds;
            if (flake.y > getHeight()) {
                if (removeOld) {
                    // The post-decrement keeps i on the same slot, so the flake that the removal
                    // shifts into it is not skipped.
                    flakes.remove(i--);
                } else {
                    Flake next = Flake.createFlake(getContext(), getWidth());
                    // The replacement starts one flake-height above the top edge, so it slides
                    // into view instead of appearing at y = 0.
                    next.y = -next.height;
                    flakes.set(i, next);
                }
            }
        }
        if (removeOld && flakes.isEmpty()) {
            // Once the last flake is gone the animator stops. No new flakes are made while
            // removeOld is true, so a later resume has nothing to move.
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Flake flake : flakes) {
            // Turned about its own centre, then placed at its position.
            matrix.setTranslate(-flake.width / 2f, -flake.height / 2f);
            matrix.postRotate(flake.rotation);
            matrix.postTranslate(flake.x + flake.width / 2f, flake.y + flake.height / 2f);
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }
    }

    /**
     * Flakes that fall out of sight from now on are not replaced.
     */
    public void setRemoveOld() {
        removeOld = true;
    }

    public void pause() {
        animator.cancel();
    }

    public void resume() {
        if (!animator.isStarted()) {
            // Resetting the frame time keeps the first frame after a pause from moving flakes by
            // the whole paused interval.
            lastFrameTime = SystemClock.uptimeMillis();
            animator.start();
        }
    }
}
