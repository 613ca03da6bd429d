/*
 * Clears either the stored likes or the stored comments, depending on the step. It then requests
 * that kind of data for the photos from getMyBestPhotos, reports progress under the same step, and
 * writes the result on a background thread. For COMMENTS, this class advances the service itself.
 * For LIKES, it only runs the optional success callback, so the caller decides when to advance.
 * Failures while clearing, loading or inserting are broadcast.
 */
package com.jalsanix.service.tasks;

import android.os.AsyncTask;

import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Comment;
import com.jalsanix.dto.Like;
import com.jalsanix.dto.Photo;
import com.jalsanix.request.LikesCommentsRequest;
import com.jalsanix.service.DataService;
import com.jalsanix.service.DataService.Step;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.LoadingCallback;

import java.sql.SQLException;
import java.util.List;

public class CommentLikesTask {

    /**
     * Set on every call and read when the result arrives. A second call on the same instance
     * before the first returns would change which branch handles the first result.
     */
    private Step step;
    private DataService dataService;

    public void loadCommentsOrLikes(final DataService dataService, Step step, final SimpleListener successCallback) {
        this.dataService = dataService;
        this.step = step;
        try {
            // Any step other than LIKES is treated as comments.
            if (step == Step.LIKES)
                HelperFactory.getHelper().clearLikes();
            else
                HelperFactory.getHelper().clearComments();
            // The same photo list is used for both kinds; loadLikesOfPhotos receives the step and
            // serves comments as well.
            List<Photo> photos = HelperFactory.getHelper().getMyPhotosDao().getMyBestPhotos();
            SimpleListener progressListener = new SimpleListener() {
                @Override
                public void perform(Object... params) {
                    dataService.sendProgress(step, (Float)params[0]);
                }
            };
            // Nothing is requested if clearing or reading the photos throws, because the catch
            // below skips this call.
            LikesCommentsRequest.loadLikesOfPhotos(step, photos, progressListener, new LoadingCallback() {
                @Override
                public void onSuccess(final Object result) {
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            return onSuccessBackground(result);
                        }

                        // Runs on the main thread after the insert attempt returns. An insert that
                        // hit an SQLException has broadcast its error and calls nothing. A null
                        // callback is allowed.
                        @Override
                        protected void onPostExecute(Boolean inserted) {
                            if (successCallback != null && inserted)
                                successCallback.perform();
                        }
                    }.execute();
                }

                @Override
                public void onError(String errorText) {
                    // On a load error, nothing is inserted, neither performNext nor the success
                    // callback runs, and only the message is broadcast.
                    dataService.sendErrorBroadcast(
                            "Error during loading likes or comments:\n" + errorText
                    );
                }
            });
        } catch (SQLException e) {
            // This catch covers only the clearing and the photo query, which run synchronously
            // here. Errors in the asynchronous insert are handled in onSuccessBackground.
            dataService.sendErrorBroadcast(
                    "Database error while clearing likes or comments:\n" + e.getMessage()
            );
        }
    }

    /**
     * Returns true only when the insert finished without an SQLException. That result decides
     * whether onPostExecute runs the callback.
     */
    private boolean onSuccessBackground(Object result) {
        try {
            if (step == Step.LIKES) {
                // Unchecked cast: the request is expected to return a List of Like for the LIKES
                // step.
                List<Like> likes = (List<Like>) result;
                HelperFactory.getHelper().getLikesDao().addLikes(likes);
            } else {
                List<Comment> comments = (List<Comment>) result;
                HelperFactory.getHelper().getCommentDao().addComments(comments);
                // For comments, the next step starts here, on the background thread, before
                // onPostExecute runs the callback.
                dataService.performNext(Step.COMMENTS);
            }
            return true;
        } catch (SQLException e) {
            dataService.sendErrorBroadcast(
                    "Database error while inserting likes or comments:\n" + e.getMessage()
            );
        }
        // Reached only after a broadcast database error, so the callback is suppressed.
        return false;
    }

}
