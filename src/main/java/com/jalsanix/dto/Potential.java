/*
 * Persists a Friend in the Potential table with mutual and following counts as columns.
 */
package com.jalsanix.dto;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "Potential")
public class Potential extends Friend
{
	@DatabaseField
	private int mutualCount;
	@DatabaseField
	private int followingCount;
	
	/**
	 * Has no DatabaseField annotation, so it is not stored; after a database read or the Parcel
	 * constructor it stays null until setMutuals is called.
	 */
	private List<Friend> mutuals;
	
	public Potential()
	{
		
	}
	
	public Potential(Parcel in)
	{
		super(in);
	}

	public int getMutualCount()
	{
		return mutualCount;
	}

	public void setMutualCount(int mutualCount)
	{
		this.mutualCount = mutualCount;
	}

	public int getFollowingCount()
	{
		return followingCount;
	}

	public void setFollowingCount(int followingCount)
	{
		this.followingCount = followingCount;
	}

	public List<Friend> getMutuals()
	{
		return mutuals;
	}

	public void setMutuals(List<Friend> mutuals)
	{
		this.mutuals = mutuals;
	}
}
