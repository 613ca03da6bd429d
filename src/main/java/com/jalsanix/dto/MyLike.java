/*
 * Stores AbstractLike rows in the MyLikes table, adding no fields.
 */
package com.jalsanix.dto;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MyLikes")
public class MyLike extends AbstractLike
{
}
