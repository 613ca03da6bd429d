/*
 * Binds a list of Friend users to rows of user_item, and a set of Settings chosen per screen
 * decides which counts, icons and labels each row shows. setSettings appends to the shared
 * settings list. For each row, getView resets a recycled row, writes the names, and runs every
 * setting in the order they were added. When two settings write the same view, the later one wins.
 * When FOLLOW is among the settings, the follow icon is picked by whether the user is in the
 * followers and followings lists. Tapping a row opens ProfileActivity for that user. The avatar
 * loads asynchronously and is shown with rounded corners, with the URL in the ImageView's tag
 * deciding whether a reply still belongs to the row.
 */
package com.jalsanix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanix.R;
import com.jalsanix.activity.ProfileActivity;
import com.jalsanix.app.FollowApp;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.Potential;
import com.jalsanix.dto.SpeedFriend;
import com.jalsanix.util.ImageUtils;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserAdapter extends BaseAdapter{

    // UserListActivity adds settings on its loading thread while rows read them on the UI thread.
    private List<Settings> settings = new CopyOnWriteArrayList<Settings>();
    /**
     * This must be an Activity: getView and openUserProfile cast it to inflate rows and to set the
     * screen transition.
     */
    private Context context;
    /**
     * The constructor stores the caller's list itself, so getCount and getView read whatever that
     * list holds when they run.
     */
    public List<Friend> users = new ArrayList<Friend>();
    /**
     * followers and followings are only queried with contains in getFollowIcon, so matching
     * depends on how Friend and these types define equals.
     */
    private List<Follower> followers;
    private List<Following> followings;

    /**
     * Each constant fills its part of a GroupHolder for one user. Most act only on SpeedFriend
     * items; IN_COMMON and MUTUALS act only on Potential items; FOLLOW, SHOW_ONLY and POSITION act
     * on any item. Any other item leaves the views as clearHolder set them.
     */
    public enum Settings {
        LIKE_ME {
            @Override
            public void updateRow(GroupHolder holder, int position, final Friend item) {
                if (item instanceof SpeedFriend) {
                    holder.likeMeIcon.setVisibility(View.VISIBLE);
                    // Appending "" turns the count into a String. TextView.setText(int) would
                    // treat a bare int as a string resource id.
                    holder.likeMeText.setText(((SpeedFriend)item).getLikesCount() + "");
                    holder.likeMeText.setVisibility(View.VISIBLE);
                }
            }
        },
        I_LIKE {
            @Override
            public void updateRow(GroupHolder holder, int position, final Friend item) {
                if (item instanceof SpeedFriend) {
                    holder.iLikeIcon.setVisibility(View.VISIBLE);
                    holder.iLikeText.setText(((SpeedFriend) item).getMyLikesCount() + "");
                    holder.iLikeText.setVisibility(View.VISIBLE);
                }
            }
        },
        COMMENT {
            @Override
            public void updateRow(GroupHolder holder, int position, final Friend item) {
                if (item instanceof SpeedFriend) {
                    holder.commentsIcon.setVisibility(View.VISIBLE);
                    holder.commentsText.setText(((SpeedFriend) item).getCommentsCount() + "");
                    holder.commentsText.setVisibility(View.VISIBLE);
                }
            }
        },
        FOLLOW {
            @Override
            public void updateRow(GroupHolder holder, int position, final Friend item) {
                // FOLLOW only makes the icon visible; getView picks the drawable after all
                // settings have run.
                holder.followIcon.setVisibility(View.VISIBLE);
            }
        },
        SHOW_ONLY {
            @Override
            public void updateRow(GroupHolder holder, int position, final Friend item) {
                // perWeekText is shared with several other settings, so a setting added after
                // SHOW_ONLY that writes a label replaces "only".
                holder.perWeekText.setText(R.string.only);
                holder.perWeekText.setVisibility(View.VISIBLE);
            }
        },
        NO_LIKES {
            @Override
            public void updateRow(GroupHolder holder, int position, final Friend item) {
                // NO_LIKES fills the same views, with the same count, as LIKE_ME.
                if (item instanceof SpeedFriend) {
                    holder.likeMeIcon.setVisibility(View.VISIBLE);
                    holder.likeMeText.setText(((SpeedFriend)item).getLikesCount() + "");
                    holder.likeMeText.setVisibility(View.VISIBLE);
                }
            }
        },
        NO_COMMENTS {
            @Override
            public void updateRow(GroupHolder holder, int position, final Friend item) {
                if (item instanceof SpeedFriend) {
                    holder.commentsIcon.setVisibility(View.VISIBLE);
                    holder.commentsText.setText(((SpeedFriend)item).getCommentsCount() + "");
                    holder.commentsText.setVisibility(View.VISIBLE);
                }
            }
        },
        LIKES_PER_PHOTO {
            @Override
            public void updateRow(GroupHolder holder, int position, Friend item) {
                if (item instanceof SpeedFriend) {
                    holder.likeMeIcon.setVisibility(View.VISIBLE);
                    double averageLikeCount = ((SpeedFriend)item).getAverageLikeCount();
                    // Rounds to one decimal. Example: 3.46 gives round(34.6) = 35, and 35 / 10d =
                    // 3.5. The 10d divisor keeps the division in floating point.
                    double roundedValue = Math.round(averageLikeCount * 10) / 10d;
                    holder.likeMeText.setText(roundedValue + "");
                    holder.likeMeText.setVisibility(View.VISIBLE);

                    holder.perWeekText.setText(R.string.perPhoto);
                    holder.perWeekText.setVisibility(View.VISIBLE);
                }
            }
        },
        COMMENTS_PER_PHOTO {
            @Override
            public void updateRow(GroupHolder holder, int position, Friend item) {
                if (item instanceof SpeedFriend) {
                    holder.commentsIcon.setVisibility(View.VISIBLE);
                    double averageCommentCount = ((SpeedFriend)item).getAverageCommentCount();
                    double roundedValue = Math.round(averageCommentCount * 10) / 10d;
                    holder.commentsText.setText(roundedValue + "");
                    holder.commentsText.setVisibility(View.VISIBLE);

                    holder.perWeekText.setText(R.string.perPhoto);
                    holder.perWeekText.setVisibility(View.VISIBLE);
                }
            }
        },
        PHOTOS_PER_WEEK {
            @Override
            public void updateRow(GroupHolder holder, int position, Friend item) {
                if (item instanceof SpeedFriend) {
                    // PHOTOS_PER_WEEK swaps the comment icon for a photo icon. clearHolder sets
                    // the comment icon back when the row is recycled.
                    holder.commentsIcon.setImageResource(R.drawable.ic_photo);
                    holder.commentsIcon.setVisibility(View.VISIBLE);
                    // Example: a speed of 0.33 gives 0.33 * 7 = 2.31, then round(23.1) = 23, shown
                    // as 2.3.
                    float photosSpeed = ((SpeedFriend) item).getPhotosSpeed() * 7;
                    double roundedValue = Math.round(photosSpeed * 10d) / 10d;
                    holder.commentsText.setText(roundedValue + "");
                    holder.commentsText.setVisibility(View.VISIBLE);

                    holder.perWeekText.setText(R.string.perWeek);
                    holder.perWeekText.setVisibility(View.VISIBLE);
                }
            }
        },
        MATCH {
            @Override
            public void updateRow(GroupHolder holder, int position, Friend item) {
                if (item instanceof SpeedFriend) {
                    // MATCH shows only text with a percent sign; the comment icon stays hidden.
                    // Example: 87.25 shows as 87.3%.
                    double match = ((SpeedFriend) item).getMatch();
                    double roundedValue = Math.round(match * 10) / 10d;
                    holder.commentsText.setText(roundedValue + "%");
                    holder.commentsText.setVisibility(View.VISIBLE);

                    holder.perWeekText.setText(R.string.match);
                    holder.perWeekText.setVisibility(View.VISIBLE);
                }
            }
        },
        CAPTIONS {
            @Override
            public void updateRow(GroupHolder holder, int position, Friend item) {
                if (item instanceof SpeedFriend) {
                    holder.commentsIcon.setImageResource(R.drawable.ic_photo);
                    holder.commentsIcon.setVisibility(View.VISIBLE);
                    // The value is a float, so Math.round returns an int. A fraction of 0.456
                    // gives round(45.6) = 46 and shows as 46%.
                    int roundedValue = Math.round(((SpeedFriend) item).getAverageCaptionCount() * 100);
                    holder.commentsText.setText(roundedValue + "%");
                    holder.commentsText.setVisibility(View.VISIBLE);

                    holder.perWeekText.setText(R.string.captions);
                    holder.perWeekText.setVisibility(View.VISIBLE);
                }
            }
        },
        IN_COMMON {
            @Override
            public void updateRow(GroupHolder holder, int position, Friend item) {
                if(item instanceof Potential) {
                    // IN_COMMON shows getFollowingCount of the Potential, next to the in_common
                    // label.
                    holder.commentsText.setText(((Potential) item).getFollowingCount() + "");
                    holder.commentsText.setVisibility(View.VISIBLE);

                    holder.perWeekText.setText(R.string.in_common);
                    holder.perWeekText.setVisibility(View.VISIBLE);
                }
            }
        },
        MUTUALS {
            @Override
            public void updateRow(GroupHolder holder, int position, Friend item) {
                if(item instanceof Potential) {
                    holder.commentsText.setText(((Potential) item).getMutualCount() + "");
                    holder.commentsText.setVisibility(View.VISIBLE);

                    holder.perWeekText.setText(R.string.mutuals);
                    holder.perWeekText.setVisibility(View.VISIBLE);
                }
            }
        },
        RATING {
            @Override
            public void updateRow(GroupHolder holder, int position, Friend item) {
                if(item instanceof SpeedFriend) {
                    double rating = ((SpeedFriend) item).getRating();
                    double roundedValue = Math.round(rating * 10) / 10d;
                    holder.commentsText.setText(roundedValue + "");
                    holder.commentsText.setVisibility(View.VISIBLE);

                    // This label is a literal String, not a string resource as the other settings
                    // use.
                    holder.perWeekText.setText("RATING");
                    holder.perWeekText.setVisibility(View.VISIBLE);
                }
            }
        },
        POSITION {
            @Override
            public void updateRow(GroupHolder holder, int position, Friend item) {
                // Shows the position counted from 1, so list index 0 shows "1". clearHolder
                // doesn't reset this field, so it keeps its old text in rows where POSITION isn't
                // set.
                holder.position.setText((position + 1) + "");
            }
        };

        /**
         * Each constant writes directly into the holder's views. position is the adapter index of
         * the row.
         */
        public abstract void updateRow(GroupHolder holder, int position, Friend item);
    }

    public UserAdapter(Context context, List<Friend> users, List<Follower> followers,
                       List<Following> followings) {
        this.context = context;
        this.users = users;
        this.followers = followers;
        this.followings = followings;
    }

    /**
     * Adds to the existing settings instead of replacing them. Calling this twice with the same
     * setting makes it run twice per row.
     */
    public void setSettings(Settings... settings) {
        for (int i = 0; i < settings.length; i++) {
            this.settings.add(settings[i]);
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GroupHolder holder;
        // Rows are recycled: a fresh row is inflated and given a holder, while a reused one is
        // reset first so no earlier user's data stays in it.
        if (view == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            view = inflater.inflate(R.layout.user_item, null);
            holder = new GroupHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
            clearHolder(holder);
        }

        // Rows alternate backgrounds; even indexes, starting with row 0, get the inverse style.
        if (i % 2 == 0) {
            view.setBackgroundResource(R.drawable.user_item_inverse_background_state);
        } else {
            view.setBackgroundResource(R.drawable.user_item_background_state);
        }

        final Friend item = users.get(i);

        holder.userName.setText(item.getName());
        holder.fullName.setText(item.getFullname());

        // Settings run in the order they were added, and later ones overwrite views that earlier
        // ones also set.
        for (Settings setting : settings) {
            setting.updateRow(holder, i, item);
        }

        // The follow drawable is set after the loop; the FOLLOW setting has only made the icon
        // visible.
        if (settings.contains(Settings.FOLLOW)){
            ((ImageView) holder.followIcon).setImageResource(getFollowIcon(item));
        }

        // A new listener is set on every bind, so a recycled row opens the user it shows now and
        // not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(item);
            }
        });

        loadAvatar(holder.avatar, item.getAvatarLink());

        return view;
    }

    private void openUserProfile(Friend friend) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("profile", friend);
        // Potential users also carry the in-common data read from the DAO. If that read throws
        // SQLException, the extra is left out and the profile still opens.
        if(friend instanceof Potential){
            try {
                intent.putExtra("commons", HelperFactory.getHelper().getPotentialDao().getInCommon(
                        friend.getInstagramId(), false));
            } catch (SQLException e) {
            }
        }
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_to_left);
    }

    /**
     * A recycled row goes back to the layout's state, so no count, icon or label of the user it
     * showed before stays.
     */
    private void clearHolder(GroupHolder holder){
        holder.likesAndComments.setVisibility(View.VISIBLE);
        // PHOTOS_PER_WEEK and CAPTIONS swap in a photo icon, so the comment icon is set back here.
        holder.commentsIcon.setImageResource(R.drawable.ic_comment);
        for (View view : new View[]{holder.commentsIcon, holder.commentsText, holder.likeMeIcon,
                holder.likeMeText, holder.perWeekText, holder.iLikeIcon, holder.iLikeText, holder.followIcon}) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns one of four drawables: ic_follow_m if the user is in both lists, ic_follow_i if only
     * in followers, ic_follow_o if only in followings, and ic_follow_n if in neither.
     */
    private int getFollowIcon(Friend item){

        if (followers.contains(item) && followings.contains(item)){
            return R.drawable.ic_follow_m;
        } else if (followers.contains(item)){
            return R.drawable.ic_follow_i;
        } else if (followings.contains(item)){
            return R.drawable.ic_follow_o;
        } else {
            return R.drawable.ic_follow_n;
        }
    }

    private void loadAvatar(final ImageView avatar, final String link) {
        // The link is stored as the tag so a reply that arrives after the row was rebound to
        // another user is ignored.
        avatar.setTag(link);
        Request.getBinaryResource(link, new RequestCallback() {
            @Override
            public void onSuccess(Response response) {
                if(response.getTag().equals(avatar.getTag()) && !response.isResultAThumb()) {
                    // The bitmap is set only if the reply matches the row's current link and isn't
                    // a thumb result. It is then shown with a corner value of 200 passed to
                    // ImageUtils.
                    avatar.setImageBitmap(ImageUtils.getRoundedCornerBitmap(response.getBitmap(), 200));
                }
            }

            @Override
            public void onError(MobbError error) {
                Log.e(FollowApp.getAppName() + "/" + UserAdapter.class.getName(), error.getMessage());
            }
        });
    }

    /**
     * Caches one row's views. Views whose visibility is all that changes are held as plain View;
     * commentsIcon is an ImageView because some settings change its image.
     */
    static class GroupHolder {
        TextView userName;
        TextView fullName;
        ImageView avatar;
        ImageView commentsIcon;
        View likeMeIcon;
        View iLikeIcon;
        View followIcon;
        TextView commentsText;
        TextView likeMeText;
        TextView iLikeText;
        TextView perWeekText;
        View likesAndComments;
        TextView position;

        public GroupHolder(View convertView) {
            userName = (TextView) convertView.findViewById(R.id.userName);
            fullName = (TextView) convertView.findViewById(R.id.fullName);
            avatar = (ImageView) convertView.findViewById(R.id.userAvatar);
            commentsIcon = (ImageView) convertView.findViewById(R.id.commentIcon);
            likeMeIcon = convertView.findViewById(R.id.likeMeIcon);
            iLikeIcon = convertView.findViewById(R.id.iLikeIcon);
            followIcon = convertView.findViewById(R.id.followIcon);
            commentsText = (TextView) convertView.findViewById(R.id.commentText);
            likeMeText = (TextView) convertView.findViewById(R.id.likeMeText);
            iLikeText = (TextView) convertView.findViewById(R.id.iLikeText);
            perWeekText = (TextView) convertView.findViewById(R.id.perWeekText);
            likesAndComments = convertView.findViewById(R.id.likesAndComments);
            position = (TextView) convertView.findViewById(R.id.position);
        }
    }

}
