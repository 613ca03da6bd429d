/*
 * Starts two asynchronous loads at once: the user's own likes since a stored time limit, and the
 * likes of the user's photos through CommentLikesTask. Each load calls onPartFinished when it
 * ends. The service is advanced past the given step only when resultCount reaches two. The
 * own-likes branch counts once on every outcome: insert done, insert failed, load error, or
 * time-limit query failed. The photo-likes branch counts only when its callback fires.
 */
package com.jalsanix.service.tasks;

import android.os.AsyncTask;

import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.MyLike;
import com.jalsanix.request.LikesCommentsRequest;
import com.jalsanix.service.DataService;
import com.jalsanix.service.DataService.Step;
import com.sydaro.connect.SimpleListener;
import com.sydaro.util.LoadingCallback;

import java.sql.SQLException;
import java.util.List;

public class LikesTask {

    private DataService dataService;
    private Step step;
    /**
     * Counts the finished halves and is never reset, so an instance serves a single perform call.
     */
    private int resultCount;

    public void perform(DataService dataService, Step step) {
        this.dataService = dataService;
        this.step = step;
        // Both loads are asynchronous, so either half may finish first.
        loadMyLikes();
        new CommentLikesTask().loadCommentsOrLikes(dataService, Step.LIKES, new SimpleListener() {
            @Override
            public void perform(Object... params) {
                onPartFinished();
            }
        });
    }

    public void loadMyLikes() {
        try {
            // The DAO's time limit is passed to the request together with the MY_LIKES step. An
            // SQLException here skips the request but still counts this half as finished.
            long timeLimit = HelperFactory.getHelper().getMyLikesDao().getTimeLimit();
            LikesCommentsRequest.loadMyLikes(Step.MY_LIKES, timeLimit, new LoadingCallback() {
                @Override
                public void onSuccess(final Object result) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                // Unchecked cast: the request is expected to deliver a List of
                                // MyLike.
                                List<MyLike> myLikes = (List<MyLike>) result;
                                HelperFactory.getHelper().getMyLikesDao().addLikes(myLikes);
                            } catch (SQLException e) {
                                LikesTask.this.dataService.sendErrorBroadcast(
                                        "Database error during saving your likes:\n" + e.getMessage());
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // onPostExecute runs on the main thread after the insert attempt, even
                            // when the insert failed. A successful load therefore always counts
                            // once.
                            LikesTask.this.onPartFinished();
                        }
                    }.execute();
                }

                @Override
                public void onError(String errorText) {
                    // A failed load still counts as finished, so the step can advance with only
                    // the photo likes stored.
                    LikesTask.this.onPartFinished();
                    LikesTask.this.dataService.sendErrorBroadcast(
                            "Error during loading your likes:\n" + errorText);
                }
            });
        } catch (SQLException e) {
            onPartFinished();
            dataService.sendErrorBroadcast(
                    "Database error while getting latest your like:\n" + e.getMessage());
        }
    }

    // The step is done once both my likes and the likes of my photos are finished
    private void onPartFinished() {
        resultCount++;
        // The check is for exactly two, so an extra call does not trigger performNext again.
        if (resultCount == 2)
            dataService.performNext(step);
    }

}
