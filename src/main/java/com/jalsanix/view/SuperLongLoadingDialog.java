/*
 * Shows a full-screen translucent dialog with a logo, a loader and a message over a
 * MainDrawerActivity, which it blurs while the dialog is up. show() hides the host's action bar
 * and, 200ms later, plays the appear animations and blurs the screen. dismiss() cancels that
 * pending start, unblurs, and plays the disappear animations. The dialog itself closes and the
 * action bar returns only when the logo's disappear animation ends. The context must be a
 * MainDrawerActivity, because every step casts it.
 */
package com.jalsanix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;

public class SuperLongLoadingDialog extends Dialog {
    ImageView logo;
    LinearLayout loader;
    TextView text;
    private Context mContext;
    private Animation logoAppearAnimation,  buttonAppearAnimation, logoDisappearAnimation, buttonDisappearAnimation;
    private Handler mHandler;

    public SuperLongLoadingDialog(Context context) {
        // The translucent no-title theme lets the blurred activity show behind the logo and
        // loader.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.super_long_loading_dialog);
        mContext = context;

        text = (TextView) findViewById(R.id.text);
        logo = (ImageView) findViewById(R.id.logo);
        loader = (LinearLayout) findViewById(R.id.loader);

        // Runs the delayed start on the looper of the thread that built the dialog.
        mHandler = new Handler();


        initAnimations();
    }

    @Override
    public void show() {
        super.show();
        ((MainDrawerActivity) mContext).getActionBar().hide();
        // start() waits 200ms after the window is shown before the animations and the blur begin.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 200);
    }

    private void start() {
        logo.startAnimation(logoAppearAnimation);
        loader.startAnimation(buttonAppearAnimation);
        ((MainDrawerActivity) mContext).blurScreen();
    }

    private void initAnimations() {
        logoAppearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.logo_appear);
        logoAppearAnimation.setInterpolator(new OvershootInterpolator());
        // Each appear listener makes its view visible as the animation starts, so the view is
        // shown only while it animates in.
        logoAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                logo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        buttonAppearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.button_appear);
        buttonAppearAnimation.setInterpolator(new OvershootInterpolator());
        buttonAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        logoDisappearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.logo_disappear);
        logoDisappearAnimation.setInterpolator(new AnticipateInterpolator());
        logoDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logo.setVisibility(View.INVISIBLE);
                // Finishing the logo animation is what actually closes the dialog. The loader's
                // own animation end only hides the loader.
                reallyDismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        buttonDisappearAnimation = AnimationUtils.loadAnimation(mContext, R.anim.button_disappear);
        buttonDisappearAnimation.setInterpolator(new AnticipateInterpolator());
        buttonDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loader.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setMessage(String message) {
        text.setText(message);
    }

    /**
     * Passes straight to Dialog, whose default back handling cancels the dialog and so runs the
     * animated dismiss below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // A start still pending from show() would blur again and replace the disappear animations.
        mHandler.removeCallbacksAndMessages(null);
        ((MainDrawerActivity) mContext).unblurScreen();
        loader.startAnimation(buttonDisappearAnimation);
        logo.startAnimation(logoDisappearAnimation);
    }


    /**
     * Bypasses the animated dismiss() override to close the window, then shows the host's action
     * bar that show() hid.
     */
    private void reallyDismiss() {
        super.dismiss();
        ((MainDrawerActivity) mContext).getActionBar().show();
    }
}
