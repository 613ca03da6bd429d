/*
 * Fetches the followings and followers lists through BasicInfoLoader and forwards each progress
 * report to the service under the BASIC_INFO step. When the load succeeds, the stored data is
 * rewritten on a background thread and the service is told to move on from BASIC_INFO. A load
 * error or a database error is broadcast, and the chain stops there because performNext is not
 * reached.
 */
package com.jalsanix.service.tasks;

import android.os.AsyncTask;

import com.jalsanix.database.HelperFactory;
import com.jalsanix.loader.BasicInfoLoader;
import com.jalsanix.service.DataService;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.LoadingCallback;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class BasicInfoTask {

    /**
     * Assigned at the start of each loadBasicInfo call and read later by the asynchronous
     * callbacks, so it must be set before the loader starts.
     */
    private DataService dataService;

    public void loadBasicInfo(DataService dataService) {
        this.dataService = dataService;
        SimpleListener progressCallback = new SimpleListener() {
            @Override
            public void perform(Object... params) {
                // params[0] must be a Float; any other type makes this cast throw.
                BasicInfoTask.this.dataService.sendProgress(DataService.Step.BASIC_INFO, (Float)params[0]);
            }
        };

        BasicInfoLoader.loadBasicInfo(progressCallback, new LoadingCallback() {
            @Override
            public void onSuccess(final Object result) {
                // The database writes run in AsyncTask.doInBackground, off the thread that
                // delivered the loader result.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        onSuccessBackground(result);
                        return null;
                    }
                }.execute();
            }

            @Override
            public void onError(String errorText) {
                BasicInfoTask.this.dataService.sendErrorBroadcast(
                        "Error during loading friends:\n" + errorText
                );
            }
        });
    }

    private void onSuccessBackground(Object result) {
        try {
            Map<String, Object> resultMap = (Map<String, Object>)result;
            // Followings are wiped before the new list is added, so only the latest list remains.
            // Followers instead go through updateFollowers together with the service.
            HelperFactory.getHelper().clearMyFollowings();
            HelperFactory.getHelper().getMyFollowingDao().addFriends((List)resultMap.get("followings"));
            HelperFactory.getHelper().getMyFollowerDao().updateFollowers(dataService, (List) resultMap.get("followers"));
            // Reached only when every write above succeeded.
            dataService.performNext(DataService.Step.BASIC_INFO);
        } catch (SQLException e) {
            dataService.sendErrorBroadcast(
                    "Database error during inserting friends:\n" + e.getMessage()
            );
        }
    }

}
