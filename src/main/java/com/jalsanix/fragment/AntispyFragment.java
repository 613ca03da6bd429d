/*
 * Configures the shared package screen for one purchasable package. It supplies six index-aligned
 * icon and text resources, blue styling, and a listener per button that opens a user list in a
 * given list mode. Counters come from the spy package on the application object.
 * showLoadingCounters puts every button in the loading state, and showDBCounters later replaces
 * four of them with list sizes and marks the other two as having something new. Purchase state and
 * the buy call go through that same package object and the drawer activity.
 */
package com.jalsanix.fragment;

import android.graphics.drawable.ColorDrawable;

import com.jalsanix.R;
import com.jalsanix.activity.UserListActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.view.AdvancedStatsButton;
import com.jalsanix.view.OpenUserListClickListener;
import com.sydaro.util.MyLog;

import java.sql.SQLException;

public class AntispyFragment extends PackageFragment {

	public AntispyFragment() {
		mode = Mode.ANTISPY;
	}

	@Override
	protected int[] getButtonIcons() {
		// Entry i pairs with entry i of getButtonTexts and with the i-th button wired in
		// initClickListeners, so all three must be reordered together.
		return new int[] { R.drawable.ic_speechless, R.drawable.ic_hard_boiled, R.drawable.ic_secret_spy,
				R.drawable.ic_least_likes, R.drawable.ic_least_comments, R.drawable.ic_forgotten };
	}

	@Override
	protected int getButtonBackground() {
		return R.drawable.advanced_stats_blue_state;
	}

	@Override
	protected int getButtonIconBackground() {
		return R.drawable.advanced_stats_icon_background_blue;
	}

	@Override
	protected int[] getButtonTexts() {
		return new int[] { R.string.speechless_likers_button, R.string.heartless_commentators_button, R.string.secret_spies_button,
				R.string.least_likes_given_button, R.string.least_comments_given_button, R.string.lost_forgotten_button };
	}

	@Override
	protected int getButtonsShadowColor() {
		return R.color.blue_shadow;
	}

	@Override
	protected void initClickListeners() {
		first.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.SPEECHLESS_LIKERS,
				PackageFragment.Mode.ANTISPY));
		second.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.HEARTLESS_COMMENTATORS,
				PackageFragment.Mode.ANTISPY));
		third.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.SECRET_SPY, PackageFragment.Mode.ANTISPY));
		fourth.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.LEAST_LIKES, PackageFragment.Mode.ANTISPY));
		fifth.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.LEAST_COMMENTS, PackageFragment.Mode.ANTISPY));
		sixth.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.FORGOTTEN, PackageFragment.Mode.ANTISPY));
	}

	/**
	 * Each count runs a database query. The first SQLException skips every later setCount in the
	 * block, so buttons not yet reached keep their previous state, such as LOADING.
	 */
	protected void showDBCounters() {
		try {
			setupSpyCounter(third, getFollowApp().getSpyPackage().getSecretSpies(getFollowApp()).size());
			setupSpyCounter(sixth, getFollowApp().getSpyPackage().getLostAndForgotten(getFollowApp()).size());
			setupSpyCounter(first, getFollowApp().getSpyPackage().getSpeechlessLikers(getFollowApp()).size());
			setupSpyCounter(second, getFollowApp().getSpyPackage().getHeartlessCommentators(getFollowApp()).size());
			// These two buttons get no query-based count, only the HAS_NEW marker.
			fourth.setCount(AdvancedStatsButton.HAS_NEW);
			fifth.setCount(AdvancedStatsButton.HAS_NEW);
		} catch (SQLException e) {
			MyLog.e(this, e.getMessage());
		}
	}

	/**
	 * A nonzero count is shown as is, so 4 spies shows 4. An empty list shows 0 once the package
	 * is purchased and -2 otherwise.
	 */
	private void setupSpyCounter(AdvancedStatsButton asButton, int counter) {
		if (counter == 0) {
			asButton.setCount(getFollowApp().getSpyPackage().isPurchased() ? 0 : -2);
		} else {
			asButton.setCount(counter);
		}
	}

	protected void showLoadingCounters() {
		first.setCount(AdvancedStatsButton.LOADING);
		second.setCount(AdvancedStatsButton.LOADING);
		third.setCount(AdvancedStatsButton.LOADING);
		fourth.setCount(AdvancedStatsButton.LOADING);
		fifth.setCount(AdvancedStatsButton.LOADING);
		sixth.setCount(AdvancedStatsButton.LOADING);
	}

	@Override
	protected boolean isPurchased() {
		return ((FollowApp) getActivity().getApplication()).getSpyPackage().isPurchased();
	}

	protected void buyBannerOrUnlock(boolean isBanner) {
		// Both entry points use the same product identifier; only the second argument tells a
		// banner tap from the unlock button.
		getDrawerActivity().buyProduct("com.jalsanix.antispy", isBanner ? "Antispy banner" : "Antispy Unlock button");
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.antispy_package_title);
	}

	@Override
	public ColorDrawable getActionBarColor() {
		return new ColorDrawable(0xFF6EAEF6);
	}

	@Override
	protected int getPackageCost() {
		return R.string.package_cost_2;
	}

}
