/*
 * Shows a user's profile, which arrives as the "profile" parcelable extra. The header holds the
 * avatar, follower and following counts, the follow state and a row of friends in common; the list
 * below pages through the user's recent photos. onCreate must call readIntent first, because every
 * later step reads user. Photos load in pages of 18 through loadPhotos, chained by nextMaxId and
 * driven by the list's scroll listener, and the listener and the request callbacks share isLoading
 * and isAllDataLoaded. Friends in common either come ready in the intent and are shown at once, or
 * are computed on demand and revealed by chained banner and row animations.
 */
package com.jalsanix.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsanix.R;
import com.jalsanix.adapter.ProfileAdapter;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.Photo;
import com.jalsanix.request.FriendRequest;
import com.jalsanix.util.ImageUtils;
import com.jalsanix.util.InstagramUtils;
import com.jalsanix.view.FollowButton;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.LoadingCallback;
import com.sydaro.util.MyLog;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends FollowActivity {

	private Friend user;
	/**
	 * Friends the viewer has in common with this profile; filled from the "commons" extra or
	 * replaced once loadInCommon finishes, and drawn by populateCommons.
	 */
	private List<Friend> commonFriends = new ArrayList<Friend>();
	private List<Photo> photos = new ArrayList<Photo>();
	/**
	 * Pagination cursor sent as max_id; empty for the first page, then set to the server's
	 * next_max_id after each successful page.
	 */
	private String nextMaxId = "";
	
	private ImageView cover, avatar, me, you;
	private TextView commonsCount, followersCount, followingCount, loaderText, emptyText;
	private LinearLayout commonsTitle, commons, banner;
	private View commonsLoader, followersLoader, followingLoader;
	private ImageButton openInInstagram;
	private ListView listView;
	
	private ProfileAdapter adapter;
	private FollowButton followButton;
	private DisplayMetrics metrics;
	/**
	 * Link of the newest photo from the first non-empty page; it stays null until then, which is
	 * why openInInstagram starts disabled.
	 */
	private String mediaUrl;
	
	/**
	 * isLoading blocks overlapping page requests from repeated scroll callbacks; isAllDataLoaded
	 * stops paging once the server reports no further page.
	 */
	private boolean isAllDataLoaded = false, isLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);
		
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		readIntent();
		initActionBar();
		initControls();
		showCover();
		loadPhotos();
		
		// Commons passed in the intent are shown without animation; otherwise the computation
		// starts at once.
		if (commonFriends.size() > 0) {
			showCommons();
		} else {
			// Posted so it runs after the banner has been laid out, because startLoadingCommons
			// uses the banner's width and height as the pulse pivot.
			banner.post(new Runnable() {
				
				@Override
				public void run() {
					startLoadingCommons();
				}
			});
			
		}
	}
	
	/**
	 * Loads the profile's followings, then keeps those also found in the local follower or
	 * following tables. Matching uses contains, so it depends on how Friend defines equality. On a
	 * database or request error nothing is shown and the banner keeps its loading state; a request
	 * error is logged.
	 */
	private void loadInCommon() {
		final List<Friend> userFollowings = new LinkedList<Friend>();
		final List<Friend> inCommon = new LinkedList<Friend>();
		
		final LoadingCallback callback = new LoadingCallback() {

			@Override
			public void onSuccess(Object result) {
				try {
					// The local tables are read only after the remote list arrives, so the
					// comparison uses what is stored at that moment.
					List<Follower> myFollowers = HelperFactory.getHelper().getMyFollowerDao().getFollowers();
					List<Following> myFollowings = HelperFactory.getHelper().getMyFollowingDao().getFollowings();
					
					for (Friend f : userFollowings) {
						if (myFollowers.contains(f) || myFollowings.contains(f)) {
							inCommon.add(f);
						}					
					}
					
					onInCommonReady(inCommon);
				} catch (SQLException e) { }
				
			}

			@Override
			public void onError(String errorText) {
				MyLog.e(ProfileActivity.this, errorText);
			}
		};
		
		FriendRequest.loadFriends(true, null, userFollowings, "", user.getInstagramId(), 2000, callback);
	}
	
	/**
	 * Slides the banner down 100dp while fading it out over 400 ms; the common list is swapped in
	 * only when this ends, so the row never appears under the visible banner.
	 */
	private void onInCommonReady(final List<Friend> inCommon) {
		// Hide the banner
		Animation banAnimTranslate = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0, 
				TranslateAnimation.ABSOLUTE, 0, 
				TranslateAnimation.ABSOLUTE, 0,
				TranslateAnimation.ABSOLUTE, dp2px(100));
		
		banAnimTranslate.setDuration(400);
		
		Animation banAnimAlpha = new AlphaAnimation(1.0f, 0.0f);
		banAnimAlpha.setDuration(400);
		
		AnimationSet banAnimSet = new AnimationSet(false);
		banAnimSet.addAnimation(banAnimTranslate);
		banAnimSet.addAnimation(banAnimAlpha);
		banAnimSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) { }
			
			@Override public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				banner.setVisibility(View.GONE);
				// Clearing before addAll makes a repeated load replace the list rather than append
				// to it; populateCommons must run before the slide-in so the animated row already
				// has its children.
				commonFriends.clear();
				commonFriends.addAll(inCommon);
				populateCommons();
				showCommonsWithAnimation();
			}
		});
		
		banner.startAnimation(banAnimSet);
	}
	
	/**
	 * Non-animated counterpart of onInCommonReady plus showCommonsWithAnimation, used when commons
	 * arrive in the intent; the 3.0 weight places the title directly instead of animating it
	 * there.
	 */
	private void showCommons() {
		populateCommons();
		commons.setVisibility(View.VISIBLE);
		commonsCount.setText("" + commonFriends.size());
		commonsCount.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
		commonsTitle.setLayoutParams(lParams);
		banner.setVisibility(View.GONE);
	}
	
	/**
	 * Three 400 ms animations run together: the row slides in from one screen width to the right
	 * while fading in, the count fades in, and the title moves left.
	 */
	private void showCommonsWithAnimation() {
		// Slide in common friends
		Animation commonsAnimTranslate = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, metrics.widthPixels, 
				TranslateAnimation.ABSOLUTE, 0, 
				TranslateAnimation.ABSOLUTE, 0, 
				TranslateAnimation.ABSOLUTE, 0);
		commonsAnimTranslate.setDuration(400);
		
		Animation commonsAnimAlpha = new AlphaAnimation(0.0f, 1.0f);
		commonsAnimAlpha.setDuration(400);
		
		AnimationSet commonsAnimSet = new AnimationSet(false);
		commonsAnimSet.addAnimation(commonsAnimTranslate);
		commonsAnimSet.addAnimation(commonsAnimAlpha);
		commonsAnimSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) { }
			
			@Override public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				commons.setVisibility(View.VISIBLE);
			}
		});
		commons.startAnimation(commonsAnimSet);
		
		commonsCount.setText("" + commonFriends.size());
		Animation commonCountAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
		commonCountAlphaAnim.setDuration(400);
		commonCountAlphaAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				commonsCount.setVisibility(View.VISIBLE);
			}
		});
		commonsCount.startAnimation(commonCountAlphaAnim);
		
		// Moves the title so that, if it starts centred, its left edge ends dp2px(8) from the
		// screen edge. With a 1080 px screen, a 400 px title and dp2px(8) of 24, the delta is 24 -
		// 340 = -316 px. Fill-after holds it there, because the layout itself does not move.
		Animation commonsTitleTranslate = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0, 
				TranslateAnimation.ABSOLUTE, (dp2px(8) - ((float)(metrics.widthPixels - commonsTitle.getMeasuredWidth())) / 2), 
				TranslateAnimation.ABSOLUTE, 0, 
				TranslateAnimation.ABSOLUTE, 0);
		commonsTitleTranslate.setDuration(400);
		commonsTitleTranslate.setFillEnabled(true);
		commonsTitleTranslate.setFillAfter(true);
		commonsTitleTranslate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		commonsTitle.startAnimation(commonsTitleTranslate);
		
	}
	
	/**
	 * The blurred cover comes back through the listener as its first parameter, a Bitmap.
	 */
	private void showCover() {
		ImageUtils.showBluredCover(new SimpleListener() {
			
			@Override
			public void perform(Object... params) {
				Bitmap cov = (Bitmap) params[0];
				cover.setImageBitmap(cov);
			}
		});
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_actionbar));
		// Reads user, so readIntent must already have run.
		actionBar.setTitle("@" + user.getName());
		actionBar.setSubtitle(user.getFullname());
	}
	
	private void readIntent() {
		// "profile" is required, since initActionBar and initHeaderView dereference user;
		// "commons" is optional, and the list stays empty when it is absent.
		user = getIntent().getParcelableExtra("profile");
		List<Friend> friends = getIntent().getParcelableArrayListExtra("commons");
		if (friends != null) {
			commonFriends.addAll(friends);
		}		
	}
	
	private void initControls() {		
		cover = (ImageView) findViewById(R.id.userListCover);
		
		// Photo list view
		listView = (ListView) findViewById(R.id.profileListView);
		
		// Inflated with the list as parent but not attached, then added as a list header so it
		// scrolls with the photos; its views are therefore looked up on the header, not on the
		// activity.
		View listHeader = getLayoutInflater().inflate(R.layout.profile_header, listView, false);
		initHeaderView(listHeader);
		listView.addHeaderView(listHeader);
		
		adapter = new ProfileAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires once the last visible row reaches the end of the adapter's rows, header
				// included, and asks for the next page unless a request is already in flight or
				// the last page has been seen.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (!isAllDataLoaded && !isLoading) {
						loadPhotos();
					}
				}	
			}
		});
		
		emptyText = (TextView) findViewById(R.id.emptyProfileText);
	}
	
	private void initHeaderView(View header) {
		avatar = (ImageView) header.findViewById(R.id.avatar);
		loadImage(avatar, user.getAvatarLink());
		followersCount = (TextView) header.findViewById(R.id.followersCount);
		followingCount = (TextView) header.findViewById(R.id.followingCount);
		
		followersLoader = header.findViewById(R.id.followersLoader);
		followingLoader = header.findViewById(R.id.followingLoader);
		
		followButton = (FollowButton) header.findViewById(R.id.followButton);
		followButton.setUser(user);
		followButton.setUserName(user.getFullname());
		
		// The follow state comes only from the local following table; on a database error the
		// button keeps whatever state FollowButton starts with.
		try {
			Friend followingUser = HelperFactory.getHelper().getMyFollowingDao().getFollowingById(user.getInstagramId());
			if (followingUser != null) {
				followButton.setFollowState(FollowButton.State.FOLLOWING);
			} else {
				followButton.setFollowState(FollowButton.State.NONE);
			}
		} catch (SQLException e) { }
		
		loadRelations();
		
		openInInstagram = (ImageButton) header.findViewById(R.id.openInInstagram);
		openInInstagram.setEnabled(false);
		openInInstagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InstagramUtils.showInstagramProfile(ProfileActivity.this, mediaUrl);
			}
		});
		
		// Common friends
		commons = (LinearLayout) header.findViewById(R.id.commonsLayout);
		commonsCount = (TextView) header.findViewById(R.id.commonCount);
		commonsTitle = (LinearLayout) header.findViewById(R.id.commonsTitle);
		
		this.me = (ImageView) header.findViewById(R.id.me);
		this.you = (ImageView) header.findViewById(R.id.you);
		
		this.banner = (LinearLayout) header.findViewById(R.id.banner);
		this.loaderText = (TextView) header.findViewById(R.id.loaderText);
		this.commonsLoader = header.findViewById(R.id.commonsLoader);
		
		loadImage(you, user.getAvatarLink());
		loadImage(me, getFollowApp().getAccount().getAvatar());
		
		// Each tap restarts the pulse and issues a new request.
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadingCommons();
			}
		});
	}
	
	/**
	 * Pulses the loader between 100% and 110% scale, reversing every 500 ms without end; the pivot
	 * sits at about 37% of the banner's width (1/2.7) and at half its height.
	 */
	private void startLoadingCommons() {
		// Start animation
		Animation loaderAnim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, 
				banner.getWidth() / 2.7f, banner.getHeight() / 2);
		loaderAnim.setDuration(500);
		loaderAnim.setRepeatMode(Animation.REVERSE);
		loaderAnim.setRepeatCount(Animation.INFINITE);
		commonsLoader.startAnimation(loaderAnim);
		
		loaderText.setText(getString(R.string.loading));
		
		loadInCommon();
	}
	
	/**
	 * Rebuilds the row from commonFriends, removing the old children first so repeated calls do
	 * not duplicate items.
	 */
	private void populateCommons() {
		commons.removeAllViews();
		for (final Friend friend : commonFriends) {
			View commonItem = getLayoutInflater().inflate(R.layout.common_item, null, false);
			// Each item is a quarter of the screen width plus 30dp, in whole pixels. With a 1080
			// px screen and dp2px(30) of 90, (1080 + 90) / 4 = 292 px, so four items together are
			// wider than the screen.
			commonItem.setLayoutParams(new LinearLayout.LayoutParams((metrics.widthPixels + dp2px(30)) / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
			((TextView)commonItem.findViewById(R.id.name)).setText(friend.getName());
			loadImage((ImageView)commonItem.findViewById(R.id.avatar), friend.getAvatarLink());
			commonItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens another ProfileActivity for that friend without a commons extra, so
					// the new screen computes its own.
					Intent userIntent = new Intent(ProfileActivity.this, ProfileActivity.class);
					userIntent.putExtra("profile", friend);
					startActivity(userIntent);
					overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
				}
			});
			
			commons.addView(commonItem);
		}
	}
	
	private void loadImage(final ImageView image, String url) {
		
		// The view's tag records the url last requested for it; the callback draws only a response
		// whose tag equals it, so a reply to an earlier request is ignored.
		image.setTag(url);
		
		RequestCallback callback = new RequestCallback() {
			
			@Override
			public void onSuccess(Response response) {
				if (response.getTag().equals(image.getTag())) {
					// Thumbnail results are skipped; only the full bitmap is drawn, rounded by
					// ImageUtils with radius 200.
					if (!response.isResultAThumb()) {
						image.setImageBitmap(ImageUtils.getRoundedCornerBitmap(response.getBitmap(), 200));
					}
				}
			}
			
			@Override
			public void onError(MobbError error) {
				MyLog.e(ProfileActivity.this, error.getMessage());
			}
		};
		
		Request.getBinaryResource(url, callback);
	}
	
	private void loadRelations() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Reads the user object and takes follows and followed_by from data.counts. The loaders
		// are hidden before parsing, so a malformed reply leaves the count text as it was instead
		// of a spinner.
		Request.getInstResource("v1/users/<user-id>".replace("<user-id>", "" + user.getInstagramId()), params, new RequestCallback() {
			
			@Override
			public void onSuccess(Response response) {
				try {
					followersLoader.setVisibility(View.GONE);
					followingLoader.setVisibility(View.GONE);
					
					JSONObject countsJson = response.getJsonResult().getJSONObject("data").getJSONObject("counts");
					followingCount.setText(getShortCountString(countsJson.getInt("follows")));
					followersCount.setText(getShortCountString(countsJson.getInt("followed_by")));
				} catch (JSONException e) {
					MyLog.e(ProfileActivity.this, e.getMessage());
				}
			}
			
			@Override
			public void onError(MobbError error) {
				MyLog.e(ProfileActivity.this, error.getMessage());
			}
		});
	}
	
	/**
	 * Only values strictly above a threshold are scaled, and "#.#" keeps at most one decimal: 950
	 * gives "950", 1000 gives "1000", 1500 gives "1.5 k", 1000000 gives "1000 k" and 2345678 gives
	 * "2.3 m".
	 */
	private String getShortCountString(int count) {
		String result = "";
		float rCount = count;
		String modifier = "";
		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		
		if (count > 1000000) {
			rCount = ((float) count) / 1000000;
			modifier = " m";
		} else if (count > 1000) {
			rCount = ((float) count) / 1000;
			modifier = " k";
		}
		
		result += decimalFormat.format(rCount) + modifier;
		
		return result;
	}
	
	private void loadPhotos() {
		// Set before the request and cleared in both callbacks, so the scroll listener cannot
		// start a second page meanwhile.
		isLoading = true;
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// 18 photos per page; max_id carries the cursor, and the empty string is sent for the
		// first page.
		params.put("count", 18);
		params.put("max_id", nextMaxId);
		
		Request.getInstResource("v1/users/<user-id>/media/recent".replace("<user-id>", "" + user.getInstagramId()), params, new RequestCallback() {
			
			@Override
			public void onSuccess(Response response) {
				try {
					JSONObject json = response.getJsonResult();
					JSONArray data = json.getJSONArray("data");
					
					// The link is taken once, from the first photo of the first non-empty page,
					// and is also handed to the follow button.
					if (data.length() > 0 && mediaUrl == null) {
						mediaUrl = data.getJSONObject(0).getString("link");
						followButton.setMediaUrl(mediaUrl);
						openInInstagram.setEnabled(true);
					}
					
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);
						Photo photo = new Photo();
						photo.setMediaId(obj.getString("id"));
						photo.setLikesCount(obj.getJSONObject("likes").getInt("count"));
						photo.setCreatedTime(obj.getLong("created_time"));
						photo.setTagsArray(obj.getString("tags"));
						photo.setStandard_resolution(obj.getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
						photo.setThumbnail(obj.getJSONObject("images").getJSONObject("thumbnail").getString("url"));
						// New photos are appended to the shared list, and the whole list is then
						// passed to the adapter again.
						photos.add(photo);
					}
					
					adapter.setPhotos(photos);
					
					// The empty text appears only when no page so far has produced a photo.
					if (photos.isEmpty()) {
						emptyText.setVisibility(View.VISIBLE);
					}
					
					// A next_max_id of "0", or a pagination object without one, ends paging and
					// hides the footer. If pagination is missing or null altogether,
					// isAllDataLoaded stays false and scrolling may request again.
					if (json.has("pagination") && !json.isNull("pagination")) {
						JSONObject pagination = json.getJSONObject("pagination");
						if (pagination.has("next_max_id") && !pagination.isNull("next_max_id")) {
							String newNextMaxId = pagination.getString("next_max_id");
							nextMaxId = newNextMaxId;
							if (newNextMaxId.equals("0")) {
								isAllDataLoaded = true;
								adapter.setShowFooter(false);
							}
						} else {
							isAllDataLoaded = true;
							adapter.setShowFooter(false);
						}
					}
				} catch (JSONException e) {
					MyLog.e(ProfileActivity.this, e.getMessage());
				}
				
				// Cleared after the catch, so a page whose parsing failed can be requested again.
				isLoading = false;
			}
			
			@Override
			public void onError(MobbError error) {
				// An HTTP 400 is treated as a profile whose media cannot be read: the loaders and
				// footer are hidden and the private_user_error text is shown. Other errors are
				// only logged.
				if (error.getErrorCode() == 400) {
					followersLoader.setVisibility(View.GONE);
					followingLoader.setVisibility(View.GONE);
					
					adapter.setShowFooter(false);
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(R.string.private_user_error);
				}
				
				isLoading = false;
				
				MyLog.e(ProfileActivity.this, error.getMessage());
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Plays the reverse of the slide used when a profile is opened from populateCommons.
		super.onBackPressed();
		overridePendingTransition(R.anim.appear_from_left, R.anim.disappear_to_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			// The up button behaves like back, transition included; other items are reported as
			// not handled.
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
			default:
				break;
		}
		
		return result;
	}
}
