/*
 * Creates, migrates and serves an ORMLite SQLite database holding nine entity tables. onCreate and
 * the catch-all upgrade branch both build every table through createAllTables, while the two
 * single-step upgrades rebuild only the UserFeed table and zero two sync timestamps kept in shared
 * preferences. Each DAO getter builds its DAO on first call and caches it in a field until close()
 * nulls all of them. The clear methods delete rows but keep tables, whereas clearAllTables drops
 * them.
 */
package com.jalsanix.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalsanix.app.FollowApp;
import com.jalsanix.dao.CommentsOfMyPhotosDao;
import com.jalsanix.dao.LikesOfMyPhotosDao;
import com.jalsanix.dao.MyFollowerDao;
import com.jalsanix.dao.MyFollowingDao;
import com.jalsanix.dao.MyLikesDao;
import com.jalsanix.dao.MyPhotosDao;
import com.jalsanix.dao.PotentialDao;
import com.jalsanix.dao.RelationshipDao;
import com.jalsanix.dao.UserFeedDao;
import com.jalsanix.dto.Comment;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Like;
import com.jalsanix.dto.MyLike;
import com.jalsanix.dto.Photo;
import com.jalsanix.dto.Potential;
import com.jalsanix.dto.Relationship;
import com.jalsanix.dto.UserFeed;
import com.jalsanix.util.NotificationUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sydaro.app.MobbApp;

import java.sql.SQLException;

