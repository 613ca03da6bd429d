/*
 * Clears stored user photos and collects the mutual friends from the follower DAO plus the account
 * itself. For each person it starts a photo request and then a profile request that fills in the
 * followers and media counts before saving the feed. Photo-load errors, JSON errors,
 * profile-request errors and finished inserts (successful or not) each call onPartFinished. Each
 * call reports a progress share, and the call that brings finishedFriends up to allFriendsCount
 * triggers performNext. Because the counters are shared by all requests, an instance serves one
 * loadPhotos call.
 */
package com.jalsanix.service.tasks;

import android.os.AsyncTask;

import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.FollowAccount;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.UserFeed;
import com.jalsanix.request.UserPhotosRequest;
import com.jalsanix.service.DataService;
import com.jalsanix.service.DataService.Step;
import com.sydaro.app.MobbApp;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.util.LoadingCallback;
import com.sydaro.util.MyLog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MutualPhotosTask {

    /**
     * allFriendsCount is fixed when the requests start; finishedFriends rises by one per
     * onPartFinished call and is never reset.
     */
    private int allFriendsCount, finishedFriends;
    private Step step;
    private DataService service;

    public void loadPhotos(DataService dataService, Step step) {
        this.step = step;
        this.service = dataService;
        try {
            HelperFactory.getHelper().clearUserPhotos();
            List<Friend> mutuals = HelperFactory.getHelper().getMyFollowerDao().getMutuals();
            // The list from getMutuals must accept add. The account must be a FollowAccount,
            // otherwise the cast throws. Appending it means the user's own photos are loaded too.
            mutuals.add(((FollowAccount) MobbApp.getAccount()).getMyAsFriend());
            // For example, 3 mutuals plus the account itself gives 4.
            allFriendsCount = mutuals.size();
            if (allFriendsCount == 0)
                onPartFinished();
            else
                for (Friend friend : mutuals)
                    loadUserPhotos(friend.getInstagramId());
        } catch (SQLException e) {
            dataService.sendErrorBroadcast(
                    "Database error during taking mutual friends:\n" + e.getMessage()
            );
        }
    }

    private void loadUserPhotos(long userId) {
        UserPhotosRequest.loadPhotos(0L, false, userId, new LoadingCallback() {
            @Override
            public void onSuccess(final Object result) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Only the first UserFeed of the result is used.
                        UserFeed userFeed = ((List<UserFeed>)result).get(0);
                        loadFollowersCount(userFeed);
                        return null;
                    }
                }.execute();
            }

            @Override
            public void onError(String errorText) {
                onPartFinished();
            }
        });
    }

    private void loadFollowersCount(final UserFeed userFeed) {
        // Builds the profile path by substitution, so user id 42 gives "v1/users/42".
        String url = "v1/users/<user-id>".replace("<user-id>", "" + userFeed.getUserId());
        Request.getInstResource(url, new HashMap<>(), new RequestCallback(){
            @Override
            public void onSuccess(Response response) {
                try {
                    // The counts come from data.counts.followed_by and data.counts.media. A
                    // missing key throws JSONException, which is logged, and the person is counted
                    // as finished without being saved.
                    final JSONObject data = response.getJsonResult().getJSONObject("data");
                    final JSONObject counts = data.getJSONObject("counts");
                    int followersCount = counts.getInt("followed_by");
                    userFeed.setFollowersCount(followersCount);
                    int photosCount = counts.getInt("media");
                    userFeed.setAllPhotosCount(photosCount);
                    // Called directly inside the request callback, not through a new AsyncTask.
                    onSuccessBackground(userFeed);
                } catch (JSONException e) {
                    MyLog.e(MutualPhotosTask.this, e.getMessage());
                    onPartFinished();
                }
            }

            @Override
            public void onError(MobbError error) {
                onPartFinished();
            }
        });
    }

    private void onSuccessBackground(UserFeed userFeed) {
        try {
            HelperFactory.getHelper().getUserPhotoDao().addUserFeed(userFeed);
            onPartFinished();
        } catch (SQLException e) {
            // A failed insert is broadcast but still counted, so the step can still complete.
            service.sendErrorBroadcast(
                    "Database error during inserting your friends:\n" + e.getMessage()
            );
            onPartFinished();
        }
    }

    private void onPartFinished() {
        finishedFriends++;
        // Each finish reports 1/allFriendsCount; with 4 people, every call sends 0.25. The else
        // branch avoids dividing by zero.
        if (allFriendsCount != 0)
            service.sendProgress(step, 1.f/allFriendsCount);
        else
            service.sendProgress(step, 1f);
        // Progress is reported under the step field, but this advances with the MUTUAL_PHOTOS
        // constant.
        if (finishedFriends >= allFriendsCount)
            service.performNext(Step.MUTUAL_PHOTOS);
    }

}
