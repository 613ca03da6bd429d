/*
 * Stores my photos and serves their newest time and the most liked ones: getTimeLimit bounds the
 * next photo request, addPhotos merges its result by media id, and getMyBestPhotos picks the
 * photos whose likes and comments are loaded.
 */
package com.jalsanix.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.jalsanix.dto.Photo;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * My photos, keyed by media id. Each load adds the photos newer than the newest one stored.
 */
public class MyPhotosDao extends BaseDaoImpl<Photo, String>
{
	/**
	 * Likes and comments are loaded for this many photos, the same cap UserPhotosRequest puts on
	 * one load.
	 */
	private static final long BEST_PHOTOS_LIMIT = 50;

	public MyPhotosDao(ConnectionSource connectionSource, Class<Photo> dataClass)
			throws SQLException
	{
		super(connectionSource, dataClass);
	}

	/**
	 * The created time (seconds) of the newest stored photo, or 0 with none stored. The photo
	 * request stops at it, so only newer photos are loaded.
	 */
	public long getTimeLimit() throws SQLException
	{
		// Sorting by createdTime descending and taking the first row gives the newest; an empty
		// table gives null, hence 0.
		Photo newest = queryBuilder().orderBy("createdTime", false).queryForFirst();
		return newest == null ? 0 : newest.getCreatedTime();
	}

	/**
	 * A photo stored before is replaced by its new copy.
	 */
	public void addPhotos(final List<Photo> photos) throws SQLException
	{
		callBatchTasks(new Callable<Void>()
		{
			@Override
			public Void call() throws SQLException
			{
				for (Photo photo : photos)
				{
					createOrUpdate(photo);
				}
				return null;
			}
		});
	}

	/**
	 * The most liked photos first, at most BEST_PHOTOS_LIMIT of them.
	 */
	public List<Photo> getMyBestPhotos() throws SQLException
	{
		// Photos with the same likesCount come back in whatever order the database returns.
		return queryBuilder().orderBy("likesCount", false).limit(BEST_PHOTOS_LIMIT).query();
	}
}
