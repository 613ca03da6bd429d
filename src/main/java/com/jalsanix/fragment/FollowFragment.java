/*
 * Base for the drawer's content fragments. Subclasses inflate into the shared view field, supply a
 * title and action-bar setup, and reach the host activity and application through casting helpers.
 */
package com.jalsanix.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jalsanix.activity.MainDrawerActivity;
import com.jalsanix.app.FollowApp;

public abstract class FollowFragment extends Fragment {

	protected View view;

	protected MainDrawerActivity getDrawerActivity() {
		return (MainDrawerActivity) getActivity();
	}

	protected FollowApp getFollowApp() {
		return (FollowApp) getActivity().getApplication();
	}
	
	public abstract String getTitle();
	
	public abstract void initActionBar();

}
