/*
 * Inserts friend-to-potential link rows with one create call. The table keeps every row added;
 * nothing here updates or removes them, and the rows are read through subqueries built in
 * PotentialDao.
 */
package com.jalsanix.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.jalsanix.dto.Relationship;

import java.sql.SQLException;
import java.util.List;

/**
 * Links between my friends and their potentials; PotentialDao.getInCommon reads them.
 */
public class RelationshipDao extends BaseDaoImpl<Relationship, Integer>
{
	public RelationshipDao(ConnectionSource connectionSource, Class<Relationship> dataClass)
			throws SQLException
	{
		super(connectionSource, dataClass);
	}

	public void addRelationships(List<Relationship> relationships) throws SQLException
	{
		create(relationships);
	}
}
