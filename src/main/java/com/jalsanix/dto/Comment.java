/*
 * Stores AbstractLike rows in the CommentsOfMyPhotos table, adding no fields.
 */
package com.jalsanix.dto;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CommentsOfMyPhotos")
public class Comment extends AbstractLike
{
}
