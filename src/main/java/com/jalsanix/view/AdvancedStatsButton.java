/*
 * Compound button that inflates its own layout of icon, label and badge, and styles those from XML
 * attributes. The badge shows a number, the text NEW, or a loading spinner, and setCount switches
 * between them with a 200 ms scale-down followed by a scale-up. The stored count and the
 * isAnimating flag are shared between setCount and the animation listeners. A hide started as a
 * refresh calls setCount again with whatever count is current when it ends, so rapid updates
 * settle on the latest value.
 */
package com.jalsanix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;

public class AdvancedStatsButton extends FrameLayout {
    /**
     * Badge codes for setCount: 0 hides the badge, -1 shows the spinner, -2 shows NEW, and any
     * positive value shows that number.
     */
    public static final int NO_COUNT = 0;
    public static final int LOADING = -1;
    public static final int HAS_NEW = -2;

    private TextView insightName;
    private View iconBackgroundView;
    private ImageView iconView;
    private LinearLayout background;
    private TextView counterText;
    private View counter, loader;

    /**
     * padding stays 0 unless read from XML; it must be set before setCustomBackgroundResource,
     * which applies it.
     */
    private int padding, count = NO_COUNT;
    private boolean isAnimating = false;

    /**
     * No attribute set is passed on, so none of the defaults in obtainAttributes are applied and
     * padding stays 0.
     */
    public AdvancedStatsButton(Context context) {
        super(context);

        init();
    }

    public AdvancedStatsButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public AdvancedStatsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * Varargs lets the one-argument constructor call this without an attribute set. The children
     * are looked up before obtainAttributes runs because its setters write into them.
     */
    private void init(AttributeSet... attrs) {
        LayoutInflater inflater =
                (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.advanced_stats_button, this, true);

        background = (LinearLayout) this.findViewById(R.id.background);
        counterText = (TextView) this.findViewById(R.id.counterText);
        counter = this.findViewById(R.id.counter);
        loader = this.findViewById(R.id.loader);
        insightName = (TextView) this.findViewById(R.id.text);
        iconBackgroundView = this.findViewById(R.id.icon_background);
        iconView = (ImageView) this.findViewById(R.id.icon);

        if (attrs.length > 0) {
            obtainAttributes(attrs[0]);
        }
    }

    private void obtainAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AdvancedStatsButton);

        setInsightName(a.getString(R.styleable.AdvancedStatsButton_text));
        setShadowColor(a.getColor(R.styleable.AdvancedStatsButton_shadow_color, Color.parseColor("#588bc5")));
        // The default of 16 is in pixels, since getDimensionPixelSize takes its fallback as a
        // pixel size; a background or icon background of 0 clears that background.
        padding = a.getDimensionPixelSize(R.styleable.AdvancedStatsButton_padding, 16);
        // Must follow the padding read, because this setter applies padding to the new background.
        setCustomBackgroundResource(a.getResourceId(R.styleable.AdvancedStatsButton_background, 0));
        setIconBackground(a.getResourceId(R.styleable.AdvancedStatsButton_icon_background, 0));
        setIcon(a.getResourceId(R.styleable.AdvancedStatsButton_icon, R.drawable.ic_secret_spy));
        int gravity = a.getInt(R.styleable.AdvancedStatsButton_type, 0);

        // Type 1 pins the badge to the top-right corner, 8 dp down and 2 dp in from the right
        // edge. The casts require the view's context to be a MainDrawerActivity whenever this type
        // is used.
        if(gravity == 1) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, ((MainDrawerActivity)getContext()).dp2px(8), ((MainDrawerActivity)getContext()).dp2px(2), 0);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            counter.setLayoutParams(params);
        }

        // Releases the TypedArray, so every read above has to happen before this.
        a.recycle();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Clicks are handled by the inner background layout rather than by this frame.
        background.setOnClickListener(onClickListener);
    }

    public void setCount(int count) {
        // Stored before any animation starts, so a refresh hide that is already running re-applies
        // this newest value when it ends.
        this.count = count;

        if (count == NO_COUNT) {
            // A badge still growing is INVISIBLE until its show ends, so it is hidden too.
            if (counter.getVisibility() != View.INVISIBLE || isAnimating) {
                counter.startAnimation(getHideCounterAnimation(false));
            }
        } else {
            // New content is written only while the badge is hidden and not animating; otherwise
            // it is first hidden with refresh set, and the end of that hide calls back here. E.g.
            // badge showing 3, setCount(5): the hide ends INVISIBLE, then this branch writes 5 and
            // grows it.
            if (counter.getVisibility() != View.VISIBLE && !isAnimating) {
                if (count > 0) {
                    counterText.setVisibility(VISIBLE);
                    loader.setVisibility(GONE);
                    counterText.setText("" + count);
                } else if (count == HAS_NEW) {
                    counterText.setVisibility(VISIBLE);
                    loader.setVisibility(GONE);
                    counterText.setText("NEW");
                } else if (count == LOADING) {
                    counterText.setVisibility(INVISIBLE);
                    loader.setVisibility(VISIBLE);
                }
                // Also runs for a negative value other than LOADING or HAS_NEW, in which case the
                // badge grows back with whatever content it held before.
                counter.startAnimation(getShowCounterAnimation());
            } else {
                counter.startAnimation(getHideCounterAnimation(true));
            }
        }
    }

    private Animation getShowCounterAnimation() {
        // Grows from nothing to full size about the badge centre; the overshoot makes it swell
        // slightly past full size before settling.
        final ScaleAnimation showAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimation.setDuration(200);
        showAnimation.setInterpolator(new OvershootInterpolator());
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // VISIBLE is set only once the grow finishes, and setCount's visibility checks
                // rely on that.
                counter.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return showAnimation;
    }

    private Animation getHideCounterAnimation(boolean isRefresh) {
        final boolean refresh = isRefresh;
        final ScaleAnimation hideAnimation = new ScaleAnimation(1, 0, 1, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hideAnimation.setDuration(200);
        // The anticipate curve enlarges the badge slightly before it shrinks away.
        hideAnimation.setInterpolator(new AnticipateInterpolator());
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // INVISIBLE keeps the badge's space in the layout while it is hidden.
                counter.setVisibility(View.INVISIBLE);

                // A refresh re-enters setCount with the field value, which may have changed while
                // this animation ran.
                if (refresh) {
                    setCount(count);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        return hideAnimation;
    }

    public void setInsightName(String name) {
        insightName.setText(name);
    }

    public void setShadowColor(int buttonsShadowColor) {
        // Shadow with radius 1, no horizontal offset and 2 px downward.
        insightName.setShadowLayer(1, 0, 2, buttonsShadowColor);
    }

    public void setIconBackground(int iconBackground) {
        iconBackgroundView.setBackgroundResource(iconBackground);
    }

    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public void setCustomBackgroundResource(int buttonBackground) {
        background.setBackgroundResource(buttonBackground);
        // Setting a background can replace the view's padding with the drawable's own, so the
        // stored padding is applied again afterwards.
        background.setPadding(padding, padding, padding, padding);
    }
}
