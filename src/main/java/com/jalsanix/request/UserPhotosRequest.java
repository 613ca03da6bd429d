/*
 * Loads a user's recent media in one of two modes. For the account's own photos it builds Photo
 * objects page by page, following the next_max_id cursor until 50 are gathered, a photo at or
 * before timeLimit appears, or paging ends. For another user it reads a single page and folds it
 * into one UserFeed of totals. Either way the caller receives a list through loadingCallback.
 */
package com.jalsanix.request;

import com.jalsanix.dto.Photo;
import com.jalsanix.dto.UserFeed;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.util.LoadingCallback;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotosRequest {
	public static void loadPhotos(final long timeLimit,
			final boolean isMyPhotos, final long userId,
			final LoadingCallback uiCallback) {
		// Typed as Object so it can hold either Photo entries or a single UserFeed.
		List<Object> myPhotos = new LinkedList<Object>();
		loadPhotos(myPhotos, "", timeLimit, isMyPhotos, userId, uiCallback);
	}

	private static void loadPhotos(final List<Object> photos,
			String nextMaxId, final long timeLimit, final boolean isMyPhotos,
			final long userId, final LoadingCallback loadingCallback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Init next step url
		params.put("count", 50);
		// The empty max_id on the first call asks for the newest page; later calls pass the cursor
		// from the previous page.
		params.put("max_id", nextMaxId);

		Request.getInstResource("v1/users/<user-id>/media/recent".replace("<user-id>", ""
				+ userId), params, new RequestCallback() {

			@Override
			public void onSuccess(Response response) {
				try {
					JSONObject json = response.getJsonResult(), json_photo;
					JSONArray data = json.getJSONArray("data");
					if (isMyPhotos) {

						for (int i = 0; i < data.length(); i++) {
							json_photo = data.getJSONObject(i);
							Photo photo = new Photo();
							photo.setMediaId(json_photo.getString("id"));
							photo.setLikesCount(json_photo.getJSONObject(
									"likes").getInt("count"));
							photo.setCreatedTime(json_photo
									.getLong("created_time"));
							photo.setTagsArray(json_photo.getString("tags"));
							photo.setStandard_resolution(json_photo
									.getJSONObject("images")
									.getJSONObject("standard_resolution")
									.getString("url"));

							// The check runs before adding, so the list never passes 50 and the
							// photo that stops loading is left out. With limit 1000 and times
							// 1300, 1200, 900, two photos are returned.
							if (photos.size() == 50
									|| (photo.getCreatedTime() <= timeLimit)) {
								loadingCallback.onSuccess(photos);
								return;
							}
							photos.add(photo);
						}

						// set next max id to load next part of my photos
						if (json.has("pagination")
								&& !json.isNull("pagination")) {
							JSONObject pagination = json
									.getJSONObject("pagination");
							if (pagination.has("next_max_id")
									&& !pagination.isNull("next_max_id")) {
								String newNextMaxId = pagination
										.getString("next_max_id");
								// A cursor of "0" ends paging, as a missing one does.
								if (newNextMaxId.equals("0")) {
									loadingCallback.onSuccess(photos);
								} else {
									loadPhotos(photos, newNextMaxId,
											timeLimit, isMyPhotos, userId,
											loadingCallback);
								}
							} else {
								loadingCallback.onSuccess(photos);
							}
						} else {
							loadingCallback.onSuccess(photos);
						}

					} else {
						// Only this one page is read; its totals are returned, not the photos.
						UserFeed feed = new UserFeed();
						feed.setUserId(userId);
						feed.setPhotosCount(data.length());
						int commentsCount = 0;
						int likesCount = 0;
						int captionCount = 0;
						for (int i = 0; i < data.length(); i++) {
							json_photo = data.getJSONObject(i);
							commentsCount += json_photo.getJSONObject(
									"comments").getInt("count");
							likesCount += json_photo.getJSONObject("likes")
									.getInt("count");
							// Counts photos whose caption is present and not null.
							if (!json_photo.isNull("caption")) {
								captionCount += 1;
							}
						}
						feed.setCaptionCount(captionCount);
						feed.setCommentsCount(commentsCount);
						feed.setLikesCount(likesCount);

						// Uses the page's last entry; on an empty page this lookup throws, and the
						// failure is reported through onError.
						feed.setLastPhotoCreatedTime(data.getJSONObject(
								data.length() - 1).getLong("created_time"));

						photos.add(feed);
						loadingCallback.onSuccess(photos);

					}
				} catch (JSONException e) {
					loadingCallback
							.onError("Json exception while parsing my photos: "
									+ e.getMessage());
				}
			}

			@Override
			public void onError(MobbError error) {
				// Each error is passed on with its code; no status gets special handling here.
				loadingCallback.onError("Coulnd't load my photos. Error code  = "
						+ error.getErrorCode());
			}
		});
	}
}
