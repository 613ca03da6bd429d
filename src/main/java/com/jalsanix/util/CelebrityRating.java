/*
 * Maps a user's rating to the nearest rating in a fixed table and looks up the Instagram user id
 * paired with it. It then fetches that user from the v1 users endpoint and passes a Friend holding
 * the username, full name and picture link to the callback. closest does the nearest-key search
 * and getICoolAs builds the request. A request error does nothing and a JSON error is only logged,
 * so in those cases the callback never fires.
 */
package com.jalsanix.util;

import android.util.Log;

import com.jalsanix.dto.Friend;
import com.sydaro.app.MobbApp;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.connect.SimpleListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CelebrityRating {
	private static final String TAG = MobbApp.getAppName() + "/" + CelebrityRating.class;
	
	// rating -> Instagram user id
	private static Map<Double, Integer> celebs = new HashMap<Double, Integer>() {{
		put(79.3, 11830955);
		put(76.1, 6860189);
		put(73.9, 303054725);
		put(73.8, 20315007);
		put(73.5, 12246775);
		put(72.9, 29421778);
		put(72.3, 18428658);
		put(71.9, 232192182);
		put(71.6, 247944034);
		put(71.4, 25945306);
		put(71.3, 201127489);
		put(71.0, 52142935);
		put(70.7, 186901415);
		put(70.4, 28473942);
		put(70.2, 208560325);
		put(68.5, 14455831);
		put(67.7, 18848562);
		put(66.8, 195734327);
		put(66.7, 10206720);
		put(65.7, 27914637);
		put(65.4, 53281909);
		put(65.2, 22797454);
		put(65.0, 12223257);
		put(64.9, 201150526);
		put(64.8, 20979117);
		put(64.6, 1574083);
		put(63.4, 11904202);
		put(63.1, 181306552);
		put(62.5, 21193118);
		put(62.0, 239727980);
		put(58.0, 4816830);
		put(54.0, 314216);
		put(52.3, 309354330);
		put(47.4, 254688956);
		put(47.1, 6569346);
		put(36.7, 1006103);
		put(34.6, 234444288);
	}};
	
	public static void getICoolAs(double myRating, final SimpleListener callback) {
		// The table is non-empty, so closest returns one of its keys and the get below finds a
		// value.
		double closestRating = closest(myRating, celebs.keySet());
		int id = celebs.get(closestRating);

		// The id replaces the placeholder, giving a path of the form v1/users/ followed by the
		// id's digits.
		String link = "v1/users/<user-id>"
				.replace("<user-id>", "" + id);
		Request.getInstResource(link, new HashMap<String, Object>(),
				new RequestCallback() {

					@Override
					public void onSuccess(Response response) {
						try {
							// parse celebrity
							JSONObject json = response.getJsonResult()
									.getJSONObject("data");

							Friend celeb = new Friend();
							celeb.setName(json.getString("username"));
							celeb.setFullname(json.getString("full_name"));
							celeb.setAvatarLink(json
									.getString("profile_picture"));
							callback.perform(celeb);
						} catch (JSONException e) {
							Log.e(TAG, e.getMessage());
						}
					}

					@Override
					public void onError(MobbError error) {
					}
				});
	}
	
	/**
	 * Linear scan that keeps the value with the smallest absolute difference. Only a strictly
	 * smaller difference replaces the current best, so ties keep whichever value iteration reaches
	 * first. An empty collection returns of itself. Example: of = 69.0 against 68.5 and 70.2 gives
	 * differences 0.5 and 1.2, so 68.5 is returned.
	 */
	public static double closest(double of, Collection<Double> in) {
        double min = Double.MAX_VALUE;
        double closest = of;

        for (double v : in) {
            final double diff = Math.abs(v - of);

            if (diff < min) {
                min = diff;
                closest = v;
            }
        }

        return closest;
    }
}
