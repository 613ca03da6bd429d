/*
 * Hosts a ShareView set up from the intent's "mode" and "pageCount" extras, under a blurred cover
 * and an action bar titled according to the mode. initControls has to run before initActionBar,
 * because the title switch reads the mode it sets.
 */
package com.jalsanix.activity;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.jalsanix.R;
import com.jalsanix.util.ImageUtils;
import com.jalsanix.view.ShareView;
import com.sydaro.connect.SimpleListener;

public class ShareActivity extends FollowActivity {

	private ShareView.Mode mode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		
		initControls();
		initActionBar();
		loadCover();
	}
	
	private void initControls() {
		ShareView shareView = (ShareView) findViewById(R.id.shareView);
		
		// Both extras are read from getExtras, so an intent without extras fails here; a missing
		// pageCount reads as 0.
		mode = (ShareView.Mode) getIntent().getExtras().getSerializable("mode");
		int pageCount = getIntent().getExtras().getInt("pageCount");
		shareView.init(mode, pageCount);
	}
	
	private void loadCover() {
		ImageUtils.showBluredCover(new SimpleListener() {
			
			@Override
			public void perform(Object... params) {
				// Guards against the listener firing without a bitmap.
				if (params.length > 0) {
					((ImageView)findViewById(R.id.activityCover)).setImageBitmap((Bitmap)params[0]);
				}
			}
		});
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_actionbar));
		
		// Modes without a case keep the action bar's default title.
		switch (mode) {
			case RATING:
				actionBar.setTitle(R.string.share_activity_rating_title);
				break;
				
			case LIKERS:
				actionBar.setTitle(R.string.share_activity_likers_title);
				break;
				
			case PERFECT_MATCH:
				actionBar.setTitle(R.string.share_activity_pm_title);
				break;
			case ACTIVE_FOLLOWERS:
				actionBar.setTitle(R.string.share_activity_maf_title);
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
			default:
				break;
		}
		
		return result;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The same reverse slide also plays for the up button, which calls this method.
		overridePendingTransition(R.anim.appear_from_left, R.anim.disappear_to_right);
	}
}
