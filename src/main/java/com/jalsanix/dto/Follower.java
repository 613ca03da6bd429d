/*
 * Persists a Friend in the Followers table with two extra columns, a deleted flag and an updated
 * time. The Friend-copy constructor takes only avatar link, name, full name and id, leaving
 * deleted false and updatedTime 0.
 */
package com.jalsanix.dto;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Followers")
public class Follower extends Friend
{	
	@DatabaseField
	private boolean deleted;
	
	@DatabaseField
	private long updatedTime;

	public Follower()
	{
	}

	public Follower(Parcel in)
	{
		super(in);
	}

	public Follower(Friend user)
	{
		this.avatarLink = user.getAvatarLink();
		this.name = user.getName();
		this.fullname = user.getFullname();
		this.instagramId = user.getInstagramId();
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public long getUpdatedTime()
	{
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime)
	{
		this.updatedTime = updatedTime;
	}
}
