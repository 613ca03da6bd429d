package com.jalsanix.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.jalsanix.dto.MyLike;

import java.sql.SQLException;
import java.util.List;

/**
 * The likes I gave. They are kept between loads; each load adds the newer ones.
 */
public class MyLikesDao extends BaseDaoImpl<MyLike, Integer>
{
	public MyLikesDao(ConnectionSource connectionSource, Class<MyLike> dataClass)
			throws SQLException
	{
		super(connectionSource, dataClass);
	}

	public List<MyLike> getLikes() throws SQLException
	{
		return queryForAll();
	}

	public void addLikes(List<MyLike> likes) throws SQLException
	{
		// create inserts every row with a new generated id, so a like passed again is stored
		// again; callers pass only likes newer than getTimeLimit.
		create(likes);
	}

	/**
	 * The time (seconds) of the newest stored like, or 0 with none stored. Loading stops at it, so
	 * a like is not stored twice.
	 */
	public long getTimeLimit() throws SQLException
	{
		// Sorting by time descending and taking the first row gives the newest; an empty table
		// gives null, hence 0.
		MyLike newest = queryBuilder().orderBy("time", false).queryForFirst();
		return newest == null ? 0 : newest.getTime();
	}
}
