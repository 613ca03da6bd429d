/*
 * An ORMLite row for one of my photos. MyPhotosDao merges rows by mediaId, bounds loads by
 * createdTime and ranks by likesCount.
 */
package com.jalsanix.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One of my photos, keyed by its media id.
 */
@DatabaseTable(tableName = "MyPhotos")
public class Photo
{
	@DatabaseField(id = true)
	private String mediaId;

	/**
	 * Only written here; MyPhotosDao.getMyBestPhotos sorts on this column.
	 */
	@DatabaseField
	private int likesCount;

	/**
	 * In seconds.
	 */
	@DatabaseField
	private long createdTime;

	/**
	 * The raw JSON "tags" array.
	 */
	@DatabaseField
	private String tagsArray;

	/**
	 * ORMLite names the column after the field, so renaming the field changes the stored column.
	 */
	@DatabaseField
	private String standard_resolution;

	@DatabaseField
	private String thumbnail;

	public String getMediaId()
	{
		return mediaId;
	}

	public void setMediaId(String mediaId)
	{
		this.mediaId = mediaId;
	}

	public void setLikesCount(int likesCount)
	{
		this.likesCount = likesCount;
	}

	public long getCreatedTime()
	{
		return createdTime;
	}

	public void setCreatedTime(long createdTime)
	{
		this.createdTime = createdTime;
	}

	public void setTagsArray(String tagsArray)
	{
		this.tagsArray = tagsArray;
	}

	public void setStandard_resolution(String standard_resolution)
	{
		this.standard_resolution = standard_resolution;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	public void setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}
}
