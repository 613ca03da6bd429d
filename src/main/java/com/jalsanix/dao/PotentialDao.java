/*
 * Builds and ranks suggested accounts from my friends' followings. addPotentials is called once
 * per friend and adds one to followingCount for each account in that friend's list while summing
 * the mutual flags. The weak and strong queries split the table on mutualCount, and getInCommon
 * uses Relationship rows to list which of my followings and current followers link to a potential.
 */
package com.jalsanix.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.Potential;
import com.jalsanix.dto.Relationship;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Accounts my friends follow, keyed by instagramId. followingCount is how many of my friends
 * follow the account, mutualCount how many of them it follows back.
 */
public class PotentialDao extends BaseDaoImpl<Potential, Long>
{
	public PotentialDao(ConnectionSource connectionSource, Class<Potential> dataClass)
			throws SQLException
	{
		super(connectionSource, dataClass);
	}

	/**
	 * Takes the potentials of one friend, each with mutualCount 1 if it follows that friend back,
	 * and adds them to the counts of the stored ones.
	 */
	public void addPotentials(final List<Potential> potentials) throws SQLException
	{
		callBatchTasks(new Callable<Void>()
		{
			@Override
			public Void call() throws SQLException
			{
				for (Potential potential : potentials)
				{
					// Looked up one at a time inside the batch, so an id listed twice in one call
					// is found on its second turn and counted again.
					Potential stored = queryForId(potential.getInstagramId());
					if (stored == null)
					{
						// A new row starts at 1 whatever followingCount came in; its mutualCount
						// is stored as given.
						potential.setFollowingCount(1);
						create(potential);
					}
					else
					{
						// Example: a stored row with 3 and 1, plus an entry with mutualCount 1,
						// becomes 4 and 2.
						stored.setFollowingCount(stored.getFollowingCount() + 1);
						stored.setMutualCount(stored.getMutualCount() + potential.getMutualCount());
						update(stored);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Potentials with no mutual link, the most followed by my friends first.
	 */
	public List<Potential> getWeakPotentials() throws SQLException
	{
		return queryBuilder().orderBy("followingCount", false).where()
				.eq("mutualCount", new SelectArg(0)).query();
	}

	/**
	 * Potentials mutual with at least one of my friends, the most mutual links first.
	 */
	public List<Potential> getStrongPotentials() throws SQLException
	{
		// Ties in mutualCount are broken by followingCount, both descending.
		return queryBuilder().orderBy("mutualCount", false).orderBy("followingCount", false)
				.where().gt("mutualCount", new SelectArg(0)).query();
	}

	/**
	 * My friends linked to the potential, those I follow first; with mutualOnly, only the mutual
	 * links.
	 */
	public ArrayList<Friend> getInCommon(long instagramId, boolean mutualOnly)
			throws SQLException
	{
		Dao<Following, Long> followingDao = DaoManager.createDao(getConnectionSource(),
				Following.class);
		Dao<Follower, Long> followerDao = DaoManager.createDao(getConnectionSource(),
				Follower.class);

		// Followings come first; each current follower not already among them is appended, matched
		// by id through Friend.equals.
		ArrayList<Friend> friends = new ArrayList<Friend>(followingDao.queryBuilder().where()
				.in("instagramId", linkedFriendIds(instagramId, mutualOnly)).query());
		// Deleted followers are left out; linkedFriendIds is called again to build a separate
		// subquery for this query.
		for (Follower follower : followerDao.queryBuilder().where()
				.eq("deleted", new SelectArg(false)).and()
				.in("instagramId", linkedFriendIds(instagramId, mutualOnly)).query())
		{
			if (!friends.contains(follower))
			{
				friends.add(follower);
			}
		}
		return friends;
	}

	/**
	 * Returns an unexecuted query selecting friendId from the Relationship rows of the potential,
	 * for use as an IN subquery. where adds to that same builder, so the mutual filter becomes
	 * part of links.
	 */
	private QueryBuilder<Relationship, Integer> linkedFriendIds(long potentialId,
			boolean mutualOnly) throws SQLException
	{
		Dao<Relationship, Integer> relationshipDao = DaoManager.createDao(getConnectionSource(),
				Relationship.class);
		QueryBuilder<Relationship, Integer> links = relationshipDao.queryBuilder()
				.selectColumns("friendId");
		Where<Relationship, Integer> where = links.where().eq("potentialId",
				new SelectArg(potentialId));
		if (mutualOnly)
		{
			where.and().eq("mutual", new SelectArg(true));
		}
		return links;
	}
}
