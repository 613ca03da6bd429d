/*
 * Starts four loads at once: followers, followings, the user's profile and the user's photos. All
 * four share one result map. Each success puts its result under its own key, and the callback that
 * finds the map at size 4 passes the whole map to loadingCallback.onSuccess. A failure forwards to
 * onError and adds no key, so the map never reaches four and onSuccess never fires. The other
 * loads keep running, so onError can be called more than once. The photos result is first written
 * to the database in an AsyncTask, and only a successful insert adds its key.
 */
package com.jalsanix.loader;

import android.os.AsyncTask;

import com.jalsanix.app.FollowApp;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.Photo;
import com.jalsanix.request.FriendRequest;
import com.jalsanix.request.MyInfoRequest;
import com.jalsanix.request.UserPhotosRequest;
import com.sydaro.app.MobbApp;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.LoadingCallback;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BasicInfoLoader {
    public static void loadBasicInfo(
            final SimpleListener progressCallback,
            final LoadingCallback loadingCallback) {
        // The completion check depends on the four distinct keys "followers", "followings",
        // "myInfo" and "myphotos", each put at most once per call.
        final Map<String, Object> results = new HashMap<String, Object>();
        // Only the followers load gets the progress listener; the other three report nothing until
        // they finish.
        loadFollowers(progressCallback, loadingCallback, results);
        loadFollowings(loadingCallback, results);
        loadMyProfileInfo(loadingCallback, results);
        loadMyPhotos(loadingCallback, results);
    }

    private static void loadMyProfileInfo(final LoadingCallback loadingCallback, final Map<String, Object> results) {
        MyInfoRequest.loadMyInfo(new LoadingCallback() {
            @Override
            public void onSuccess(Object result) {
                results.put("myInfo", result);
                // The size reaches 4 only for whichever of the four callbacks stores its key last,
                // so the overall success fires once.
                if (results.size() == 4) {
                    loadingCallback.onSuccess(results);
                }
            }

            @Override
            public void onError(String errorText) {
                loadingCallback.onError(errorText);
            }
        });
    }

    private static void loadFollowings(final LoadingCallback loadingCallback, final Map<String, Object> results) {
        // true selects followings, with no progress listener and a fresh list, for the user's own
        // id, capped by MY_FOLLOWINGS_LOADING_SIZE.
        FriendRequest.loadFriends(true,
                null,
                new LinkedList<Friend>(),
                "",
                MobbApp.getAccount().getInstagramUserId(),
                FriendRequest.MY_FOLLOWINGS_LOADING_SIZE, new LoadingCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        results.put("followings", result);
                        if (results.size() == 4) {
                            loadingCallback.onSuccess(results);
                        }
                    }

                    @Override
                    public void onError(String errorText) {
                        loadingCallback.onError(errorText);
                    }
                });
    }

    private static void loadFollowers(final SimpleListener progressCallback, final LoadingCallback loadingCallback, final Map<String, Object> results) {
        FriendRequest.loadFriends(false,
                progressCallback,
                new LinkedList<Friend>(),
                "",
                MobbApp.getAccount().getInstagramUserId(),
                FriendRequest.MY_FOLLOWERS_LOADING_SIZE,
                new LoadingCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        results.put("followers", result);
                        if (results.size() == 4) {
                            loadingCallback.onSuccess(results);
                        }
                    }

                    @Override
                    public void onError(String errorText) {
                        loadingCallback.onError(errorText);
                    }
                });
    }

    private static void loadMyPhotos(final LoadingCallback loadingCallback, final Map<String, Object> results) {
        try {
            // The photo request is bounded by the time limit read from the photos DAO; if that
            // read throws SQLException, no request is made and only onError is called.
            long timeLimit = HelperFactory.getHelper().getMyPhotosDao().getTimeLimit();
            UserPhotosRequest.loadPhotos(timeLimit, true, FollowApp.getAccount().getInstagramUserId(),new LoadingCallback() {
                @Override
                public void onSuccess(final Object result) {
                    // The database insert runs in an AsyncTask. The key is stored back on the main
                    // thread, where the other three callbacks store theirs.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            try {
                                List<Photo> photos = new LinkedList<Photo>();
                                // Each element of the raw result list is cast to Photo before the
                                // batch insert.
                                for (Object obj : (List) result) photos.add((Photo) obj);
                                HelperFactory.getHelper().getMyPhotosDao().addPhotos(photos);
                                return true;
                            } catch (SQLException e) {
                                // On an insert failure this reports onError from the background
                                // thread and returns false, so onPostExecute skips the key and
                                // overall success never fires.
                                loadingCallback.onError("Database error during inserting your friends:\n" + e.getMessage());
                            }
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean inserted) {
                            if (inserted) {
                                // The original result list is stored, not the copied photos list.
                                results.put("myphotos", result);
                                if (results.size() == 4) {
                                    loadingCallback.onSuccess(results);
                                }
                            }
                        }
                    }.execute();
                }

                @Override
                public void onError(String errorText) {
                    // Load errors are prefixed so the caller can tell photo failures from the
                    // others.
                    loadingCallback.onError("Error during loading your photos:\n" + errorText);
                }
            });
        } catch (SQLException e) {
            loadingCallback.onError("Database error during clearing your photos:\n" + e.getMessage());
        }
    }
}