/**
 * Database helper which creates and upgrades the database and provides the DAOs
 * for the app.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	/** name of the database file for your application */
	private static final String DATABASE_NAME = "myappname.db";
	/**
	 * Raising this makes the open helper call onUpgrade with the stored and new versions; only the
	 * exact pairs 1 to 2 and 2 to 3 get targeted steps, so a jump such as 1 to 3 takes the
	 * drop-and-recreate branch.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	/**
	 * Cached DAOs: each stays null until its getter first runs and is reset to null by close(), so
	 * the next getter call after closing builds a new one.
	 */
	private MyPhotosDao myPhotosDao = null;
	private LikesOfMyPhotosDao likesDao = null;
	private CommentsOfMyPhotosDao commentDao = null;
	private MyLikesDao myLikesDao = null;
	private MyFollowerDao myFollower = null;
	private MyFollowingDao myFollowing = null;
	private PotentialDao potentialDao = null;
	private RelationshipDao relationshipDao = null;
	private UserFeedDao userPhotoDao = null;

	/**
	 * Construct with the context; database name and version are fixed.
	 * 
	 * @param context
	 *            , The context of the current application.
	 */
	public DatabaseHelper(Context context)
	{
		// The null argument selects the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource)
	{
		// The connection source passed in is not used; createAllTables reads the helper's own
		// through getConnectionSource().
		createAllTables();
	}

	public void createAllTables()
	{
		try
		{
			// Creates one table per entity class; if any call fails, tables created before it stay
			// in place and the rest are skipped.
			TableUtils.createTable(getConnectionSource(), Photo.class);
			TableUtils.createTable(getConnectionSource(), Like.class);
			TableUtils.createTable(getConnectionSource(), Comment.class);
			TableUtils.createTable(getConnectionSource(), MyLike.class);
			TableUtils.createTable(getConnectionSource(), Follower.class);
			TableUtils.createTable(getConnectionSource(), Following.class);
			TableUtils.createTable(getConnectionSource(), Potential.class);
			TableUtils.createTable(getConnectionSource(), Relationship.class);
			TableUtils.createTable(getConnectionSource(), UserFeed.class);
		}
		catch (SQLException e)
		{
			Log.e(TAG, "error creating DB " + DATABASE_NAME);
			// onCreate cannot throw the checked SQLException, so it is rethrown unchecked and the
			// database open fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer)
	{
		try
		{
			if ((newVer == 2) && (oldVer == 1))
			{
				// Coming from version 1, only UserFeed is added; the other tables and their rows
				// are kept, and the two stored timestamps are zeroed.
				TableUtils.createTable(getConnectionSource(), UserFeed.class);
				clearUpdateTime();

				// show notification
				if (MobbApp.getContext() != null)
				{
					// Skipped without error when the application context is not yet available.
					NotificationUtil.showNewNinjaPackage(MobbApp.getContext());
				}
			}
			else if ((newVer == 3) && (oldVer == 2))
			{
				// The true flag ignores drop errors, so a missing table does not abort the step;
				// all stored feed rows are lost and the table is rebuilt from the current UserFeed
				// mapping.
				TableUtils.dropTable(getConnectionSource(), UserFeed.class,
						true);
				TableUtils.createTable(getConnectionSource(), UserFeed.class);
				clearUpdateTime();
			}
			else
			{
				// any other upgrade path: drop and recreate all tables
				clearAllTables();
				// Every row in every table is lost here; for example an upgrade from 1 to 3 drops
				// all nine tables and recreates them empty, but leaves the stored timestamps
				// untouched.
				onCreate(sqLiteDatabase, connectionSource);
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver "
					+ oldVer);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes 0 to the lastUpdateTime and likesLastUpdateTime keys in the user preference file,
	 * opened with MODE_MULTI_PROCESS so other processes reread it; does nothing when no
	 * application context exists.
	 */
	private void clearUpdateTime()
	{
		if (MobbApp.getContext() != null)
		{
			SharedPreferences sharedPreferences = MobbApp.getContext()
					.getSharedPreferences(FollowApp.USER_PREF_NAME,
							Context.MODE_PRIVATE
									| Context.MODE_MULTI_PROCESS);

			// commit() writes synchronously and its boolean result is ignored.
			sharedPreferences.edit().putLong("lastUpdateTime", 0L)
					.putLong("likesLastUpdateTime", 0L).commit();
		}
	}

	/**
	 * Drops all nine tables, ignoring errors for absent ones; nothing recreates them here, so the
	 * tables are gone until createAllTables runs again.
	 */
	public void clearAllTables() throws SQLException
	{
		TableUtils.dropTable(getConnectionSource(), Photo.class, true);
		TableUtils.dropTable(getConnectionSource(), Like.class, true);
		TableUtils.dropTable(getConnectionSource(), Comment.class, true);
		TableUtils.dropTable(getConnectionSource(), MyLike.class, true);
		TableUtils.dropTable(getConnectionSource(), Follower.class, true);
		TableUtils.dropTable(getConnectionSource(), Following.class, true);
		TableUtils.dropTable(getConnectionSource(), Potential.class, true);
		TableUtils.dropTable(getConnectionSource(), Relationship.class, true);
		TableUtils.dropTable(getConnectionSource(), UserFeed.class, true);
	}

	/**
	 * Built lazily on first call and reused afterwards; the same pattern holds for every getter
	 * below.
	 */
	public MyPhotosDao getMyPhotosDao() throws SQLException
	{
		if (myPhotosDao == null)
		{
			myPhotosDao = new MyPhotosDao(getConnectionSource(), Photo.class);
		}
		return myPhotosDao;
	}

	public LikesOfMyPhotosDao getLikesDao() throws SQLException
	{
		if (likesDao == null)
		{
			likesDao = new LikesOfMyPhotosDao(getConnectionSource(), Like.class);
		}
		return likesDao;
	}

	public CommentsOfMyPhotosDao getCommentDao() throws SQLException
	{
		if (commentDao == null)
		{
			commentDao = new CommentsOfMyPhotosDao(getConnectionSource(),
					Comment.class);
		}
		return commentDao;
	}

	public MyLikesDao getMyLikesDao() throws SQLException
	{
		if (myLikesDao == null)
		{
			myLikesDao = new MyLikesDao(getConnectionSource(), MyLike.class);
		}
		return myLikesDao;
	}

	public MyFollowerDao getMyFollowerDao() throws SQLException
	{
		if (myFollower == null)
		{
			myFollower = new MyFollowerDao(getConnectionSource(),
					Follower.class);
		}
		return myFollower;
	}

	public MyFollowingDao getMyFollowingDao() throws SQLException
	{
		if (myFollowing == null)
		{
			myFollowing = new MyFollowingDao(getConnectionSource(),
					Following.class);
		}
		return myFollowing;
	}

	public PotentialDao getPotentialDao() throws SQLException
	{
		if (potentialDao == null)
		{
			potentialDao = new PotentialDao(getConnectionSource(),
					Potential.class);
		}
		return potentialDao;
	}

	public RelationshipDao getRelationshipDao() throws SQLException
	{
		if (relationshipDao == null)
		{
			relationshipDao = new RelationshipDao(getConnectionSource(),
					Relationship.class);
		}
		return relationshipDao;
	}
	
	public UserFeedDao getUserPhotoDao() throws SQLException
	{
		if (userPhotoDao == null)
		{
			userPhotoDao = new UserFeedDao(getConnectionSource(),
					UserFeed.class);
		}
		return userPhotoDao;
	}

	public void clearPhotos() throws SQLException
	{
		// Deletes all rows but keeps the table and its schema; these clear methods use the
		// inherited connectionSource field rather than getConnectionSource().
		TableUtils.clearTable(connectionSource, Photo.class);
	}

	public void clearLikes() throws SQLException
	{
		TableUtils.clearTable(connectionSource, Like.class);
	}

	public void clearComments() throws SQLException
	{
		TableUtils.clearTable(connectionSource, Comment.class);
	}

	public void clearMyLikes() throws SQLException
	{
		TableUtils.clearTable(connectionSource, MyLike.class);
	}

	public void clearMyFollowers() throws SQLException
	{
		TableUtils.clearTable(connectionSource, Follower.class);
	}

	public void clearMyFollowings() throws SQLException
	{
		TableUtils.clearTable(connectionSource, Following.class);
	}

	public void clearPotential() throws SQLException
	{
		TableUtils.clearTable(connectionSource, Potential.class);
	}

	public void clearRelationships() throws SQLException
	{
		TableUtils.clearTable(connectionSource, Relationship.class);
	}
	
	public void clearUserPhotos() throws SQLException
	{
		TableUtils.clearTable(connectionSource, UserFeed.class);
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close()
	{
		// The superclass closes the connections first; nulling the cached DAOs afterwards stops
		// them from being handed out bound to the closed source.
		super.close();
		myPhotosDao = null;
		likesDao = null;
		commentDao = null;
		myLikesDao = null;
		myFollower = null;
		myFollowing = null;
		potentialDao = null;
		relationshipDao = null;
		userPhotoDao = null;
	}
}
