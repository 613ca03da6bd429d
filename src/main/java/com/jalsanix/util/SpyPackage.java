/*
 * Builds six lists of people from the follower database and the app's LovePackage; each is
 * computed on its first request and cached in a field until clearData drops every cache. Four
 * lists are set differences among followers, mutuals, favourites, likers and commentators, and two
 * are likers or commentators sorted by fewest likes or comments given. Each getter returns a
 * leading view of its cached list, capped at SMALL_LIMIT or BIG_LIMIT. The purchased flag is only
 * stored and read here.
 */
package com.jalsanix.util;

import com.jalsanix.app.FollowApp;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.SpeedFriend;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SpyPackage {
    /**
     * Caps on the returned views: 100 for the two sorted lists, 200 for the other four.
     */
    public static final int SMALL_LIMIT = 100;
    public static final int BIG_LIMIT = 200;
    private List<SpeedFriend> secretSpies;
    private List<SpeedFriend> heartlessCommentators;
    private List<SpeedFriend> speechlessLikers;
    private List<SpeedFriend> leastLikesGiven;
    private List<SpeedFriend> leastCommentsGiven;
    private List<SpeedFriend> lostAndForgotten;
    private boolean purchased = false;

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * Followers the user neither liked nor commented on. Removal goes through equals, so a
     * follower drops out only when it compares equal to one of those SpeedFriend entries; e.g. 350
     * followers with 30 matches leave 320, of which the first 200 are returned.
     */
    public List<SpeedFriend> getSecretSpies(FollowApp followApp) throws SQLException {
        if (secretSpies == null) {
            List<Follower> myFollowers = HelperFactory.getHelper().getMyFollowerDao().getFollowers();
            List<SpeedFriend> whoILike = followApp.getLovePackage().getLikers();
            List<SpeedFriend> whoICommented = followApp.getLovePackage().getCommentators();
            //remove all followers that I like or commented
            myFollowers.removeAll(whoILike);
            myFollowers.removeAll(whoICommented);

            // The cache is assigned only after both queries return, so an SQLException from the
            // database leaves it null and the next call tries again.
            secretSpies = new LinkedList<SpeedFriend>();
            for (Follower follower : myFollowers) {
                secretSpies.add(new SpeedFriend(follower));
            }
        }
        // subList returns a view backed by the cache, so changes made through the returned list
        // change the cached list too.
        return secretSpies.subList(0, secretSpies.size() < BIG_LIMIT ? secretSpies.size() : BIG_LIMIT);
    }

    /**
     * Commentators who are not also likers; removeAll runs on a new list, so the LovePackage list
     * itself is left unchanged.
     */
    public List<SpeedFriend> getHeartlessCommentators(FollowApp followApp) throws SQLException {
        if (heartlessCommentators == null) {
            heartlessCommentators = new LinkedList<SpeedFriend>();
            heartlessCommentators.addAll(followApp.getLovePackage().getCommentators());
            heartlessCommentators.removeAll(followApp.getLovePackage().getLikers());
        }
        return heartlessCommentators.subList(0, heartlessCommentators.size() < BIG_LIMIT ? heartlessCommentators.size() : BIG_LIMIT);
    }

    /**
     * Mirror of the previous getter: likers minus commentators.
     */
    public List<SpeedFriend> getSpeechlessLikers(FollowApp followApp) throws SQLException {
        if (speechlessLikers == null) {
            speechlessLikers = new LinkedList<SpeedFriend>();
            speechlessLikers.addAll(followApp.getLovePackage().getLikers());
            speechlessLikers.removeAll(followApp.getLovePackage().getCommentators());
        }
        return speechlessLikers.subList(0, speechlessLikers.size() < BIG_LIMIT ? speechlessLikers.size() : BIG_LIMIT);
    }

    public List<SpeedFriend> getLeastLikesGiven(FollowApp followApp) throws SQLException {
        if (leastLikesGiven == null) {
            leastLikesGiven = new LinkedList<SpeedFriend>(followApp.getLovePackage().getLikers());
            // Ascending by likes count, so those who gave the fewest likes come first; e.g. counts
            // 5, 1, 3 sort to 1, 3, 5. Collections.sort is stable, so equal counts keep their
            // LovePackage order.
            Collections.sort(leastLikesGiven, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    if (lhs instanceof SpeedFriend && rhs instanceof SpeedFriend) {
                        return lhs.getLikesCount() - rhs.getLikesCount();
                    }

                    //should never happen
                    return 0;
                }
            });
        }
        return leastLikesGiven.subList(0, leastLikesGiven.size() < SMALL_LIMIT ? leastLikesGiven.size() : SMALL_LIMIT);
    }

    public List<SpeedFriend> getLeastCommentsGiven(FollowApp followApp) throws SQLException {
        if (leastCommentsGiven == null) {
            leastCommentsGiven = new LinkedList<SpeedFriend>(followApp.getLovePackage().getCommentators());
            // Same ordering as above, keyed on comments count.
            Collections.sort(leastCommentsGiven, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    if (lhs instanceof SpeedFriend && rhs instanceof SpeedFriend) {
                        return lhs.getCommentsCount() - rhs.getCommentsCount();
                    }

                    //should never happen
                    return 0;
                }
            });
        }
        return leastCommentsGiven.subList(0, leastCommentsGiven.size() < SMALL_LIMIT ? leastCommentsGiven.size() : SMALL_LIMIT);
    }

    /**
     * Mutuals minus anyone equal to an entry in the favourites list, then wrapped as SpeedFriend
     * so all six lists share one type.
     */
    public List<SpeedFriend> getLostAndForgotten(FollowApp followApp) throws SQLException {
        if (lostAndForgotten == null) {
            List<Friend> myMutuals = HelperFactory.getHelper().getMyFollowerDao().getMutuals();
            List<SpeedFriend> myFavourites = followApp.getLovePackage().getMyFavourites();
            //remove all mutuals that are among my favourites
            myMutuals.removeAll(myFavourites);

            lostAndForgotten = new LinkedList<SpeedFriend>();
            for (Friend friend : myMutuals) {
                lostAndForgotten.add(new SpeedFriend(friend));
            }
        }
        return lostAndForgotten.subList(0, lostAndForgotten.size() < BIG_LIMIT ? lostAndForgotten.size() : BIG_LIMIT);
    }

    /**
     * Call when the underlying data changes; each getter rebuilds its list from scratch on its
     * next call.
     */
    public void clearData() {
        secretSpies = null;
        heartlessCommentators = null;
        speechlessLikers = null;
        leastLikesGiven = null;
        leastCommentsGiven = null;
        lostAndForgotten = null;
    }
}
