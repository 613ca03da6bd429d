/*
 * Fetches the account's own profile and copies its id, follower and following counts, names and
 * avatar into the shared account object, saving it before the caller hears of success. Which
 * request is sent depends on whether an id is already stored.
 */
package com.jalsanix.request;

import android.text.TextUtils;

import com.jalsanix.app.FollowApp;
import com.jalsanix.dto.FollowAccount;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.util.LoadingCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoRequest {
	public static void loadMyInfo(final LoadingCallback uiCallback) {
		int instagramId = FollowApp.getAccount().getInstagramUserId();

		RequestCallback callback = new RequestCallback() {
			@Override
			public void onSuccess(Response response) {
				try {
					JSONObject json_my_info = response
							.getJsonResult().getJSONObject("data");

					// Fields are set one at a time, so a JSONException part way through leaves the
					// earlier fields changed in memory, skips save and reports the parse message
					// instead.
					FollowAccount account = FollowApp.getAccount();
					account.setInstagramUserId(json_my_info.getInt("id"));
					JSONObject counts = json_my_info.getJSONObject("counts");
					account.setFollowingsCount(counts.getInt("follows"));
					account.setFollowersCount(counts.getInt("followed_by"));
					account.setUsername(json_my_info.getString("username"));
					account.setFullName(json_my_info.getString("full_name"));
					account.setAvatar(json_my_info
							.getString("profile_picture"));
					// An empty full name falls back to the username.
					if (TextUtils.isEmpty(account.getFullName())) {
						account.setFullName(account.getUsername());
					}
					account.save();
				} catch (JSONException e) {
					uiCallback.onError(e.getMessage());
					return;
				}

				// Reached only after save; the caller gets the whole response JSON, not the parsed
				// account.
				uiCallback.onSuccess(response.getJsonResult());
			}

			@Override
			public void onError(MobbError error) {
				// A 400 is passed on as success, carrying the error JSON. A request that got no
				// JSON at all, such as one that could not connect, passes on its message.
				if (error.getErrorCode() == 400) {
					uiCallback.onSuccess(error.getJson());
				} else {
					uiCallback.onError(error.getJson() != null ? error.getJson().toString() : error.getMessage());
				}
			}

		};
		// An id of 0 means none is stored yet, so the profile is fetched as "self"; otherwise it
		// is fetched by id, with a client_id parameter, through the generic host call.
		if (instagramId == 0) {

			Request.getInstResource(
					"v1/users/<user-id>".replace("<user-id>", "self"),
					new HashMap<String, Object>(), callback);
		} else {

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("client_id", "YOUR_INSTAGRAM_CLIENT_ID");

			Request.getResource("v1/users/<user-id>".replace("<user-id>", instagramId
					+ ""), com.sydaro.connect.UrlConstants.instHost, params, false,
					callback);
		}
	}
}
