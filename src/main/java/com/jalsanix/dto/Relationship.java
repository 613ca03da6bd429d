/*
 * Links a friend id to a potential id with a mutual flag in the relationship table. The id is
 * generated on insert, though allowGeneratedIdInsert lets an object that already carries a nonzero
 * id be inserted with it.
 */
package com.jalsanix.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "relationship")
public class Relationship 
{
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private int id;
	
	@DatabaseField
	private long friendId;
	
	@DatabaseField
	private long potentialId;
	
	@DatabaseField
	private boolean mutual;

	public long getFriendId()
	{
		return friendId;
	}

	public void setFriendId(long friendId)
	{
		this.friendId = friendId;
	}

	public long getPotentialId()
	{
		return potentialId;
	}

	public void setPotentialId(long potentialId)
	{
		this.potentialId = potentialId;
	}

	public boolean isMutual()
	{
		return mutual;
	}

	public void setMutual(boolean mutual)
	{
		this.mutual = mutual;
	}
}
