/*
 * Common persisted fields of a like or comment row for ORMLite; the subclasses give the table.
 * instagramId and mediaId are plain columns, not keys, so the same pair can appear in many rows.
 */
package com.jalsanix.dto;

import com.j256.ormlite.field.DatabaseField;

/**
 * One like or comment: who made it and on which media. One account appears in many rows, so the
 * rows carry their own generated id.
 */
public abstract class AbstractLike
{
	/**
	 * Set by the database on insert; 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private long instagramId;

	@DatabaseField
	private String name;

	@DatabaseField
	private String fullname;

	@DatabaseField
	private String avatarLink;

	/**
	 * There is no getter, so within this class the value is only written and stored.
	 */
	@DatabaseField
	private String mediaId;

	/**
	 * In seconds.
	 */
	@DatabaseField
	private long time;

	public long getInstagramId()
	{
		return instagramId;
	}

	public void setInstagramId(long instagramId)
	{
		this.instagramId = instagramId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFullname()
	{
		return fullname;
	}

	public void setFullname(String fullname)
	{
		this.fullname = fullname;
	}

	public String getAvatarLink()
	{
		return avatarLink;
	}

	public void setAvatarLink(String avatarLink)
	{
		this.avatarLink = avatarLink;
	}

	public void setMediaId(String mediaId)
	{
		this.mediaId = mediaId;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}
}
