/*
 * Stores and reads back the comments on my photos through ORMLite's generic DAO. Rows are only
 * added as a list and read all at once; nothing here updates or removes them.
 */
package com.jalsanix.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.jalsanix.dto.Comment;

import java.sql.SQLException;
import java.util.List;

/**
 * Comments on my best photos, one row per comment.
 */
public class CommentsOfMyPhotosDao extends BaseDaoImpl<Comment, Integer>
{
	public CommentsOfMyPhotosDao(ConnectionSource connectionSource, Class<Comment> dataClass)
			throws SQLException
	{
		super(connectionSource, dataClass);
	}

	public List<Comment> getComments() throws SQLException
	{
		return queryForAll();
	}

	public void addComments(List<Comment> rows) throws SQLException
	{
		create(rows);
	}
}
