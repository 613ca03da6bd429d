package com.jalsanix.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.jalsanix.dto.Following;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The accounts I follow, keyed by instagramId.
 */
public class MyFollowingDao extends BaseDaoImpl<Following, Long>
{
	public MyFollowingDao(ConnectionSource connectionSource, Class<Following> dataClass)
			throws SQLException
	{
		super(connectionSource, dataClass);
	}

	public List<Following> getFollowings() throws SQLException
	{
		return queryForAll();
	}

	/**
	 * Null when I do not follow that account.
	 */
	public Following getFollowingById(long instagramId) throws SQLException
	{
		return queryForId(instagramId);
	}

	/**
	 * An account listed twice is stored once.
	 */
	public void addFriends(final List<Following> followings) throws SQLException
	{
		// The whole list goes in one batch; rows for accounts missing from the list are left as
		// they are, since nothing here deletes.
		callBatchTasks(new Callable<Void>()
		{
			@Override
			public Void call() throws SQLException
			{
				for (Following following : followings)
				{
					createOrUpdate(following);
				}
				return null;
			}
		});
	}

	public void addFriend(Following following) throws SQLException
	{
		createOrUpdate(following);
	}
}
