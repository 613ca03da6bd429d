/*
 * Shows a titled counter tile that highlights itself as new when its count is higher than the
 * value stored in shared preferences under a key taken from XML. While highlighted, the first tap
 * plays a fade-out animation. When that ends, the tap stores the current count as seen and
 * forwards the click. The click listener is kept in a field rather than on the frame, because taps
 * come from the clickHandle and lighter children. With no listener set, taps do nothing at all,
 * including clearing the highlight.
 */
package com.jalsanix.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsanix.R;
import com.jalsanix.app.FollowApp;

public class SimpleStat extends FrameLayout
{
    private TextView title;
    private TextView counter;
    private View clickHandle;
    private DotLoader dotLoader;
    private OnClickListener click;
    private Context context;
    private View lighter;
    private View newBadge;
    private TextView newText;

    /**
     * Last value passed to setCount. go() saves it as the seen value.
     */
    int count = 0;
    /**
     * True only after the highlight animation has finished. Until then, a tap skips the fade-out
     * and goes straight to go().
     */
    private boolean hasNew = false;
    private SharedPreferences preferences;
    /**
     * Preference key for the seen count, read from XML. It stays null when the view is built
     * without attributes, and then go() saves nothing.
     */
    private String historicalValueName;

    public SimpleStat(Context context)
    {
        super(context);
        init(context);
    }

    public SimpleStat(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public SimpleStat(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Varargs let the code-only constructor pass no AttributeSet. In that case obtainAttrs is
     * skipped, and title, key and backgrounds keep their layout defaults.
     */
    private void init(Context context, AttributeSet... attrs)
    {
        this.context = context;
        preferences = context.getSharedPreferences(FollowApp.USER_PREF_NAME, Context.MODE_MULTI_PROCESS);
        LayoutInflater.from(context).inflate(R.layout.simple_stat, this, true);
        title = (TextView) findViewById(R.id.title);
        counter = (TextView) findViewById(R.id.counterTextView);
        dotLoader = (DotLoader) findViewById(R.id.statLoader);
        clickHandle = findViewById(R.id.clickHandle);
        lighter = findViewById(R.id.lighter);


        // Both the handle and the highlight overlay route to click(), so a tap counts whether or
        // not the overlay is on top.
        OnClickListener onClickListener = new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                click();
            }
        };
        clickHandle.setOnClickListener(onClickListener);
        lighter.setOnClickListener(onClickListener);

        newBadge = findViewById(R.id.newBadge);
        newText = (TextView) findViewById(R.id.newText);

        if (attrs.length > 0)
        {
            obtainAttrs(attrs[0]);
        }
    }

    private void obtainAttrs(AttributeSet attrs)
    {
        // Attributes are read by position within R.styleable.SimpleStat, so the indices follow the
        // declaration order. The preference key (historicalValue) is read before setCount (count)
        // because setCount looks it up.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleStat);
        setTitle(ta.getString(R.styleable.SimpleStat_title));
        historicalValueName = ta.getString(R.styleable.SimpleStat_historicalValue);
        setCount(ta.getInt(R.styleable.SimpleStat_count, 0));
        clickHandle.setBackgroundResource(ta.getResourceId(R.styleable.SimpleStat_handle, R.drawable.stat_item_state));
        lighter.setBackgroundResource(ta.getResourceId(R.styleable.SimpleStat_lighter, R.drawable.stat_item_light_state));
        newBadge.setBackgroundResource(ta.getResourceId(R.styleable.SimpleStat_badge_background, R.drawable.simple_stat_new_bck));
        newText.setTextColor(ta.getColor(R.styleable.SimpleStat_badge_foreground, Color.parseColor("#e2b61d")));
        ta.recycle();
    }

    public void setTitle(String title)
    {
        this.title.setText(title);
    }

    public void setCount(int count)
    {
        this.count = count;
        this.counter.setText(count + "");
        // For the people-you-may-know key the default seen value is -1, so a count of 0 with
        // nothing stored still shows as new (0 > -1). Any other key defaults to 0, so only a
        // positive count does.
        boolean isYouMayKhow = getResources().getString(R.string.historicalPeopleYouMayKnow).equals(historicalValueName);
        int history = preferences.getInt(historicalValueName, isYouMayKhow ? -1 : 0);
        // Only an increase triggers the highlight. A lower or equal count leaves the current state
        // unchanged, even if the tile is already highlighted.
        if (count > history)
        {
            showAsNew();
        }
    }

    public void showLoader()
    {
        dotLoader.setVisibility(View.VISIBLE);
    }

    public void hideLoader()
    {
        dotLoader.setVisibility(View.GONE);
    }

    public void hideCounter()
    {
        counter.setText("");
    }

    /**
     * Overridden to store the listener instead of making the whole frame clickable. The listener
     * is called only from go().
     */
    @Override
    public void setOnClickListener(OnClickListener l)
    {
        click = l;
    }

    private void click()
    {

        if (click != null)
        {
            // When the tile is highlighted, showAsUsual runs first and calls go() at the end of
            // its 400ms fade.
            if (hasNew)
            {
                showAsUsual();
            }
            else
            {
                go();
            }
        }
    }

    private void go()
    {
        if (historicalValueName != null)
        {
            // commit() writes the seen count synchronously before the listener runs. The next
            // setCount with the same count then no longer highlights.
            preferences.edit().putInt(historicalValueName, count).commit();
        }

        click.onClick(SimpleStat.this);
    }

    /**
     * Plays two animations: the overlay fades in over 400ms and the badge pops in with overshoot
     * over 200ms. Each view is left visible when its animation ends.
     */
    public void showAsNew()
    {

        Animation lightUp = new AlphaAnimation(0f, 1f);
        lightUp.setDuration(400);
        lightUp.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                lighter.setVisibility(VISIBLE);
                // Set here rather than at the start, so a tap during the 400ms fade-in is
                // forwarded directly.
                hasNew = true;
            }
        });
        lighter.startAnimation(lightUp);

        Animation showNew = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showNew.setInterpolator(new OvershootInterpolator());
        showNew.setDuration(200);
        showNew.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                newBadge.setVisibility(VISIBLE);

            }
        });
        newBadge.startAnimation(showNew);

    }

    /**
     * Reverses showAsNew: the overlay fades out over 400ms while the badge shrinks over 200ms with
     * anticipation.
     */
    private void showAsUsual()
    {
        Animation lightDown = new AlphaAnimation(1f, 0f);
        lightDown.setDuration(400);
        lightDown.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                lighter.setVisibility(INVISIBLE);
                hasNew = false;
                // The click is forwarded only after the fade-out completes, so the listener runs
                // about 400ms after the tap.
                go();
            }
        });
        lighter.startAnimation(lightDown);

        Animation showUsual = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showUsual.setInterpolator(new AnticipateInterpolator());
        showUsual.setDuration(200);
        showUsual.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                newBadge.setVisibility(INVISIBLE);

            }
        });
        newBadge.startAnimation(showUsual);

    }

}
