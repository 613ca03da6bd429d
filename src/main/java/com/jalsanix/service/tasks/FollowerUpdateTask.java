/*
 * Reloads the account's followers through FriendRequest and passes them on a background thread to
 * the follower DAO's updateFollowers with the service. The service's isInProgress flag is cleared
 * on both the success path and the error path. Nothing is broadcast here, neither for a load error
 * nor for an SQLException from the update.
 */
package com.jalsanix.service.tasks;

import android.os.AsyncTask;

import com.jalsanix.database.HelperFactory;
import com.jalsanix.request.FriendRequest;
import com.jalsanix.service.DataService;
import com.sydaro.app.MobbApp;
import com.sydaro.util.LoadingCallback;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class FollowerUpdateTask {

    public void updateFollowers(final DataService dataService) {
        // The Instagram user id is read from the current MobbApp account when this call is made.
        FriendRequest.loadFriends(false, null, new LinkedList<>(), "", MobbApp.getAccount().getInstagramUserId(), FriendRequest.MY_FOLLOWERS_LOADING_SIZE,  new LoadingCallback() {
            @Override
            public void onSuccess(final Object result) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        onSuccessBackground(result, dataService);
                        return null;
                    }
                }.execute();
            }

            @Override
            public void onError(String errorText) {
                // A load error only clears the flag; the stored followers stay unchanged.
                dataService.isInProgress = false;
            }
        });
    }

    private void onSuccessBackground(Object result, DataService dataService) {
        try {
            // Cleared before the database write, so the flag is already false while
            // updateFollowers runs and stays false if it throws.
            dataService.isInProgress = false;
            HelperFactory.getHelper().getMyFollowerDao().updateFollowers(dataService, (List)result);
        } catch (SQLException e) {
        }
    }

}
