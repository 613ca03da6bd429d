package com.sydaro.dto;

/**
 * Base of the entities Response.parseJSON fills. A subclass has a public no-arg constructor and a
 * public static String getJsonFieldName() naming the JSON array it is read from.
 */
public abstract class AbstractEntity {
}
