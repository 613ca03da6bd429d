/*
 * Stores and reads back the likes on my photos through ORMLite's generic DAO. Rows are only added
 * as a list and read all at once; nothing here updates or removes them.
 */
package com.jalsanix.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.jalsanix.dto.Like;

import java.sql.SQLException;
import java.util.List;

/**
 * Likes on my best photos, one row per like.
 */
public class LikesOfMyPhotosDao extends BaseDaoImpl<Like, Integer>
{
	public LikesOfMyPhotosDao(ConnectionSource connectionSource, Class<Like> dataClass)
			throws SQLException
	{
		super(connectionSource, dataClass);
	}

	public List<Like> getLikes() throws SQLException
	{
		return queryForAll();
	}

	public void addLikes(List<Like> rows) throws SQLException
	{
		create(rows);
	}
}
