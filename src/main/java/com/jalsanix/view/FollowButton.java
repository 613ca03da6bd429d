/*
 * A compound view that wraps one button and toggles whether the signed-in account follows the user
 * set with setUser. A click posts a follow or unfollow action to that user's relationship
 * resource, shows "..." while the request runs, and then sets the button from the answer. On a
 * confirmed follow or any unfollow it also updates the local following table and clears the free
 * package's data. The view must sit in an Activity that is also an InstActivity. The user must be
 * set before the first click. The media URL and user name are only used by the follow-in-app
 * dialog.
 */
package com.jalsanix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jalsanix.R;
import com.jalsanix.app.FollowApp;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Friend;
import com.jalsanix.util.InstagramUtils;
import com.sydaro.activity.InstActivity;
import com.sydaro.app.MobbApp;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;

import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowButton extends FrameLayout {

    public static final String TAG = MobbApp.getAppName() + "/" + FollowButton.class.getName();

    private Button button;
    private Friend user;
    private String mediaUrl;
    private String userName;
    /**
     * Chooses what the next click sends: true sends an unfollow, false a follow. Only
     * setFollowState writes it, so the button's label and the next action always match.
     */
    private boolean isFollowing = false;

    /**
     * REQUESTED counts as following, so tapping "Requested" sends an unfollow. AWAITING is the
     * only state that disables the button.
     */
    public enum State {
        NONE,
        FOLLOWING,
        REQUESTED,
        AWAITING
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.follow_button, this, true);

        // The layout is already inflated and attached to this view, so the lookup in initControls
        // can find followBtn; calling it earlier would get a null button.
        initControls();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context) {
        this(context, null);
    }

    public void setUser(Friend user) {
        this.user = user;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Sets the label, clickability, background and next action together, so the four never
     * disagree.
     */
    public void setFollowState(State state) {
        switch (state) {
            case NONE:
                button.setText("Follow");
                button.setClickable(true);
                button.setEnabled(true);
                isFollowing = false;
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_btn_state));
                break;
            case FOLLOWING:
                button.setText("Unfollow");
                button.setClickable(true);
                button.setEnabled(true);
                isFollowing = true;
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_btn_state));
                break;
            case REQUESTED:
                button.setText("Requested");
                button.setClickable(true);
                button.setEnabled(true);
                isFollowing = true;
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_btn_state));
                break;
            case AWAITING:
                button.setText("...");
                button.setClickable(false);
                button.setEnabled(false);
                isFollowing = false;
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_btn_state));
                break;
        }
    }

    private void initControls() {
        button = (Button) findViewById(R.id.followBtn);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view showing Follow sends a follow; one showing Unfollow or Requested sends an
                // unfollow.
                changeStatus(!isFollowing);
            }
        });
    }

    /**
     * Does nothing when checkConnection fails, and the button keeps its current state. Otherwise
     * it posts the action with the account's access token and settles the button in the callback.
     */
    private void changeStatus(final boolean isFollow) {
        if (((InstActivity) getContext()).checkConnection()) {
            // Disabling the button first stops a second tap from sending another request before
            // this one answers.
            setFollowState(State.AWAITING);

            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("access_token", MobbApp.getAccount().getInstagramAccessToken());
            requestParams.put("action", isFollow ? "follow" : "unfollow");

            RequestCallback callback = new RequestCallback() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        if (isFollow) {
                            // A follow answer whose data.outgoing_status is "requested" means the
                            // request is pending. Any other status counts as an accepted follow.
                            if (response.getJsonResult().getJSONObject("data").getString("outgoing_status").equals("requested")) {
                                setFollowState(State.REQUESTED);
                            } else {
                                setFollowState(State.FOLLOWING);

                                // Only an accepted follow is stored locally; a pending request
                                // leaves the local following table unchanged.
                                Following following = new Following(user);
                                HelperFactory.getHelper().getMyFollowingDao().addFriend(following);
                                ((FollowApp) getContext().getApplicationContext()).getFreePackage().clearData();
                            }
                        } else {
                            // The state is set before the database call, so a failed delete still
                            // leaves the button showing Follow.
                            setFollowState(State.NONE);
                            ((FollowApp) getContext().getApplicationContext()).getFreePackage().clearData();
                            HelperFactory.getHelper().getMyFollowingDao().deleteById(user.getInstagramId());
                        }
                    } catch (JSONException e) {
                        // Only a follow reads the answer: without its fields the button goes back
                        // to the state it had before the click, as on a failure.
                        FollowApp.showToast(getResources().getString(R.string.could_not_follow));
                        setFollowState(State.NONE);
                        Log.e(TAG, e.getMessage());
                    } catch (SQLException e) {
                        // The final state is already set; only the local record failed.
                        Log.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onError(MobbError error) {
                    // A 400 error first shows Requested and may open the follow-in-app dialog. The
                    // branch below still sets the last state, so a failed follow ends at Follow
                    // and a failed unfollow at Unfollow.
                    if (error.getErrorCode() == 400) {
                        setFollowState(State.REQUESTED);
                        onFollowAPIError(error);
                    }

                    if (isFollow) {
                        FollowApp.showToast(getResources().getString(R.string.could_not_follow));
                        setFollowState(State.NONE);
                    } else {
                        MobbApp.showToast(getResources().getString(R.string.could_not_unfollow));
                        setFollowState(State.FOLLOWING);
                    }

                    Log.e(TAG, error.getMessage());
                }
            };

            // Needs user to be set; the relationship path is built from its Instagram id.
            String path = "v1/users/" + user.getInstagramId() + "/relationship";
            Request.postInstResource(path, requestParams, callback);
        }
    }

    private void onFollowAPIError(MobbError error) {
        try {
            // Only an error body whose meta.error_type is "APIError" opens the dialog. A body
            // without meta or error_type is just logged.
            JSONObject meta = error.getJson().getJSONObject("meta");

            if (meta.getString("error_type").equals("APIError")) {
                showFollowByInstagramAppDialog();
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void showFollowByInstagramAppDialog() {
        // Without a media URL there is nothing to open, so no dialog is shown and the state is
        // left as the caller set it.
        if (mediaUrl != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            // The literal phrase "this user" in the string resource is replaced with the bold user
            // name before the text is rendered as HTML.
            dialogBuilder.setMessage(Html.fromHtml(getContext().getString(R.string.follow_api_not_allowed).replace("this user", "<b>" + userName + "</b>")));
            dialogBuilder.setPositiveButton("Follow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    InstagramUtils.showInstagramProfile(getContext(), mediaUrl);
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // The dialog can't be dismissed by back or an outside tap; the user must choose Follow
            // or Cancel.
            dialogBuilder.setCancelable(false);
            dialogBuilder.create().show();

            setFollowState(State.NONE);
        }
    }
}
