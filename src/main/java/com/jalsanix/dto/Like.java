/*
 * Stores AbstractLike rows in the LikesOfMyPhotos table, adding no fields.
 */
package com.jalsanix.dto;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LikesOfMyPhotos")
public class Like extends AbstractLike
{
}
