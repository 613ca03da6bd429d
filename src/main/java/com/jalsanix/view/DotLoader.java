/*
 * Loading indicator that lays out a row of round dots and animates them one at a time in an
 * endless loop. In the expanding phase the first dot fades in and each later dot slides in from
 * the slot on its left. In the collapsing phase each dot except the last slides one slot right and
 * hides, and the last dot fades out. currentAnimatingDot and state drive the loop: every
 * animation's end runs that step's listener, advances both in nextStep and starts the next
 * animation. The first animation is posted to a Handler so it begins after construction is done.
 */
package com.jalsanix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.jalsanix.R;

import java.util.ArrayList;
import java.util.List;

public class DotLoader extends FrameLayout {

    /**
     * Loop phase; nextStep flips it each time the index moves past the last dot.
     */
    private static final int STATE_EXPANDING = 0;
    private static final int STATE_COLLAPSING = 1;

    private Handler mHandler;

    /**
     * Dot views in left-to-right order, with index i placed at slot i.
     */
    private List<View> dots = new ArrayList<View>();

    private int dotsCount;
    private int dotSizePx;
    private int whitespacePx;
    private int dotsColor;
    /**
     * Index of the dot being animated; the end listeners read it before nextStep moves it on.
     */
    private int currentAnimatingDot = 0;
    private int cycleMillis;
    /**
     * Length of each single-dot animation, derived from cycleMillis in obtainAttributes.
     */
    private int duration;
    private int state = STATE_EXPANDING;

    private FrameLayout layout;

    public DotLoader(Context context) {
        super(context);

        // A null attribute set still gives obtainAttributes its defaults.
        init((AttributeSet) null);
    }

