/*
 * Gathers likes or comments from a remote API into AbstractLike lists through one private paging
 * routine that both public entry points share. For LIKES and COMMENTS the batch method sends one
 * request per photo into a shared list and reports success once every photo has reported back.
 * loadMyLikes instead pages through the liked media by the max_like_id cursor until a time limit,
 * the last page or a 400 ends it. In both paths, entries whose user id equals the account's own id
 * are dropped.
 */
package com.jalsanix.request;

import android.text.TextUtils;

import com.jalsanix.app.FollowApp;
import com.jalsanix.dto.AbstractLike;
import com.jalsanix.dto.Comment;
import com.jalsanix.dto.Like;
import com.jalsanix.dto.MyLike;
import com.jalsanix.dto.Photo;
import com.jalsanix.service.DataService.Step;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.LoadingCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesCommentsRequest {
	public static void loadLikesOfPhotos(final Step step,
			final List<Photo> photos, final SimpleListener progressCallback,
			final LoadingCallback loadingCallback) {
		// Shared by every per-photo request; each response appends to it, and the whole list goes
		// to loadingCallback once the last photo reports.
		final LinkedList<AbstractLike> likes = new LinkedList<AbstractLike>();
		final List<Photo> finishedPhotos = new LinkedList<Photo>();
		// With no photos the loop below never runs, so success has to be sent here with the empty
		// list or the callback would never fire.
		if (photos.isEmpty()) loadingCallback.onSuccess(likes);
		switch (step) {
		case LIKES:
		case COMMENTS:
			for (final Photo p : photos) {
				loadLikesOfPhotos(step, likes, p, new LoadingCallback() {

					@Override
					public void onSuccess(Object likedPhoto) {
						finishedPhotos.add((Photo) likedPhoto);
						// Counts completions rather than requests, so the order of replies does
						// not matter; with 4 photos, success fires on the fourth report. A photo
						// that fails only forwards its error and is never counted, so success then
						// does not fire.
						if (finishedPhotos.size() == photos.size()) {
							loadingCallback.onSuccess(likes);
						}
						// Each finished photo advances progress by an equal share, e.g. 0.25 for 4
						// photos.
						progressCallback.perform(1.0f / photos.size());
					}

					@Override
					public void onError(String errorText) {
						loadingCallback.onError(errorText);
					}
				}, 0, null);
			}
			break;
		case MY_LIKES:
			break;
		default:
			break;
		}
	}

	/**
	 * Starts paging with a fresh list, no photo and a null cursor, so the first page is sent
	 * without max_like_id.
	 */
	public static void loadMyLikes(final Step step, final long timeLimit,
			final LoadingCallback loadingCallback) {
		final LinkedList<AbstractLike> likes = new LinkedList<AbstractLike>();
		loadLikesOfPhotos(step, likes, null, loadingCallback, timeLimit, null);
	}

	private static void loadLikesOfPhotos(final Step step,
			final List<AbstractLike> likes, final Photo photo,
			final LoadingCallback loadingCallback, final long timeLimit,
			String nextMaxId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (step == Step.MY_LIKES && !TextUtils.isEmpty(nextMaxId)) {
			params.put("max_like_id", nextMaxId);
		}
		params.put("count", 200);
		Request.getInstResource(getRequestUrl(step, photo), params,
				new RequestCallback() {
					@Override
					public void onSuccess(Response response) {

						try {
							JSONObject json_like, json = response
									.getJsonResult();
							JSONArray data = json.getJSONArray("data");

							for (int i = 0; i < data.length(); i++) {

								json_like = data.getJSONObject(i);
								AbstractLike like = null;
								if (step == Step.LIKES || step == Step.COMMENTS) {
									if (step == Step.LIKES) {
										like = new Like();
										readUserFields(like, json_like);
									} else {
										like = new Comment();
										readUserFields(like,
												json_like.getJSONObject("from"));
									}
									// Per-photo entries carry the photo's creation time, not the
									// time of the like or comment.
									like.setMediaId(photo.getMediaId());
									like.setTime(photo.getCreatedTime());
								}

								if (step == Step.MY_LIKES) {

									like = new MyLike();
									like.setMediaId(json_like.getString("id"));

									like.setTime(json_like
											.getLong("created_time"));
									readUserFields(like,
											json_like.getJSONObject("user"));
									// Paging ends at the first like at or before timeLimit, and
									// that like and the rest of its page are not added. With limit
									// 1000 and times 1300, 1200, 900, only the first two are kept.
									if (like.getTime() <= timeLimit) {
										loadingCallback.onSuccess(likes);
										return;
									}

								}

								// For my likes, the user compared here is read from the media's
								// "user" object, so the account's own media is left out.
								if (like.getInstagramId() != FollowApp
										.getAccount().getInstagramUserId()) {
									likes.add(like);
								}
							}

							if ((step == Step.MY_LIKES)) {

								if (json.has("pagination")
										&& !json.isNull("pagination")) {
									JSONObject pagination = json
											.getJSONObject("pagination");
									if (pagination.has("next_max_like_id")
											&& !pagination
													.isNull("next_max_like_id")) {
										String newNextMaxId = pagination
												.getString("next_max_like_id");
										// A cursor of "0" ends paging, just as a missing or null
										// cursor does.
										if (newNextMaxId.equals("0")) {
											loadingCallback.onSuccess(likes);
										} else {
											loadLikesOfPhotos(step, likes,
													null, loadingCallback,
													timeLimit, newNextMaxId);
										}
									} else {
										loadingCallback.onSuccess(likes);
									}
								} else {
									loadingCallback.onSuccess(likes);
								}

							} else {
								// Hands back the photo rather than the list, so the batch caller
								// can count it as finished.
								loadingCallback.onSuccess(photo);
							}
						} catch (JSONException e) {
							loadingCallback
									.onError("Json exception while parsing my photos: "
											+ e.getMessage());
						}
					}

					@Override
					public void onError(MobbError error) {
						try {
							if (error.getJson() != null
									&& error.getJson().getJSONObject("meta")
											.getInt("code") == 400) {
								// A 400 counts the photo as finished, with nothing added. For my likes
								// it ends the paging with the likes gathered so far.
								loadingCallback.onSuccess(step == Step.MY_LIKES ? likes : photo);
								return;
							}
						} catch (JSONException ignored) {

						}
						loadingCallback
								.onError("Coulnd't load likes or comments of my photos. Error code  = "
										+ error.getErrorCode());
					}
				});
	}

	private static void readUserFields(AbstractLike like, JSONObject json_like)
			throws JSONException {
		like.setInstagramId(json_like.getLong("id"));
		like.setAvatarLink(json_like.getString("profile_picture"));
		like.setName(json_like.getString("username"));
		like.setFullname(json_like.getString("full_name"));
	}

	/**
	 * photo is read only for LIKES and COMMENTS, so MY_LIKES may pass null; any other step yields
	 * null.
	 */
	public static String getRequestUrl(Step step, Photo photo) {

		switch (step) {
		case LIKES:
			return "v1/media/<media-id>/likes".replace("<media-id>", photo.getMediaId());
		case COMMENTS:
			return "v1/media/<media-id>/comments".replace("<media-id>", photo.getMediaId());
		case MY_LIKES:
			return "v1/users/self/media/liked".replace("<user-id>",
					"" + FollowApp.getAccount().getInstagramUserId());
		default:
			return null;
		}

	}
}
