/*
 * An ORMLite row with one user's feed summary, keyed by userId so UserFeedDao.addUserFeed replaces
 * the older row. The counts are plain stored integers; nothing here computes them.
 */
package com.jalsanix.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Totals over one page of a user's recent photos, plus the user's follower and photo counts.
 * One row per user.
 */
@DatabaseTable(tableName = "UserFeed")
public class UserFeed
{
	/**
	 * The primary key; a second row with the same userId overwrites the first through
	 * createOrUpdate.
	 */
	@DatabaseField(id = true)
	private long userId;

	@DatabaseField
	private int photosCount;

	/**
	 * Unset counts stay 0, which reads the same as a user with none.
	 */
	@DatabaseField
	private int captionCount;

	@DatabaseField
	private int commentsCount;

	@DatabaseField
	private int likesCount;

	@DatabaseField
	private int followersCount;

	/**
	 * Stored apart from photosCount; the two need not be equal.
	 */
	@DatabaseField
	private int allPhotosCount;

	/**
	 * In seconds.
	 */
	@DatabaseField
	private long lastPhotoCreatedTime;

	public long getUserId()
	{
		return userId;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public int getPhotosCount()
	{
		return photosCount;
	}

	public void setPhotosCount(int photosCount)
	{
		this.photosCount = photosCount;
	}

	public int getCaptionCount()
	{
		return captionCount;
	}

	public void setCaptionCount(int captionCount)
	{
		this.captionCount = captionCount;
	}

	public int getCommentsCount()
	{
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount)
	{
		this.commentsCount = commentsCount;
	}

	public int getLikesCount()
	{
		return likesCount;
	}

	public void setLikesCount(int likesCount)
	{
		this.likesCount = likesCount;
	}

	public int getFollowersCount()
	{
		return followersCount;
	}

	public void setFollowersCount(int followersCount)
	{
		this.followersCount = followersCount;
	}

	public int getAllPhotosCount()
	{
		return allPhotosCount;
	}

	public void setAllPhotosCount(int allPhotosCount)
	{
		this.allPhotosCount = allPhotosCount;
	}

	public long getLastPhotoCreatedTime()
	{
		return lastPhotoCreatedTime;
	}

	public void setLastPhotoCreatedTime(long lastPhotoCreatedTime)
	{
		this.lastPhotoCreatedTime = lastPhotoCreatedTime;
	}
}
