/*
 * Builds the side drawer menu. The avatar area opens the overview screen, three entries open
 * purchasable package screens, and the settings entry opens settings. The two screen taps are
 * logged as sidebar clicks before navigating. setAvatar loads a remote image asynchronously and
 * shows it with rounded corners.
 */
package com.jalsanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsanix.R;
import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.activity.MainDrawerActivity.TopLevelScreen;
import com.jalsanix.app.FollowApp;
import com.jalsanix.util.AnalyticUtils;
import com.jalsanix.util.ImageUtils;
import com.jalsanix.view.OpenPackageClickListener;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;

public class LeftSlideMenu extends Fragment {

	private static final String TAG = FollowApp.getAppName() + "/" + LeftSlideMenu.class.getName();

	private View view;
	private ImageView avatarView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.left_slide, container, false);
		initControls();
		return view;
	}

	/**
	 * avatarView is captured here, so setAvatar depends on onCreateView having run first.
	 */
	private void initControls() {
		avatarView = (ImageView) view.findViewById(R.id.avatar);
		view.findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticUtils.trackSideBarCTR("Avatar button");
				getDrawerActivity().openTopLevelScreen(TopLevelScreen.OVERVIEW);
			}
		});
		// Package entries are handled by OpenPackageClickListener with the flag false, and they
		// get no sidebar tracking call here.
		view.findViewById(R.id.ninja).setOnClickListener(new OpenPackageClickListener(PackageFragment.Mode.NINJA, false));
		view.findViewById(R.id.insights).setOnClickListener(new OpenPackageClickListener(PackageFragment.Mode.LOVE, false));
		view.findViewById(R.id.antispy).setOnClickListener(new OpenPackageClickListener(PackageFragment.Mode.ANTISPY, false));
		view.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AnalyticUtils.trackSideBarCTR(TopLevelScreen.SETTINGS.toString());
				getDrawerActivity().openTopLevelScreen(TopLevelScreen.SETTINGS);
			}
		});
	}

	private MainDrawerActivity getDrawerActivity() {
		return (MainDrawerActivity) getActivity();
	}

	public void setAvatar(String avatarUrl) {
		// Results flagged as thumbnails are dropped, so only a full image replaces the avatar,
		// clipped with a corner radius of 200. Failures are only logged under TAG.
		Request.getBinaryResource(avatarUrl, new RequestCallback() {

			@Override
			public void onSuccess(Response response) {
				if (!response.isResultAThumb()) {
					avatarView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(response.getBitmap(), 200));
				}
			}

			@Override
			public void onError(MobbError error) {
				Log.e(TAG, error.getMessage());
			}
		});
	}
}
