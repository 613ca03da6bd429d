/*
 * Keeps the user's identifiers and tokens in a private preferences file and builds signed query
 * strings for web service calls. The constructor calls reload, so every instance starts from the
 * stored values, and save writes them back. getTokenString stamps the current Unix time and adds
 * getChecksum's MD5 of token plus time, then the session id.
 */
package com.sydaro.dto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.sydaro.app.MobbApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public abstract class Account {

    /**
     * The field is static, so a login_token loaded by any instance applies to all of them; it is
     * used whenever token is null or empty.
     */
    private static String loginToken = "YOUR_LOGIN_TOKEN";
    private String sessionId = "";
    protected String instagramAccessToken = "";
    protected int instagramUserId;
    private Long userId;
    private String token;
    protected SharedPreferences sharedPreferences;

    public Account() {
        reload();
    }

    public abstract boolean isAuthorized();

    /**
     * Hashes the token followed by the decimal time, so token "abc" at time 100 hashes "abc100".
     * The result is 32 lowercase hex digits, or null if hashing fails.
     */
    public String getChecksum(int unixTime) {
        Log.d("Instadate/Account", "Enter method getChecksum");
        String sToken = loginToken;
        if (token != null && !token.equals("")) {
            sToken = token;
        }

        sToken = sToken.concat(String.valueOf(unixTime));
        String retVal = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sToken.getBytes());
            byte byteData[] = md.digest();
            //convert the byte to hex format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
                // zero: 0x0a gives "10a", then "0a".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            retVal = sb.toString();
        } catch (Exception ex) {
            Log.println(Log.ERROR, "Checksum", ex.getMessage());
        }
        return retVal;
    }

    /**
     * Builds the query string with timestamp, checksum and session id for web service calls.
     */
    public String getTokenString() {
        String tokenString = "";
        // The same second count goes into both t and the checksum, so the two must agree.
        int unixTime = (int) (System.currentTimeMillis() / 1000);
        String checksum = getChecksum(unixTime);
        try {
            // Produces "?t=…&c=…&s=…", starting with the question mark; if encoding fails, the
            // empty string is returned.
            tokenString += "?" + URLEncoder.encode("t", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(unixTime), "UTF-8") + "&" +
                    URLEncoder.encode("c", "UTF-8") + "=" + URLEncoder.encode(checksum, "UTF-8") + "&" +
                    URLEncoder.encode("s", "UTF-8") + "=" + URLEncoder.encode(sessionId, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return tokenString;
    }

    /**
     * Only token is dropped, so checksums fall back to loginToken; the stored preferences keep the
     * old token until save.
     */
    public void clear() {
        // keeping the access token..
        token = null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getInstagramAccessToken() {
        return instagramAccessToken;
    }

    public void setInstagramAccessToken(String instagramAccessToken) {
        this.instagramAccessToken = instagramAccessToken;
    }

    public int getInstagramUserId() {
        return instagramUserId;
    }

    public void setInstagramUserId(int instagramUserId) {
        this.instagramUserId = instagramUserId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void save() {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("instagram_id", instagramUserId);
        editor.putString("access_token", instagramAccessToken);
        editor.putString("session_id", sessionId);
        // putLong unboxes userId, so it must not be null when save runs.
        editor.putLong("userId", userId);
        editor.putString("token", token);

        editor.commit();
    }

    /**
     * Missing keys give empty strings, 0 or -1, so userId is never null after a reload; MobbApp's
     * context must exist before any Account is built.
     */
    public void reload() {
        sharedPreferences = MobbApp.getContext().getSharedPreferences(MobbApp.USER_PREF_NAME, Context.MODE_PRIVATE);
        instagramAccessToken = sharedPreferences.getString("access_token", "");
        instagramUserId = sharedPreferences.getInt("instagram_id", 0);
        sessionId = sharedPreferences.getString("session_id", "");
        userId = sharedPreferences.getLong("userId", -1);
        token = sharedPreferences.getString("token", "");

        // load login token
        String check = sharedPreferences.getString("login_token", "");
        // An empty or missing login_token keeps the current static value.
        if (!TextUtils.isEmpty(check)) {
            loginToken = check;
        }
    }
}
