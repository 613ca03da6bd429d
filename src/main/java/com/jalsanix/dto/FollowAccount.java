/*
 * Extends Account with the profile and counts, kept in the same SharedPreferences as the account's
 * token. reload reads them after Account has loaded its part, save writes them before Account
 * saves its own, and clear resets them in memory only, so a caller must save afterwards to keep
 * the reset.
 */
package com.jalsanix.dto;

import android.text.TextUtils;

import com.sydaro.dto.Account;

/**
 * The signed-in account with its profile and counts, stored in the user preferences with the rest
 * of the account.
 */
public class FollowAccount extends Account {

    // No initializers: Account() runs reload() first, and an initializer would then wipe the values
    // it loaded.
    private int followersCount;
    private int followingsCount;
    private String username;
    private String fullName;
    private String avatar;

    /**
     * Authorized once both an access token and the user id are stored.
     */
    @Override
    public boolean isAuthorized() {
        // Example: a stored token with user id 0 is not authorized.
        return !TextUtils.isEmpty(instagramAccessToken) && instagramUserId != 0;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFollowingsCount() {
        return followingsCount;
    }

    public void setFollowingsCount(int followingsCount) {
        this.followingsCount = followingsCount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The account as a Friend, keyed by the account's user id.
     */
    public Friend getMyAsFriend() {
        // A new Friend on each call, so changing it does not change the account.
        Friend me = new Friend();
        me.setInstagramId(instagramUserId);
        me.setName(username);
        me.setFullname(fullName);
        me.setAvatarLink(avatar);
        return me;
    }

    @Override
    public void save() {
        // commit writes synchronously, before Account.save runs.
        sharedPreferences.edit()
                .putInt("followers_count", followersCount)
                .putInt("followings_count", followingsCount)
                .putString("username", username)
                .putString("full_name", fullName)
                .putString("avatar", avatar)
                .commit();
        super.save();
    }

    @Override
    public void reload() {
        super.reload();
        // Absent keys give counts of 0, empty names and a null avatar.
        followersCount = sharedPreferences.getInt("followers_count", 0);
        followingsCount = sharedPreferences.getInt("followings_count", 0);
        username = sharedPreferences.getString("username", "");
        fullName = sharedPreferences.getString("full_name", "");
        avatar = sharedPreferences.getString("avatar", null);
    }

    @Override
    public void clear() {
        // Uses the same values reload gives for absent keys, so a cleared account matches one with
        // nothing stored.
        super.clear();
        followersCount = 0;
        followingsCount = 0;
        username = "";
        fullName = "";
        avatar = null;
    }
}
