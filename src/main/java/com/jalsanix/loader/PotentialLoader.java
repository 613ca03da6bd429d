/*
 * Finds accounts the user might follow by looking at the friends of a few chosen friends. For each
 * friend, it loads the accounts that friend follows and turns them into Potential records. It
 * drops any that match the user's own friends or, when friends exist, the user. It then loads that
 * friend's followers to flag which potentials follow the friend back. The result goes to the
 * callback as a Pair of potentials and Relationship rows, once for each friend whose two requests
 * both succeed, so one call can produce several onSuccess and onError calls. getFirstFriends
 * chooses those friends from the database, followings first.
 */
package com.jalsanix.loader;

import android.util.Pair;

import com.jalsanix.app.FollowApp;
import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.Potential;
import com.jalsanix.dto.Relationship;
import com.jalsanix.request.FriendRequest;
import com.sydaro.util.LoadingCallback;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PotentialLoader {
    public static void loadPotentials(final List<Friend> allfriends, List<Friend> friends, final LoadingCallback loadingCallback) throws SQLException {
        // Requests are started for all friends at once with no waiting, and all of them share the
        // single loadingCallback.
        for (final Friend friend : friends) loadFollowings(allfriends, friend, loadingCallback);
    }

    private static void loadFollowings(final List<Friend> allfriends, final Friend friend, final LoadingCallback loadingCallback) {
        FriendRequest.loadFriends(true, null,
                new LinkedList<Friend>(),
                "",
                friend.getInstagramId(),
                FriendRequest.OTHER_FRIENDS_LOADING_SIZE, new LoadingCallback() {
            @Override
            public void onSuccess(Object result) {
                // Followings are fetched as whole lists capped by OTHER_FRIENDS_LOADING_SIZE, then
                // filtered before the followers request starts.
                List<Friend> followings = (List) result;
                List<Potential> potentials = friendList2potentialList(followings);
                filterFriendsAndMe(allfriends, potentials);
                loadFollowers(friend, potentials, loadingCallback);
            }

            @Override
            public void onError(String errorText) {
                loadingCallback.onError(errorText);
            }
        });
    }

    /**
     * allfriends is the full friend list, not just the friends being scanned, so a friend of a
     * friend who is already a friend is dropped.
     */
    private static void filterFriendsAndMe(List<Friend> friends, List<Potential> potentials) {
        Iterator<Potential> i = potentials.iterator();
        outerLoop:
        while (i.hasNext()) {
            Potential p = i.next();
            for (Friend f : friends) {
                // The own-id test sits inside the friends loop, so it is checked only when friends
                // is non-empty.
                if (p.getInstagramId() == f.getInstagramId() ||
                        p.getInstagramId() == FollowApp.getAccount().getInstagramUserId()) {
                    i.remove();
                    // Jumping to the next potential right after remove avoids a second remove on
                    // the same element, which would throw IllegalStateException.
                    continue outerLoop;
                }
            }
        }
    }

    /**
     * Name, full name, avatar link and id are copied; the mutual count keeps the Potential
     * default.
     */
    private static List<Potential> friendList2potentialList(List<Friend> followings) {
        List<Potential> potentials = new LinkedList<Potential>();
        for (Friend f : followings) {
            Potential p = new Potential();
            p.setName(f.getName());
            p.setFullname(f.getFullname());
            p.setAvatarLink(f.getAvatarLink());
            p.setInstagramId(f.getInstagramId());
            potentials.add(p);
        }
        return potentials;
    }

    private static void loadFollowers(final Friend friend, final List<Potential> potentials, final LoadingCallback loadingCallback) {
        FriendRequest.loadFriends(false,
                null,
                new LinkedList<Friend>(),
                "",
                friend.getInstagramId(),
                FriendRequest.OTHER_FRIENDS_LOADING_SIZE,
                new LoadingCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        List<Potential> followers = friendList2potentialList((List) result);
                        // The count is set to 1, not incremented, so it acts as a flag: if
                        // potential 7 appears among the friend's followers its count becomes 1,
                        // and r.setMutual below yields true.
                        for (Potential p : potentials) {
                            for (Friend friend : followers) {
                                if (p.getInstagramId() == friend.getInstagramId()) {
                                    p.setMutualCount(1);
                                }
                            }
                        }

                        List<Relationship> relationships = new LinkedList<Relationship>();
                        // One Relationship per remaining potential links the scanned friend's id
                        // to the potential's id.
                        for (Potential p : potentials) {
                            Relationship r = new Relationship();
                            r.setFriendId(friend.getInstagramId());
                            r.setPotentialId(p.getInstagramId());
                            r.setMutual(p.getMutualCount() > 0);
                            relationships.add(r);
                        }

                        Pair<List<Potential>, List<Relationship>> pairResult = new Pair<List<Potential>, List<Relationship>>(potentials, relationships);
                        loadingCallback.onSuccess(pairResult);
                    }

                    @Override
                    public void onError(String errorText) {
                        loadingCallback.onError(errorText);
                    }
                });
    }

    public static List<Friend> getFirstFriends(int limit) throws SQLException {
        List<Friend> friends = new LinkedList<Friend>();
        // Example with limit 10: 4 followings are kept; as 4 is below 10, followers equal to a
        // following are removed, the rest are appended, and the first 10 are returned.
        friends.addAll(HelperFactory.getHelper().getMyFollowingDao().getFollowings());
        if (friends.size() < limit) {
            List<Follower> followers = HelperFactory.getHelper().getMyFollowerDao().getFollowers();
            followers.removeAll(friends);
            friends.addAll(followers);
        }
        // The result is a subList view backed by the new list, cut to at most limit entries.
        return friends.subList(0, friends.size() <= limit ? friends.size() : limit);
    }
}
