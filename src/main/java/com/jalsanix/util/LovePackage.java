/*
 * Builds ranked lists of the people who interact with the account from locally stored likes,
 * comments, likes the user gave and followers, each read through HelperFactory's DAOs. The base
 * tallies (commentators, likers, favourites) are computed on first request and cached in fields.
 * The derived lists (active followers, secret admirers, perfect matches) reuse those cached lists
 * and copy counts onto the same SpeedFriend objects, so they share and change that state.
 * clearData drops every cache so the next call reloads from the database, while the purchased flag
 * is kept.
 */
package com.jalsanix.util;

import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Comment;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Like;
import com.jalsanix.dto.MyLike;
import com.jalsanix.dto.SpeedFriend;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LovePackage {

    /**
     * Purchase flag held only in memory; clearData leaves it unchanged.
     */
    private boolean purchased = false;

    /**
     * Lazy caches: null means not yet built. Each is filled on the first getter call and reset to
     * null by clearData.
     */
    private List<SpeedFriend> myFavourites;
    private LinkedList<SpeedFriend> likersList;
    private LinkedList<SpeedFriend> commentatorsList;

    private List<SpeedFriend> activeFollowers;
    private List<SpeedFriend> secretAdmires;
    private List<SpeedFriend> perfectMatches;

    /**
     * Length cap for the top lists returned to callers; shorter lists are returned whole.
     */
    public final static int TOP_LIKES_COMMENTS_LIMIT = 20;
    /**
     * How many top commentators and top likers go into the active-follower intersection.
     */
    public final static int ACTIVE_FOLLOWERS_LIMIT = 200;

    public boolean isPurchased()
    {
        return purchased;
    }

    public void setPurchased( boolean purchased )
    {
        this.purchased = purchased;
    }

    /**
     * Returns a view over the first min(size, 20) entries of the cached commentator list, not a
     * copy. With 30 commentators it holds the top 20; with 5 it holds all 5.
     */
    public List<SpeedFriend> getTopCommentators() throws SQLException {
        List<SpeedFriend> commentatorFull = getCommentators();
        return commentatorFull.subList( 0, commentatorFull.size() < TOP_LIKES_COMMENTS_LIMIT ? commentatorFull.size() : TOP_LIKES_COMMENTS_LIMIT );
    }

    /**
     * Groups every stored comment by Instagram id in a HashMap and adds one to that person's
     * comment count per comment. It then sorts the unique people by count, highest first. Example:
     * comments by A, B, A add two to A and one to B, so A sorts first.
     */
    protected List<SpeedFriend> getCommentators() throws SQLException {
        if ( commentatorsList == null ) {
            commentatorsList = new LinkedList<SpeedFriend>();
            Map<Long,SpeedFriend> commentators = new HashMap<Long, SpeedFriend>();
            SpeedFriend commentator;
            List<Comment> comments = HelperFactory.getHelper().getCommentDao().getComments();
            Iterator<Comment> i = comments.iterator();
            Comment comment;
            while ( i.hasNext() ) {
                comment = i.next();

                // The first comment from an id creates its SpeedFriend from that comment. Later
                // comments reuse the stored entry, and the put is what registers a newly created
                // one.
                commentator = commentators.get(comment.getInstagramId());
                if ( commentator == null ) {
                    commentator = new SpeedFriend( comment );
                }
                commentator.setCommentsCount( commentator.getCommentsCount() + 1 );
                commentators.put(commentator.getInstagramId(), commentator);
            }
            commentatorsList.addAll(commentators.values());
            // Collections.sort is stable, so people with equal counts keep the HashMap's iteration
            // order, which is unspecified.
            Collections.sort( commentatorsList, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    if ( lhs instanceof SpeedFriend && rhs instanceof SpeedFriend ) {
                        return rhs.getCommentsCount() - lhs.getCommentsCount();
                    }
                    return 0;
                }
            } );
        }

        return commentatorsList;
    }


    /**
     * Same first-20 view as getTopCommentators, over the cached liker list.
     */
    public List<SpeedFriend> getTopLikers() throws SQLException {
        List<SpeedFriend> likersFull = getLikers();
        return likersFull.subList( 0, likersFull.size() < TOP_LIKES_COMMENTS_LIMIT ? likersFull.size() : TOP_LIKES_COMMENTS_LIMIT );
    }

    /**
     * Mirror of getCommentators for received likes. It keeps one SpeedFriend per Instagram id,
     * raises its likes count once per like, and sorts by likes count, highest first.
     */
    protected List<SpeedFriend> getLikers() throws SQLException {
        if ( likersList == null ) {
            likersList = new LinkedList<SpeedFriend>();
            Map<Long,SpeedFriend> likers = new HashMap<Long, SpeedFriend>();
            SpeedFriend liker;
            List<Like> likes = HelperFactory.getHelper().getLikesDao().getLikes();
            Iterator<Like> i = likes.iterator();
            Like like;
            while ( i.hasNext() ) {
                like = i.next();

                liker = likers.get(like.getInstagramId());
                if ( liker == null ) {
                    liker = new SpeedFriend( like );
                }
                liker.setLikesCount( liker.getLikesCount() + 1 );
                likers.put(liker.getInstagramId(), liker);
            }
            likersList.addAll( likers.values() );
            Collections.sort( likersList, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    if ( lhs instanceof SpeedFriend && rhs instanceof SpeedFriend ) {
                        return rhs.getLikesCount() - lhs.getLikesCount();
                    }
                    return 0;
                }
            } );
        }

        return likersList;
    }

    /**
     * Intersects the top 200 commentators with the top 200 likers, computed once and cached. Both
     * base lists are built here first if they are not cached yet.
     */
    public List<SpeedFriend> getActiveFollowers() throws SQLException {
        if ( activeFollowers == null ) {
            activeFollowers = new LinkedList<SpeedFriend>();
            List<SpeedFriend> commentatorsFull = getCommentators();
            List<SpeedFriend> commentators = commentatorsFull.subList( 0, commentatorsFull.size() < ACTIVE_FOLLOWERS_LIMIT ? commentatorsFull.size() : ACTIVE_FOLLOWERS_LIMIT );


            List<SpeedFriend> likersFull = getLikers();
            List<SpeedFriend> likers = likersFull.subList( 0, likersFull.size() < ACTIVE_FOLLOWERS_LIMIT ? likersFull.size() : ACTIVE_FOLLOWERS_LIMIT );

            activeFollowers = merge( commentators, likers );
        }

        return activeFollowers;
    }

    /**
     * Keeps each liker whose Instagram id matches a commentator and copies the commentator's
     * comment count onto that liker object, which is the same object held in the cached liker
     * list. The nested scan costs up to 200 × 200 comparisons. The result is ordered by likes plus
     * comments, highest first: 5 likes + 3 comments (8) sorts ahead of 7 likes + 0 comments (7).
     */
    private List<SpeedFriend> merge( List<SpeedFriend> commentatorsList, List<SpeedFriend> likers ){
        LinkedList<SpeedFriend> merged = new LinkedList<SpeedFriend>();

        SpeedFriend commentator, liker;
        for( int i = 0; i < commentatorsList.size(); i ++ ){
            commentator = commentatorsList.get( i );

            for( int j = 0; j < likers.size(); j ++ ){
                liker = likers.get( j );
                if ( liker.getInstagramId() == commentator.getInstagramId() ){
                    liker.setCommentsCount( commentator.getCommentsCount() );
                    merged.add( liker );
                }
            }
        }

        Collections.sort(merged, new Comparator<SpeedFriend>() {
            @Override
            public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                return (rhs.getLikesCount() + rhs.getCommentsCount()) - (lhs.getLikesCount() + lhs.getCommentsCount());
            }
        });

        return merged;
    }

    /**
     * First-20 view over the cached favourites list.
     */
    public List<SpeedFriend> getMyBestFavourites() throws SQLException {
        List<SpeedFriend> myFavouritesFull = getMyFavourites();

        return myFavouritesFull.subList( 0, myFavouritesFull.size() < TOP_LIKES_COMMENTS_LIMIT ? myFavouritesFull.size() : TOP_LIKES_COMMENTS_LIMIT );
    }

    /**
     * Tallies the likes the user gave (MyLike records) per Instagram id into myLikesCount, then
     * sorts people by that count, highest first.
     */
    protected List<SpeedFriend> getMyFavourites() throws SQLException {
        if ( myFavourites == null ) {
            myFavourites = new LinkedList<SpeedFriend>();
            Map<Long,SpeedFriend> friends = new HashMap<Long, SpeedFriend>();
            SpeedFriend friend;
            List<MyLike> likes = HelperFactory.getHelper().getMyLikesDao().getLikes();
            Iterator<MyLike> i = likes.iterator();
            MyLike like;
            while ( i.hasNext() ) {
                like = i.next();

                friend = friends.get(like.getInstagramId());
                if ( friend == null ) {
                    friend = new SpeedFriend( like );
                }
                friend.setMyLikesCount(  friend.getMyLikesCount() + 1 );
                friends.put( friend.getInstagramId(), friend );
            }
            myFavourites.addAll( friends.values() );
            Collections.sort( myFavourites, new Comparator<SpeedFriend>() {
                @Override
                public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                    if ( lhs instanceof SpeedFriend && rhs instanceof SpeedFriend ) {
                        return rhs.getMyLikesCount() - lhs.getMyLikesCount();
                    }
                    return 0;
                }
            } );
        }

        return myFavourites;
    }

    /**
     * Union of likers and commentators, minus anyone whose Instagram id appears among the stored
     * followers, so it lists people who interact without following. The list is built and cached
     * once, but it is re-sorted on every call before the first-20 view is returned.
     */
    public List<SpeedFriend> getSecretAdmires() throws SQLException {
        if ( secretAdmires == null ) {
            secretAdmires = new LinkedList<SpeedFriend>();

            // Entries are the same SpeedFriend objects as in the cached liker and commentator
            // lists, so count updates below also show up there.
            secretAdmires.addAll( getLikers() );
            List<SpeedFriend> commentators = getCommentators();
            for ( SpeedFriend commentator : commentators ) {
                // contains relies on SpeedFriend.equals. On a match, every entry with the
                // commentator's id takes its comment count; otherwise the commentator is appended.
                if ( secretAdmires.contains( commentator ) ){
                    for ( SpeedFriend liker : secretAdmires ){
                        if ( liker.getInstagramId() == commentator.getInstagramId() ){
                            liker.setCommentsCount( commentator.getCommentsCount() );
                        }
                    }
                } else {
                    secretAdmires.add( commentator );
                }
            }

            // Removes each entry whose Instagram id equals a follower's id, scanning all followers
            // for every entry.
            List<Follower> followers = HelperFactory.getHelper().getMyFollowerDao().getFollowers();
            Iterator<SpeedFriend> iterator = secretAdmires.iterator();

            while( iterator.hasNext() ){
                SpeedFriend liker = iterator.next();
                for ( Follower follower : followers ) {
                    if ( liker.getInstagramId() == follower.getInstagramId() ){
                        iterator.remove();
                    }
                }
            }
        }

        // Orders by likes plus comments, highest first. This runs on each call, so the returned
        // view reflects the latest counts.
        Collections.sort( secretAdmires, new Comparator<SpeedFriend>() {
            @Override
            public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                return (rhs.getLikesCount() + rhs.getCommentsCount()) - (lhs.getLikesCount() + lhs.getCommentsCount());
            }
        } );


        return secretAdmires.subList( 0, secretAdmires.size() < TOP_LIKES_COMMENTS_LIMIT ? secretAdmires.size() : TOP_LIKES_COMMENTS_LIMIT );
    }

    /**
     * Keeps likers who also appear among the user's favourites and scores each from 0 to 100. Both
     * lists are sorted descending, so index 0 holds the largest count and each term is a share of
     * that maximum. Example: max received likes 10, max given likes 4; a person with 5 and 2
     * scores 50 × (0.5 + 0.5) = 50.
     */
    public List<SpeedFriend> getPerfectMatches() throws SQLException {
        if ( perfectMatches == null ) {
            perfectMatches = new LinkedList<SpeedFriend>();

            List<SpeedFriend> likers = getLikers();
            List<SpeedFriend> myFavourites = getMyFavourites();

            // With either list empty there is nothing to match and the result stays empty. This
            // check also keeps index 0 valid.
            if ( likers.size() > 0 && myFavourites.size() > 0 ) {

                int maxLikesCount = likers.get(0).getLikesCount();
                int maxMyLikesCount = myFavourites.get(0).getMyLikesCount();
                float match;

                for ( SpeedFriend liker : likers ){

                    for ( SpeedFriend favourite : myFavourites ){
                        if ( liker.getInstagramId() == favourite.getInstagramId() ){
                            // Copies the favourite's given-likes count onto the liker object from
                            // the cached liker list before the score is computed.
                            liker.setMyLikesCount( favourite.getMyLikesCount() );

                            match = 50f*((1f*liker.getLikesCount()/maxLikesCount) + (1f*liker.getMyLikesCount()/maxMyLikesCount));
                            liker.setMatch(match);

                            perfectMatches.add( liker );
                        }
                    }

                }
            }
        }

        // Score differences are multiplied by 1000 and rounded, so two scores closer than 0.0005
        // compare as equal. The sort and the first-20 view run on every call.
        Collections.sort( perfectMatches, new Comparator<SpeedFriend>() {
            @Override
            public int compare(SpeedFriend lhs, SpeedFriend rhs) {
                return  Math.round(1000*(rhs.getMatch() - lhs.getMatch()));
            }
        } );

        return perfectMatches.subList( 0, perfectMatches.size() < LovePackage.TOP_LIKES_COMMENTS_LIMIT ?
                perfectMatches.size() : LovePackage.TOP_LIKES_COMMENTS_LIMIT );
    }

    /**
     * Drops every cached list so the next getter rebuilds it from the database. Objects already
     * handed out keep their counts, and purchased is unchanged.
     */
    public void clearData() {
        commentatorsList = null;
        likersList = null;

        activeFollowers = null;
        myFavourites = null;

        secretAdmires = null;
        perfectMatches = null;
    }
}
