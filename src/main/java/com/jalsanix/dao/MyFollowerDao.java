/*
 * Keeps the follower table in step with the latest list loaded from the server and answers the
 * follower screens' queries. updateFollowers compares the new list with every stored row, writes
 * the changes in one batch and posts a notification with the number lost or gained. The query
 * methods filter on deleted and updatedTime, so current, gained, lost and mutual followers all
 * come from the same table. getMutuals joins with the Following table through a subquery on
 * instagramId.
 */
package com.jalsanix.dao;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Friend;
import com.jalsanix.util.NotificationUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * My followers, keyed by instagramId. A follower who leaves stays stored with deleted set, and
 * updatedTime holds when a follower appeared or left. Followers from the first load (an empty
 * table) keep updatedTime 0: they are the baseline, not gained.
 */
public class MyFollowerDao extends BaseDaoImpl<Follower, Long>
{
	public MyFollowerDao(ConnectionSource connectionSource, Class<Follower> dataClass)
			throws SQLException
	{
		super(connectionSource, dataClass);
	}

	/**
	 * The current followers, in a mutable list.
	 */
	public List<Follower> getFollowers() throws SQLException
	{
		// SelectArg passes the value as a bound argument instead of writing it into the SQL text.
		return queryBuilder().where().eq("deleted", new SelectArg(false)).query();
	}

	/**
	 * Current followers who appeared after the first load, newest first.
	 */
	public List<Follower> getFollowersGained() throws SQLException
	{
		// A follower who left and came back also appears here, with the time of their return.
		return queryBuilder().orderBy("updatedTime", false).where()
				.eq("deleted", new SelectArg(false)).and()
				.gt("updatedTime", new SelectArg(0L)).query();
	}

	/**
	 * Followers who left, the latest first.
	 */
	public List<Follower> getFollowersLost() throws SQLException
	{
		return queryBuilder().orderBy("updatedTime", false).where()
				.eq("deleted", new SelectArg(true)).query();
	}

	/**
	 * Also finds a follower who has left; null for an id never stored.
	 */
	public Follower getFollowerById(long instagramId) throws SQLException
	{
		return queryForId(instagramId);
	}

	/**
	 * Current followers I also follow.
	 */
	public List<Friend> getMutuals() throws SQLException
	{
		// The Following DAO's instagramId column feeds an IN subquery, so the match is made in the
		// database.
		Dao<Following, Long> followingDao = DaoManager.createDao(getConnectionSource(),
				Following.class);
		// Copied into a List<Friend> because the query returns List<Follower> and Java generics do
		// not convert between them.
		return new ArrayList<Friend>(queryBuilder().where().eq("deleted", new SelectArg(false))
				.and().in("instagramId",
						followingDao.queryBuilder().selectColumns("instagramId"))
				.query());
	}

	/**
	 * Stores the freshly loaded followers: a new or returning one is marked appeared now, a stored
	 * one missing from the list is marked deleted now. A change posts one notification, for the
	 * lost followers if any left, else for the gained ones.
	 */
	public void updateFollowers(Context context, final List<Follower> followers)
			throws SQLException
	{
		// One timestamp for the whole pass, so everyone gained or lost in it gets the same
		// updatedTime.
		final long now = System.currentTimeMillis();
		// The snapshot includes deleted rows, so a returning follower is found here and counted as
		// gained again.
		final Map<Long, Follower> stored = new HashMap<Long, Follower>();
		for (Follower follower : queryForAll())
		{
			stored.put(follower.getInstagramId(), follower);
		}
		// Decided before any write: with an empty table nobody is counted as gained, no stored row
		// can be lost, and no notification is posted.
		final boolean firstLoad = stored.isEmpty();

		// callBatchTasks runs all the writes as one batch; the counts come back as {gained, lost}.
		int[] changes = callBatchTasks(new Callable<int[]>()
		{
			@Override
			public int[] call() throws SQLException
			{
				int gained = 0;
				int lost = 0;
				Set<Long> present = new HashSet<Long>();
				for (Follower follower : followers)
				{
					// An id listed twice is written once and counted once.
					if (!present.add(follower.getInstagramId()))
					{
						continue;
					}
					Follower old = stored.get(follower.getInstagramId());
					// A follower still present keeps their earlier updatedTime; one never stored,
					// or stored as deleted, gets now and counts as gained.
					if (old != null && !old.isDeleted())
					{
						follower.setUpdatedTime(old.getUpdatedTime());
					}
					else if (!firstLoad)
					{
						follower.setUpdatedTime(now);
						gained++;
					}
					follower.setDeleted(false);
					createOrUpdate(follower);
				}
				// Goes over the snapshot taken before the batch, so only stored current followers
				// whose id was not in the new list are marked deleted.
				for (Follower old : stored.values())
				{
					if (!old.isDeleted() && !present.contains(old.getInstagramId()))
					{
						old.setDeleted(true);
						old.setUpdatedTime(now);
						update(old);
						lost++;
					}
				}
				return new int[] { gained, lost };
			}
		});

		// Lost takes precedence: with 2 lost and 5 gained, only the notification for 2 lost is
		// posted.
		if (changes[1] > 0)
		{
			NotificationUtil.showFollowersNotification(context, true, changes[1]);
		}
		else if (changes[0] > 0)
		{
			NotificationUtil.showFollowersNotification(context, false, changes[0]);
		}
	}
}
