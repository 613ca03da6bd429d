/*
 * Shows a full-screen falling-flake animation over a background with two text blocks, and on any
 * tap replaces it with a share panel. The flake animation is paused and resumed along with the
 * fragment's lifecycle.
 */
package com.jalsanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsanix.R;
import com.jalsanix.view.ShareView;
import com.jalsanix.view.flake.FlakeView;

public class DessertFragment extends FollowFragment {
	public boolean isShareViewShowen;

	private FlakeView flakeView;
	private ShareView shareView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored in the inherited view field before initControls runs, because initControls looks
		// up every child through it.
		view = inflater.inflate(R.layout.dessert_fragment, container, false);
		initControls();
		return view;
	}

	private void initControls()
	{
		flakeView = (FlakeView) view.findViewById(R.id.flakeView);
		// One second after creation the flake view is switched to setRemoveOld.
		flakeView.postDelayed(new Runnable() {
			@Override
			public void run() {
				flakeView.setRemoveOld();
			}
		}, 1000);
		
		final int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// Top paddings are fractions of the display height, so a 1920 px display gives 576 for the
		// text and 1536 for the open prompt.
		view.findViewById(R.id.dessertText).setPadding(0, (int) Math.round(0.3 * height), 0, 0);
		view.findViewById(R.id.dessertOpen).setPadding(0, (int) Math.round(0.8 * height), 0, 0);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareView();
			}
		});
		
		shareView = (ShareView) view.findViewById(R.id.dessertShareView);
		shareView.init(ShareView.Mode.ALL, 5);
	}
	
	public void showShareView() 
	{
		// Set before anything else so callers can tell the share panel is up; nothing in this
		// class resets it.
		isShareViewShowen = true;
		flakeView.pause();
		flakeView.setVisibility(View.GONE);
		view.findViewById(R.id.dessertOpen).setVisibility(View.GONE);
		view.findViewById(R.id.dessertText).setVisibility(View.GONE);
		((ImageView) view.findViewById(R.id.dessertBackground)).setImageResource(R.drawable.dessert_bg_clear);
		shareView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		flakeView.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		flakeView.resume();
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void initActionBar() {
		
	}

}
