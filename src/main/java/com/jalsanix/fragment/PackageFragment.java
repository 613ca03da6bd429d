/*
 * Builds a package screen with six stat buttons, a blurred cover image, an unlock button and a
 * purchase banner, and leaves to subclasses the texts, icons, colours, counters, price, purchase
 * state and buying. onCreateView inflates the layout first, because every later step looks its
 * views up through the inherited view field. It then wires the buttons, the purchase controls, the
 * action bar and the cover, in that order. Both purchase click handlers pass the mode field to
 * analytics. changeUIAfterPurchase runs the purchase setup again, so it reads isPurchased() anew
 * and shows or hides the unlock controls to match.
 */
package com.jalsanix.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanix.R;
import com.jalsanix.app.FollowApp;
import com.jalsanix.app.FollowPreferencesConstants;
import com.jalsanix.util.AnalyticUtils;
import com.jalsanix.util.ImageUtils;
import com.jalsanix.view.AdvancedStatsButton;
import com.sydaro.connect.SimpleListener;

public abstract class PackageFragment extends FollowFragment {

	protected AdvancedStatsButton first;
	protected AdvancedStatsButton second;
	protected AdvancedStatsButton third;
	protected AdvancedStatsButton fourth;
	protected AdvancedStatsButton fifth;
	protected AdvancedStatsButton sixth;
	protected ImageView cover;
	protected Mode mode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is stored in the inherited view field before any init step runs, since each
		// of them calls view.findViewById.
		view = inflater.inflate(R.layout.package_fragment, container, false);

		initControls();
		initPurchaseControls();
		initActionBar();
		showCover();

		return view;
	}

	private void initControls() {
		first = (AdvancedStatsButton) view.findViewById(R.id.first);
		second = (AdvancedStatsButton) view.findViewById(R.id.second);
		third = (AdvancedStatsButton) view.findViewById(R.id.third);
		fourth = (AdvancedStatsButton) view.findViewById(R.id.fourth);
		fifth = (AdvancedStatsButton) view.findViewById(R.id.fifth);
		sixth = (AdvancedStatsButton) view.findViewById(R.id.sixth);

		// Both arrays need at least six entries: indexes 0 to 5 map to first through sixth, and a
		// shorter array throws ArrayIndexOutOfBoundsException in initButtons.
		int[] texts = getButtonTexts();
		int[] icons = getButtonIcons();
		initButtons(texts, icons);

		cover = (ImageView) view.findViewById(R.id.cover);
		// Listeners and counters come after the six button fields are filled, so subclass
		// implementations can use them.
		initClickListeners();
		showCounters();
	}

	protected void initButtons(int[] texts, int[] icons) {
		initButton(first, texts[0], icons[0]);
		initButton(second, texts[1], icons[1]);
		initButton(third, texts[2], icons[2]);
		initButton(fourth, texts[3], icons[3]);
		initButton(fifth, texts[4], icons[4]);
		initButton(sixth, texts[5], icons[5]);
	}

	protected void initButton(AdvancedStatsButton button, int text, int icon) {
		// text is a string resource id; the label is upper-cased with the default locale before it
		// is shown.
		button.setInsightName(getResources().getString(text).toUpperCase());
		button.setShadowColor(getButtonsShadowColor());
		button.setCustomBackgroundResource(getButtonBackground());
		button.setIconBackground(getButtonIconBackground());
		button.setIcon(icon);
	}

	protected abstract void initClickListeners();

	protected abstract int[] getButtonTexts();
	protected abstract int[] getButtonIcons();
	protected abstract int getButtonsShadowColor();
	protected abstract int getButtonBackground();
	protected abstract int getButtonIconBackground();
 
	public void changeUIAfterPurchase() {
		initPurchaseControls();
	}

	public void showCounters() {
		// A stored preference flag picks the source: database counters once packages have been
		// loaded at least once, a loading state before that.
		if (FollowPreferencesConstants.werePackagesEverLoaded(getActivity())) {
			showDBCounters();
		} else {
			showLoadingCounters();
		}
	}

	protected abstract void showDBCounters();
	protected abstract void showLoadingCounters();

	private void showCover() {
		// The blurred bitmap arrives through the listener, whose first parameter is cast to Bitmap
		// and set on the cover view found in initControls.
		ImageUtils.showBluredCover(new SimpleListener() {
			@Override
			public void perform(Object... params) {
				Bitmap result = (Bitmap) params[0];
				cover.setImageBitmap(result);
			}
		});
	}

	private void initPurchaseControls() {
		View purchaseButton = view.findViewById(R.id.purchaseButton);
		View purchaseBanner = view.findViewById(R.id.purchaseBanner);
		// The banner's own button and the unlock button differ only in the analytics label and the
		// flag passed to buyBannerOrUnlock (true for the banner), so the subclass can tell which
		// one was tapped.
		purchaseBanner.findViewById(R.id.bannerPurchase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticUtils.trackCRTAnalytics((FollowApp)getActivity().getApplication(), "Banner", mode);
				buyBannerOrUnlock(true);
			}
		});
		handleBannerVisibility(purchaseButton, purchaseBanner);
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticUtils.trackCRTAnalytics((FollowApp)getActivity().getApplication(), "Unlock button", mode);
				buyBannerOrUnlock(false);
			}
		});
		// The banner label is built on each call, so a run after a purchase also refreshes the
		// price text.
		setBannerCost();
	}

	protected abstract void buyBannerOrUnlock(boolean fromBanner);

	private void setBannerCost() {
		SpannableStringBuilder label = new SpannableStringBuilder();

		// The label has two lines: "all for" at 9 dip, then the package cost resource at 16 dip;
		// the true argument makes the sizes density-independent pixels.
		SpannableString allFor = new SpannableString(getResources().getString(R.string.all_for) + "\n");
		allFor.setSpan(new AbsoluteSizeSpan(9, true), 0, allFor.length(), 0);
		label.append(allFor);

		SpannableString cost = new SpannableString(getResources().getString(getPackageCost()));
		cost.setSpan(new AbsoluteSizeSpan(16, true), 0, cost.length(), 0);
		label.append(cost);

		Button bannerPurchaseButton = (Button)view.findViewById(R.id.bannerPurchase);
		bannerPurchaseButton.setText(label, TextView.BufferType.SPANNABLE);
	}

	private void handleBannerVisibility(View purchaseButton, View purchaseBanner) {
		// The unlock button and the banner always share one visibility: both are GONE once
		// purchased and both are VISIBLE otherwise.
		int visibility = (isPurchased() ? View.GONE : View.VISIBLE);
		purchaseButton.setVisibility(visibility);
		purchaseBanner.setVisibility(visibility);
	}

	protected abstract boolean isPurchased();
	protected abstract int getPackageCost();

	@Override
	public void initActionBar() {
		// Colour and title both come from the subclass, through getActionBarColor and the
		// inherited getTitle.
		getActivity().getActionBar().setBackgroundDrawable(getActionBarColor());
		getActivity().getActionBar().setTitle(getTitle());
	}

	protected abstract ColorDrawable getActionBarColor();

	/**
	 * The three package kinds; the value in the mode field is sent with each purchase tap to tag
	 * which package it came from.
	 */
	public enum Mode {
		ANTISPY,
		LOVE,
		NINJA
	}
}
