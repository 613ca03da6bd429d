/*
 * Shows a welcome screen whose logo and login button animate in shortly after creation and animate
 * out when the button is tapped. The disappear animations are what lead onward: when the logo's
 * one ends, the screen finishes and AuthActivity starts, but only if checkConnection passes.
 * onCreate finds the views before it builds the animations, because every animation listener reads
 * logo or loginButton. The appear animations run 200 ms later through a posted Runnable.
 */
package com.jalsanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.jalsanix.R;
import com.jalsanix.util.MyFlurryAgent;
import com.sydaro.activity.NoSessionScreen;

public class WelcomeActivity extends FollowActivity implements NoSessionScreen{

    private Animation logoAppearAnimation;

    private Animation buttonAppearAnimation;

    private Handler mHandler;

    private ImageView logo;

    private Button loginButton;

    private Animation logoDisappearAnimation;

    private Animation buttonDisappearAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);

        // A Handler built with no Looper argument binds to the thread that creates it, here the
        // main thread, so the delayed start runs on the UI thread.
        mHandler = new Handler();
        initControls();
        initAnimations();

        // The appear listeners switch each view to VISIBLE only when its animation starts, so the
        // layout's own visibility holds for these first 200 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 200);
    }

    private void initAnimations() {
        logoAppearAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_appear);
        // OvershootInterpolator runs past the end value and then settles back, which gives the
        // appearing logo a small bounce.
        logoAppearAnimation.setInterpolator(new OvershootInterpolator());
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

        buttonAppearAnimation = AnimationUtils.loadAnimation(this, R.anim.button_appear);
        buttonAppearAnimation.setInterpolator(new OvershootInterpolator());
        buttonAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loginButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        logoDisappearAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_disappear);
        // AnticipateInterpolator first moves backwards and then forwards, so the views pull back
        // briefly before leaving.
        logoDisappearAnimation.setInterpolator(new AnticipateInterpolator());
        logoDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation hangs on the logo's animation alone; the button hides itself
                // separately in its own listener.
                logo.setVisibility(View.INVISIBLE);
                onLoginButtonClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        buttonDisappearAnimation = AnimationUtils.loadAnimation(this, R.anim.button_disappear);
        buttonDisappearAnimation.setInterpolator(new AnticipateInterpolator());
        buttonDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loginButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initControls() {
        loginButton = (Button)findViewById(R.id.loginButton);
        // A tap only starts the two exit animations; the screen changes later, in the logo
        // animation's onAnimationEnd.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logo.startAnimation(logoDisappearAnimation);
                loginButton.startAnimation(buttonDisappearAnimation);
                MyFlurryAgent.logEvent("Login with Instagram");
            }
        });

        // The click listener above reads logo only when a tap comes, after onCreate has returned,
        // so looking the logo up here is early enough.
        logo = (ImageView)findViewById(R.id.logo);
    }

    private void start() {
        logo.startAnimation(logoAppearAnimation);
        loginButton.startAnimation(buttonAppearAnimation);
    }

    private void onLoginButtonClick(){
        // If checkConnection returns false, nothing more happens here, and both views stay hidden
        // by their exit animations.
        if (checkConnection()) {
            // finish only marks the activity to close, so startActivity on the next lines still
            // runs.
            this.finish();
            Intent intent = new Intent(WelcomeActivity.this, AuthActivity.class);
            startActivity(intent);
        }
    }
}
