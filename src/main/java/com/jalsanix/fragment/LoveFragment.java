/*
 * Configures the shared package screen for a three-button package with red styling. It overrides
 * button setup to fill only the first row, hides the second row and sets fixed banner count text.
 * Counters come from the love package on the application object: the first button is always marked
 * HAS_NEW and the other two show list sizes. Purchase checks and the buy call go through that same
 * package and the drawer activity.
 */
package com.jalsanix.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.jalsanix.R;
import com.jalsanix.activity.UserListActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.view.AdvancedStatsButton;
import com.jalsanix.view.OpenUserListClickListener;
import com.sydaro.util.MyLog;

import java.sql.SQLException;

public class LoveFragment extends PackageFragment {

	public LoveFragment() {
		mode = Mode.LOVE;
	}

	@Override
	protected void initButtons(int[] texts, int[] icons) {
		initButton(first, texts[0], icons[0]);
		initButton(second, texts[1], icons[1]);
		initButton(third, texts[2], icons[2]);
		view.findViewById(R.id.secondButtonRow).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.bannerInsightsCount)).setText(R.string.three_new);
	}

	@Override
	protected int[] getButtonIcons() {
		return new int[] { R.drawable.ic_top_commentators, R.drawable.ic_my_favourities, R.drawable.ic_secret };
	}

	@Override
	protected int getButtonBackground() {
		return R.drawable.advanced_stats_red_state;
	}

	@Override
	protected int getButtonIconBackground() {
		return R.drawable.advanced_stats_icon_background_red;
	}

	@Override
	protected int[] getButtonTexts() {
		return new int[] { R.string.my_top_commentators_button, R.string.my_favourites_button, R.string.my_secret_admires_button };
	}

	@Override
	protected int getButtonsShadowColor() {
		return R.color.red_shadow;
	}
	
	@Override
	protected void initClickListeners() {
		first.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.TOP_COMMENTATORS, PackageFragment.Mode.LOVE));
		second.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.MY_FAVOURITES, PackageFragment.Mode.LOVE));
		third.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.SECRET_ADMIRES, PackageFragment.Mode.LOVE));
	}

	@Override
	protected void showDBCounters() {
		try {
			first.setCount(AdvancedStatsButton.HAS_NEW);
			// The two queries run in order, so an SQLException from the first skips the second and
			// leaves third in its previous state.
			setupInsightCounter(second, getFollowApp().getLovePackage().getMyBestFavourites().size());
			setupInsightCounter(third, getFollowApp().getLovePackage().getSecretAdmires().size());
		} catch (SQLException e) {
			MyLog.e(this, e.getMessage());
		}
	}

	/**
	 * Follows the same rule as the other packages: a nonzero size is shown as is, while 0 becomes
	 * 0 if purchased and -2 otherwise. For example, no secret admirers on an unpurchased package
	 * shows -2.
	 */
	private void setupInsightCounter(AdvancedStatsButton asButton, int counter) {
		if (counter == 0) {
			asButton.setCount(getFollowApp().getLovePackage().isPurchased() ? 0 : -2);
		} else {
			asButton.setCount(counter);
		}
	}

	@Override
	protected void showLoadingCounters() {
		first.setCount(AdvancedStatsButton.LOADING);
		second.setCount(AdvancedStatsButton.LOADING);
		third.setCount(AdvancedStatsButton.LOADING);
	}

	@Override
	protected boolean isPurchased() {
		return ((FollowApp) getActivity().getApplication()).getLovePackage().isPurchased();
	}

	@Override
	protected void buyBannerOrUnlock(boolean isBanner) {
		getDrawerActivity().buyProduct("com.jalsanix.insight", isBanner ? "Love insights banner" : "Love insights Unlock button");
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.insights_package_title);
	}

	@Override
	public ColorDrawable getActionBarColor() {
		return new ColorDrawable(0xFFEA5050);
	}

	@Override
	protected int getPackageCost() {
		return R.string.package_cost;
	}

}
