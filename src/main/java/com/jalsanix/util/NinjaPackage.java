/*
 * Derives ranked lists of accounts from the stored per-user photo feeds. getFriends turns each
 * feed into a SpeedFriend with posting speed, per-photo averages and a rating, and caches that
 * list. Each ranking getter copies it, filters or sorts the copy, trims it, and caches the result.
 * The strong potentials list is cached separately and can be dropped alone with clearStrong, while
 * clearData drops everything.
 */
package com.jalsanix.util;

import com.jalsanix.app.FollowApp;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Potential;
import com.jalsanix.dto.SpeedFriend;
import com.jalsanix.dto.UserFeed;
import com.sydaro.app.MobbApp;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NinjaPackage {
    private List<SpeedFriend> friends;

    private List<Potential> ninjaFriends;
    private List<SpeedFriend> commentMaster;
    private List<SpeedFriend> likeSenseis;
    private List<SpeedFriend> photoMonk;
    private List<SpeedFriend> photoMonsters;
    private List<SpeedFriend> ghostNinja;
    private List<SpeedFriend> rating;

    /**
     * Cap for the ranked lists; getRating and getNinjaFriends return their lists uncapped.
     */
    private static final int LISTS_LIMIT = 20;
    /**
     * One day in milliseconds, used to turn elapsed time into days.
     */
    private static final long DAY = 24*60*60*1000;

    private boolean purchased = false;

    public List<Potential> getNinjaFriends() throws SQLException {
        if ( ninjaFriends == null ) {
            ninjaFriends = HelperFactory.getHelper().getPotentialDao().getStrongPotentials();
        }
        return ninjaFriends;
    }

    /**
     * Keeps friends averaging at most 0.31 captions per photo and orders them by that average,
     * lowest first.
     */
    public List<SpeedFriend> getPhotoMonk() throws SQLException {
        if ( photoMonk == null ) {
            photoMonk = new LinkedList<SpeedFriend>();
            photoMonk.addAll(getFriends());

            Iterator<SpeedFriend> iterator = photoMonk.iterator();
            while( iterator.hasNext() ){
                SpeedFriend friend = iterator.next();
                if ( friend.getAverageCaptionCount() > 0.31 ){
                    iterator.remove();
                }
            }

            Collections.sort( photoMonk, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    // Differences are scaled by 1000 and rounded, so values closer than 0.0005
                    // compare equal. Every comparator in this class uses the same scheme.
                    return Math.round(1000*(lhs.getAverageCaptionCount() - rhs.getAverageCaptionCount()));
                }
            });
            // The cached field becomes a view over the local sorted list rather than a new list.
            photoMonk = photoMonk.subList(0, photoMonk.size() < LISTS_LIMIT ? photoMonk.size() : LISTS_LIMIT);
        }
        return photoMonk;
    }

    public List<SpeedFriend> getLikesSensei() throws SQLException {
        if ( likeSenseis == null ) {
            likeSenseis = new LinkedList<SpeedFriend>();
            likeSenseis.addAll(getFriends());
            Collections.sort( likeSenseis, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    return Math.round(1000*(rhs.getAverageLikeCount() - lhs.getAverageLikeCount()));
                }
            });
            likeSenseis = likeSenseis.subList(0, likeSenseis.size() < LISTS_LIMIT ? likeSenseis.size() : LISTS_LIMIT);
        }
        return likeSenseis;
    }

    public List<SpeedFriend> getCommentMaster() throws SQLException {
        if ( commentMaster == null ) {
            commentMaster = new LinkedList<SpeedFriend>();
            commentMaster.addAll(getFriends());
            Collections.sort( commentMaster, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    return Math.round(1000*(rhs.getAverageCommentCount() - lhs.getAverageCommentCount()));
                }
            });
            commentMaster = commentMaster.subList(0, commentMaster.size() < LISTS_LIMIT ? commentMaster.size() : LISTS_LIMIT);
        }
        return commentMaster;
    }

    /**
     * Keeps friends whose photosSpeed is at least one photo per day and ranks the fastest first.
     */
    public List<SpeedFriend> getPhotoMonsters() throws SQLException {
        if ( photoMonsters == null ) {
            photoMonsters = new LinkedList<SpeedFriend>();
            photoMonsters.addAll(getFriends());

            Iterator<SpeedFriend> iterator = photoMonsters.iterator();
            while( iterator.hasNext() ){
                SpeedFriend friend = iterator.next();
                if ( friend.getPhotosSpeed() < 1 ){
                    iterator.remove();
                }
            }

            Collections.sort( photoMonsters, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    return Math.round(1000*(rhs.getPhotosSpeed() - lhs.getPhotosSpeed()));
                }
            });
            photoMonsters = photoMonsters.subList(0, photoMonsters.size() < LISTS_LIMIT ? photoMonsters.size() : LISTS_LIMIT);
        }
        return photoMonsters;
    }

    /**
     * Reverse of the photo-speed ranking over all friends: slowest posters first, with no filter.
     */
    public List<SpeedFriend> getGhostNinja() throws SQLException {
        if ( ghostNinja == null ) {
            ghostNinja = new LinkedList<SpeedFriend>();
            ghostNinja.addAll(getFriends());
            Collections.sort( ghostNinja, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    return Math.round(1000*(lhs.getPhotosSpeed() - rhs.getPhotosSpeed()));
                }
            });
            ghostNinja = ghostNinja.subList(0, ghostNinja.size() < LISTS_LIMIT ? ghostNinja.size() : LISTS_LIMIT);
        }
        return ghostNinja;
    }

    /**
     * Builds one SpeedFriend per stored feed. For other users the follower record is looked up by
     * the feed's user id; for the signed-in account's own feed it is built from the account
     * itself. The list is built once and shared by every ranking, and each ranking copies it
     * before sorting.
     */
    private List<SpeedFriend> getFriends() throws SQLException {
        if ( friends == null ) {
            friends = new LinkedList<SpeedFriend>();
            List<UserFeed> feeds = HelperFactory.getHelper().getUserPhotoDao().getAllUserFeeds();
            for ( UserFeed feed : feeds ){
                Follower follower;

                if ( feed.getUserId() != MobbApp.getAccount().getInstagramUserId() ){
                    follower = HelperFactory.getHelper().getMyFollowerDao().getFollowerById(feed.getUserId());
                } else {
                    follower = new Follower( FollowApp.getAccount().getMyAsFriend() );
                }

                SpeedFriend friend = new SpeedFriend(follower);
                calcFriendCounters( feed, friend );
                friends.add( friend );
            }
        }
        return friends;
    }

    private static void calcFriendCounters(UserFeed feed, SpeedFriend friend) {
        // photosCount divided by the days elapsed since the last photo was created.
        // lastPhotoCreatedTime is in seconds, hence the factor of 1000. Example: 6 photos with the
        // last one 3 days ago gives 2.0.
        friend.setPhotosSpeed( (1f*feed.getPhotosCount()) / ( (System.currentTimeMillis() - 1000L*feed.getLastPhotoCreatedTime() )*1f/(DAY) ));

        // The per-photo averages use float division, so a feed with zero photos yields NaN or
        // Infinity instead of throwing.
        friend.setAverageCaptionCount( (1f*feed.getCaptionCount()*1)/feed.getPhotosCount() );
        friend.setAverageCommentCount( (1f*feed.getCommentsCount())/feed.getPhotosCount() );
        friend.setAverageLikeCount( (1f*feed.getLikesCount())/feed.getPhotosCount() );
        // Rating is computed last because calcRating reads the averages and speed set just above.
        friend.setRating(calcRating(feed, friend));
    }

    /**
     * Every friend ordered by rating, highest first, with no length cap.
     */
    public List<SpeedFriend> getRating() throws SQLException {
        if ( rating == null ) {
            rating = new LinkedList<SpeedFriend>();
            rating.addAll(getFriends());

            Collections.sort(rating, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    return (int)Math.round(1000*(rhs.getRating() - lhs.getRating()));
                }
            });
        }
        return rating;
    }

    /**
     * Rates the signed-in account from its own feed on each call, without caching. With no stored
     * feed it returns the rating a fresh SpeedFriend holds.
     */
    public double getMyRating() throws SQLException {
        UserFeed myFeed = HelperFactory.getHelper().getUserPhotoDao().getByUserId(MobbApp.getAccount().getInstagramUserId());
        SpeedFriend speedFriend = new SpeedFriend(new Follower( FollowApp.getAccount().getMyAsFriend() ));
        if ( myFeed != null ) {
            calcFriendCounters(myFeed, speedFriend);
        }
        return speedFriend.getRating();
    }


    /**
     * Sums an engagement term, a posting-speed term, a log-of-followers term and a bonus.
     * Engagement (likes plus 15 × comments per photo) is capped at three quarters of followers (at
     * least 1), divided by followers, and scaled by up to 10 photos × 14/3, so with 2 or more
     * followers it tops out at 35. The speed term is clamped to 0.5–1 and multiplied by 15.
     * Example: 1000 followers, 50 likes and 2 comments per photo, 10+ photos, speed 1 gives 3.73 +
     * 14 + 26.36 + 10 ≈ 54.1.
     */
    private static double calcRating(UserFeed feed, SpeedFriend friend) {
        double rating =
                Math.min( Math.max(1.0, 3.0 * feed.getFollowersCount()/4.0), friend.getAverageLikeCount() + 15*friend.getAverageCommentCount() )/Math.max(1.0, feed.getFollowersCount())*
                        Math.min( 10, feed.getAllPhotosCount() ) * 14.0/3.0 +
                        Math.min (1, Math.max(0.5, -7*friend.getPhotosSpeed()*(7*friend.getPhotosSpeed() - 9.0)/15)) * 15;

        // Adds 3.81597 × ln(followers, at least 1), plus 10 more for accounts under 10000
        // followers.
        rating = Math.log( Math.max( 1, feed.getFollowersCount() ) ) * 3.81597 + rating + (feed.getFollowersCount() < 10000 ? 10.0 : 0.0);

        return rating;
    }

    /**
     * Resets every cache so the lists are rebuilt from the database on next access; purchased is
     * kept.
     */
    public void clearData() {
        ninjaFriends = null;
        friends = null;
        photoMonk = null;
        likeSenseis = null;
        commentMaster = null;
        photoMonsters = null;
        ghostNinja = null;
        rating = null;
    }

    /**
     * Drops only the strong potentials, so they are reloaded without rebuilding the feed rankings.
     */
    public void clearStrong() {
        ninjaFriends = null;
    }

    public boolean isPurchased()
    {
        return purchased;
    }

    public void setPurchased( boolean purchased )
    {
        this.purchased = purchased;
    }
}
