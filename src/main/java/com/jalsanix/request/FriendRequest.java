package com.jalsanix.request;

import com.jalsanix.R;
import com.jalsanix.dto.FollowAccount;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Friend;
import com.sydaro.app.MobbApp;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.LoadingCallback;
import com.sydaro.util.MyLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequest {
	/**
	 * Items asked for per page. At 100 per page, a cap of 2000 takes at most 20 pages and a cap of
	 * 400 at most 4.
	 */
	public static final int PORTION_SIZE = 100;
	public static final int MY_FOLLOWINGS_LOADING_SIZE = 2000;
	public static final int MY_FOLLOWERS_LOADING_SIZE = 20000;
	public static final int OTHER_FRIENDS_LOADING_SIZE = 400;

	/**
	 * Loads followers / followings based on request parameters
	 * 
	 * 
	 * @param isFollowingsStep
	 *            indicates if we want followings or not
	 *            <p>
	 *            <b>true</b> - followings
	 *            <p>
	 *            <b>false</b> - followers
	 * @param progressCallback
	 *            callback which is executed for ui update according to loading
	 *            progress
	 * @param friends
	 *            list of followings / followers.
	 * @param cursor
	 *            is the id of the next portion of followers/ followings.
	 * @param instId
	 *            - instagram id of the user who's loading friends.
	 * @param loadingSize
	 *            - how many friends need to be loaded. Limits number of friends
	 *            for other users' followings / followers loading.
	 * @param loadingCallback
	 *            - as result of this method callback is called, what means that
	 *            friends were loaded or error occurred
	 */
	public static void loadFriends(final boolean isFollowingsStep,
			final SimpleListener progressCallback,
			final List<Friend> friends, String cursor, final long instId,
			final int loadingSize,
			final LoadingCallback loadingCallback) {
		// Each call fetches one page and recurses on next_cursor, appending to the same friends
		// list. loadingCallback fires once: when the cap is hit, when the pages run out, or on
		// error.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("count", PORTION_SIZE);
		params.put("cursor", cursor);

		String url = isFollowingsStep ? "v1/users/<user-id>/follows"
				: "v1/users/<user-id>/followed-by";
		Request.getInstResource(url.replace("<user-id>", "" + instId), params,
				new RequestCallback() {

					@Override
					public void onSuccess(Response response) {
						JSONArray data;
						try {
							data = response.getJsonResult().getJSONArray("data");

							for (int i = 0; i < data.length(); i++) {
								JSONObject json_friend = data.getJSONObject(i);
								Friend friend = jsonToFriend(
										isFollowingsStep, json_friend);
								friends.add(friend);
								if (progressCallback != null) {
									// The progress step uses the account's followers count, not
									// the loadingSize parameter. With 500 followers, each friend
									// adds 1/500 = 0.002, and steps stop once the list grows past
									// that count.
									int followersCount = ((FollowAccount) MobbApp
											.getAccount())
											.getFollowersCount();
									if (followersCount >= friends.size()) {
										progressCallback.perform(1.0f
												/ followersCount);
									}
								}
								// This checks the loadingSize parameter for exact equality, so
								// hitting the cap ends loading in the middle of a page. A
								// loadingSize below 1 never matches after an add.
								if (friends.size() == loadingSize) {
									loadingCallback.onSuccess(friends);
									return;
								}
							}

							// A response with no pagination or no next_cursor is the last page, so
							// report what was gathered.
							if (response.getJsonResult().has("pagination")) {
								JSONObject pagination = response
										.getJsonResult().getJSONObject(
												"pagination");
								if (pagination.has("next_cursor")) {
									String next_cursor = pagination
											.getString("next_cursor");
									loadFriends(isFollowingsStep,
											progressCallback, friends,
											next_cursor, instId,
											loadingSize,
											loadingCallback);
									return;
								}
							}
							loadingCallback.onSuccess(friends);
						} catch (JSONException e) {
							MyLog.e(this, e.getMessage());
							loadingCallback
									.onError("JsonException while parsing friends: "
											+ e.getMessage());
						}
					}

					@Override
					public void onError(MobbError error) {
						// try to ignore empty followers / followings for given
						// user
						try {
							// Meta code 400 counts as an empty result, so success is reported with
							// whatever was gathered. A missing meta falls through to the generic
							// error.
							if (error.getJson() != null
									&& error.getJson().getJSONObject("meta")
											.getInt("code") == 400) {
								loadingCallback.onSuccess(friends);
								return;
							}
						} catch (JSONException ignored) {

						}
						loadingCallback.onError(MobbApp.getContext().getString(
								R.string.load_friends_error)
								+ "error code: " + error.getErrorCode());
					}
				});
	}

	/**
	 * Converts json object to {@link Friend} object. Depending on
	 * **isFollowingsStep** parameter returns either {@link Following} ({@code
	 * true}) or {@link Follower} {@link Object}
	 * 
	 * @param isFollowingsStep
	 *            - if we want to build an object which represents some following
	 * @param json_friend
	 *            - json object which represents json_friend
	 * @return new object of follower or following
	 * @throws JSONException
	 *             thrown if there is not all needed fields into the json
	 *             object.
	 */
	public static Friend jsonToFriend(boolean isFollowingsStep,
			JSONObject json_friend) throws JSONException {
		// Returns a Following for followings and a Follower for followers. If any of the four
		// fields is missing, a JSONException is thrown, which loadFriends turns into onError.
		Friend friend;
		if (isFollowingsStep) {
			friend = new Following();
		} else {
			friend = new Follower();
		}
		friend.setInstagramId(json_friend.getLong("id"));
		friend.setAvatarLink(json_friend.getString("profile_picture"));
		friend.setFullname(json_friend.getString("full_name"));
		friend.setName(json_friend.getString("username"));
		return friend;
	}
}
