/*
 * Configures the shared package screen for a six-button package with green styling, wiring each
 * button to a user-list mode. Counters are read from the ninja package, which is fetched once per
 * refresh. The sixth button depends on whether potentials were ever loaded and shows HAS_NEW until
 * then. showPotentialCounters refreshes only that sixth count, without re-querying the other five.
 */
package com.jalsanix.fragment;

import android.graphics.drawable.ColorDrawable;

import com.jalsanix.R;
import com.jalsanix.activity.UserListActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.util.NinjaPackage;
import com.jalsanix.view.AdvancedStatsButton;
import com.jalsanix.view.OpenUserListClickListener;
import com.sydaro.util.MyLog;

import java.sql.SQLException;

public class NinjaFragment extends PackageFragment {

	public NinjaFragment() {
		mode = Mode.NINJA;
	}

	@Override
	protected int[] getButtonIcons() {
		// Icons, texts and listeners are index-aligned: entry i of each array belongs to the i-th
		// button.
		return new int[] { R.drawable.ic_photomonk, R.drawable.ic_ghost_ninja, R.drawable.ic_likes_sensei,
				R.drawable.ic_comments_master, R.drawable.ic_photo_monsters, R.drawable.ic_ninja_friends };
	}

	@Override
	protected int getButtonBackground() {
		return R.drawable.advanced_stats_green_state;
	}

	@Override
	protected int getButtonIconBackground() {
		return R.drawable.advanced_stats_icon_background_green;
	}

	@Override
	protected int[] getButtonTexts() {
		return new int[] { R.string.photomonk, R.string.ghost_ninja, R.string.likes_sensei, R.string.comments_master,
				R.string.photo_monsters, R.string.ninja_friends_button };
	}

	@Override
	protected int getButtonsShadowColor() {
		return R.color.green_shadow;
	}
	
	@Override
	protected void initClickListeners() {
		first.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.PHOTOMONK, PackageFragment.Mode.NINJA));
		second.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.GHOST_NINJA, PackageFragment.Mode.NINJA));
		third.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.LIKES_SENSEI, PackageFragment.Mode.NINJA));
		fourth.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.COMMENTS_MASTER, PackageFragment.Mode.NINJA));
		fifth.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.PHOTO_MONSTERS, PackageFragment.Mode.NINJA));
		sixth.setOnClickListener(new OpenUserListClickListener(UserListActivity.Mode.NINJA_FRIENDS, PackageFragment.Mode.NINJA));
	}

	@Override
	protected void showDBCounters() {
		try {
			// Fetched once so all six counts read from the same package instance.
			NinjaPackage ninjaPackage = getFollowApp().getNinjaPackage();
			// Queries run in button order. An SQLException stops at the failing query, and later
			// buttons keep their prior count, such as LOADING.
			setupNinjaCounter(first, ninjaPackage.getPhotoMonk().size());
			setupNinjaCounter(second, ninjaPackage.getGhostNinja().size());
			setupNinjaCounter(third, ninjaPackage.getLikesSensei().size());
			setupNinjaCounter(fourth, ninjaPackage.getCommentMaster().size());
			setupNinjaCounter(fifth, ninjaPackage.getPhotoMonsters().size());
			// Until the potentials flag is set, the friends list is not queried at all, so the
			// button shows HAS_NEW instead of the 0 or -2 an empty list would give.
			if (FollowPreferencesConstants.werePotentialsEverLoaded(getActivity())) {
				setupNinjaCounter(sixth, ninjaPackage.getNinjaFriends().size());
			} else {
				sixth.setCount(AdvancedStatsButton.HAS_NEW);
			}
		} catch (SQLException e) {
			MyLog.e(this, e.getMessage());
		}
	}

	/**
	 * Nonzero sizes pass through, so 7 shows 7. A size of 0 shows 0 when purchased and -2
	 * otherwise, with the purchase state read fresh from the package on each call.
	 */
	private void setupNinjaCounter(AdvancedStatsButton asButton, int counter) {
		if (counter == 0) {
			asButton.setCount(getFollowApp().getNinjaPackage().isPurchased() ? 0 : -2);
		} else {
			asButton.setCount(counter);
		}
	}

	@Override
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
		return ((FollowApp) getActivity().getApplication()).getNinjaPackage().isPurchased();
	}

	@Override
	protected void buyBannerOrUnlock(boolean isBanner) {
		getDrawerActivity().buyProduct("com.jalsanix.fellowship", isBanner ? "Ninja banner" : "Ninja Unlock button");
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.ninja_package_title);
	}

	@Override
	public ColorDrawable getActionBarColor() {
		return new ColorDrawable(0xFF80C958);
	}

	@Override
	protected int getPackageCost() {
		return R.string.package_cost_2;
	}

	/**
	 * Unlike showDBCounters, this skips the potentials flag check and always queries the friends
	 * list.
	 */
	public void showPotentialCounters() {
		try {
			setupNinjaCounter(sixth, getFollowApp().getNinjaPackage().getNinjaFriends().size());
		} catch (SQLException e) {
			MyLog.e(this, e.getMessage());
		}
	}
}
