/*
 * Base row and Parcelable for an account in the lists. The subclasses' tables inherit its id-keyed
 * columns, equals and hashCode use only instagramId, and the Parcel form carries just the four
 * fields.
 */
package com.jalsanix.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

/**
 * An account as the lists show it. Follower, Following and Potential store these fields in their
 * own tables, keyed by instagramId. Two friends are equal when their ids are, whatever the
 * subclass.
 */
public class Friend implements Parcelable
{
	/**
	 * The key of every subclass table; createOrUpdate and queryForId on their DAOs go by it.
	 */
	@DatabaseField(id = true)
	protected long instagramId;

	@DatabaseField
	protected String name;

	@DatabaseField
	protected String fullname;

	@DatabaseField
	protected String avatarLink;

	public Friend()
	{
	}

	/**
	 * Reads in the order writeToParcel writes: id, name, fullname, avatarLink.
	 */
	public Friend(Parcel in)
	{
		instagramId = in.readLong();
		name = in.readString();
		fullname = in.readString();
		avatarLink = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// The write order must match the Parcel constructor, or fields come back in the wrong
		// places.
		out.writeLong(instagramId);
		out.writeString(name);
		out.writeString(fullname);
		out.writeString(avatarLink);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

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

	@Override
	public boolean equals(Object o)
	{
		// instanceof rather than a class check, so a Follower equals a Following with the same id;
		// PotentialDao.getInCommon relies on this to skip duplicates.
		return o instanceof Friend && ((Friend) o).instagramId == instagramId;
	}

	@Override
	public int hashCode()
	{
		// Folds the high 32 bits into the low ones, as Long.hashCode does, so equal ids give equal
		// hashes.
		return (int) (instagramId ^ (instagramId >>> 32));
	}

	/**
	 * Follower, Following and Potential come back from a Parcel as plain Friends through this
	 * creator.
	 */
	public static Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		@Override
		public Friend createFromParcel(Parcel in)
		{
			return new Friend(in);
		}

		@Override
		public Friend[] newArray(int size)
		{
			return new Friend[size];
		}
	};
}
