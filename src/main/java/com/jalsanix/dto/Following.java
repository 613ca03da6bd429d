/*
 * A Friend mapped to the Followings table; the copy constructor turns any Friend, such as a loaded
 * user, into a row to store.
 */
package com.jalsanix.dto;

import com.j256.ormlite.table.DatabaseTable;

/**
 * An account I follow, keyed by its instagramId.
 */
@DatabaseTable(tableName = "Followings")
public class Following extends Friend
{
	public Following()
	{
	}

	/**
	 * Copies the four identity fields.
	 */
	public Following(Friend user)
	{
		this.avatarLink = user.getAvatarLink();
		this.name = user.getName();
		this.fullname = user.getFullname();
		this.instagramId = user.getInstagramId();
	}
}