    public DotLoader(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public DotLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    private void init(AttributeSet... attrs) {
        // Handler() binds to the Looper of the constructing thread, which is where the posted
        // cycle start later runs.
        mHandler = new Handler();

        LayoutInflater inflater =
                (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dot_loader, this, true);

        layout = (FrameLayout) this.findViewById(R.id.layout);

        // Every constructor passes exactly one element, so attribute values or their defaults are
        // always read before sizing.
        if (attrs.length > 0) {
            obtainAttributes(attrs[0]);
        }

        // Sizing and dot creation use the values just read, so both must come after
        // obtainAttributes.
        adjustLayoutSize();
        initDots();

        // Posting defers the first animation until the message loop runs it, after the constructor
        // has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startCycle();
            }
        });
    }

    private void startCycle() {
        animateDot();
    }


    /**
     * Picks the step for the current dot. With 3 dots one full loop is: fade in 0, slide in 1,
     * slide in 2, slide out 0, slide out 1, fade out 2. With a single dot it only fades in and
     * out.
     */
    private void animateDot() {
        if (currentAnimatingDot == 0 && state == STATE_EXPANDING) {
            fadeInDot();
        } else if (currentAnimatingDot == dots.size() - 1 && state == STATE_COLLAPSING) {
            fadeOutDot();
        } else {
            if (state == STATE_EXPANDING) {
                moveInDot();
            } else if (state == STATE_COLLAPSING) {
                moveOutDot();
            }
        }
    }

    private void moveOutDot() {
        AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dots.get(currentAnimatingDot).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        startAnimation(dots.get(currentAnimatingDot), getMoveOutAnimation(), listener);
    }

    private void moveInDot() {
        AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dots.get(currentAnimatingDot).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        startAnimation(dots.get(currentAnimatingDot), getMoveInAnimation(), listener);
    }

    private void fadeOutDot() {
        AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dots.get(currentAnimatingDot).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        startAnimation(dots.get(currentAnimatingDot), getFadeOutAnimation(), listener);
    }

    private void fadeInDot() {
        AnimationListener listener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dots.get(currentAnimatingDot).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        startAnimation(dots.get(currentAnimatingDot), getFadeInAnimation(), listener);
    }

    private void initDots() {
        // Dots start INVISIBLE and appear only when their expanding step runs.
        for (int i = 0; i < dotsCount; i++) {
            View view = new View(getContext());
            view.setLayoutParams(getDotLayoutParams(i));
            view.setBackgroundDrawable(getDotDrawable());
            view.setVisibility(View.INVISIBLE);
            dots.add(view);
            layout.addView(view);
        }
    }

    private ShapeDrawable getDotDrawable() {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(dotsColor);

        return drawable;
    }

    private FrameLayout.LayoutParams getDotLayoutParams(int dotPosition) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dotSizePx, dotSizePx);
        params.gravity = Gravity.LEFT;
        // Left offset of dot i; with the default 10 px dots and 5 px gaps, dots 0, 1 and 2 start
        // at 5, 20 and 35 px.
        int margin = whitespacePx + (dotSizePx + whitespacePx) * dotPosition;
        params.setMargins(margin, 0, 0, 0);

        return params;
    }

    private void adjustLayoutSize() {
        layout.getLayoutParams().height = dotSizePx;
        // Room for every dot plus a gap before, between and after them: 10*3 + 5*4 = 50 px with
        // the defaults, which is the last dot's right edge at 45 plus one 5 px gap.
        layout.getLayoutParams().width = dotSizePx * dotsCount + whitespacePx * (dotsCount + 1);
        // With child clipping off, a dot can draw outside its own bounds while it is translated.
        layout.setClipChildren(false);

        layout.requestLayout();
    }

    private void obtainAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DotLoader);

        // Defaults are in pixels: 10 px dots and 5 px gaps, with 3 dots and a 3000 ms loop.
        dotSizePx = a.getDimensionPixelSize(R.styleable.DotLoader_dot_size, 10);
        whitespacePx = a.getDimensionPixelSize(R.styleable.DotLoader_whitespace, 5);
        dotsCount = a.getInt(R.styleable.DotLoader_dots_count, 3);
        cycleMillis = a.getInt(R.styleable.DotLoader_cycle_length_millis, 3000);
        // A loop has dotsCount expanding and dotsCount collapsing steps, so 3000 / (3 * 2) = 500
        // ms per step and a whole loop takes about cycleMillis. dots_count must be at least 1,
        // since it is a divisor here.
        duration = cycleMillis / (dotsCount * 2);
        dotsColor = a.getColor(R.styleable.DotLoader_dot_color, Color.parseColor("#ffffff"));

        a.recycle();
    }

    private void setupAnimation(Animation animation) {
        animation.setDuration(duration);
        // Fill-after keeps the end state, full or zero alpha or the dot's own slot, after the
        // animation finishes.
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
    }

    private Animation getMoveOutAnimation() {
        Animation moveOutAnimation =
                new TranslateAnimation(0, dotSizePx + whitespacePx, 0, 0);
        moveOutAnimation.setDuration(duration);
        // Without fill the dot drops back to its own slot at the end, and the step's listener then
        // hides it.
        moveOutAnimation.setFillEnabled(false);
        moveOutAnimation.setFillAfter(false);
        moveOutAnimation.setInterpolator(new AnticipateInterpolator());
        return moveOutAnimation;
    }

    private Animation getMoveInAnimation() {
        Animation moveInAnimation =
                new TranslateAnimation(-(dotSizePx + whitespacePx), 0, 0, 0);
        setupAnimation(moveInAnimation);
        moveInAnimation.setInterpolator(new OvershootInterpolator());
        return moveInAnimation;
    }

    private Animation getFadeOutAnimation() {
        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        setupAnimation(fadeOutAnimation);

        return fadeOutAnimation;
    }

    private Animation getFadeInAnimation() {
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        setupAnimation(fadeInAnimation);

        return fadeInAnimation;
    }

    private void startAnimation(final View view, Animation animation,
                                final AnimationListener listener) {
        // The end event first runs the step's listener while currentAnimatingDot still names the
        // animated dot, then advances and starts the next step; the loop keeps going for as long
        // as each animation ends.
        AnimationListener mListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onAnimationEnd(animation);

                nextStep();
                animateDot();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        animation.setAnimationListener(mListener);
        view.startAnimation(animation);
    }

    /**
     * Moves to the next dot; past the last one it flips the phase and restarts at dot 0.
     */
    private void nextStep() {
        currentAnimatingDot++;
        if (currentAnimatingDot >= dots.size()) {
            switch (state) {
                case STATE_EXPANDING:
                    state = STATE_COLLAPSING;
                    break;
                case STATE_COLLAPSING:
                    state = STATE_EXPANDING;
                    break;
            }
            currentAnimatingDot = 0;
        }
    }
}
