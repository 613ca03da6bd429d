/*
 * Shared bases for request URLs: host, login and loginSuccess start out null until they are
 * assigned, and the fixed paths are final.
 */
package com.sydaro.connect;

public class UrlConstants {
    public static String host;
    public static String login;
    public static String loginSuccess;

    public static final String sydaro = "https://c.mobbnet.com/icounter/";
    /**
     * The API base. Runs and tests point it at a server on this machine.
     */
    public static String instHost = "https://api.instagram.com/";
    public static final String errorUrl = "auth/error/";
}
