/*
 * Reads and writes per-user feed summaries. addUserFeed overwrites by user id, so a user has at
 * most one row and the latest summary replaces the earlier one; the readers return rows without
 * filtering.
 */
package com.jalsanix.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.jalsanix.dto.UserFeed;

import java.sql.SQLException;
import java.util.List;

/**
 * One feed summary per user, keyed by user id.
 */
public class UserFeedDao extends BaseDaoImpl<UserFeed, Long>
{
	public UserFeedDao(ConnectionSource connectionSource, Class<UserFeed> dataClass)
			throws SQLException
	{
		super(connectionSource, dataClass);
	}

	public List<UserFeed> getAllUserFeeds() throws SQLException
	{
		return queryForAll();
	}

	/**
	 * Null when no feed is stored for the user.
	 */
	public UserFeed getByUserId(long userId) throws SQLException
	{
		return queryForId(userId);
	}

	/**
	 * A feed stored before for the same user is replaced.
	 */
	public void addUserFeed(UserFeed userFeed) throws SQLException
	{
		createOrUpdate(userFeed);
	}
}
