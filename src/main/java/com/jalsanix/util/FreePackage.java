/*
 * Holds a purchased flag and lazily cached friend lists read through the DAOs from HelperFactory.
 * Each getter queries only while its field is null, then returns the same list object until it is
 * reset. clearData resets every list and clearWeak resets only the weak potentials, so callers
 * must clear after stored data changes to see new results. Two of the lists are set differences
 * computed in memory from followings and followers.
 */
package com.jalsanix.util;

import com.jalsanix.database.HelperFactory;
import com.jalsanix.dto.Follower;
import com.jalsanix.dto.Following;
import com.jalsanix.dto.Friend;
import com.jalsanix.dto.Potential;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class FreePackage {

	private boolean purchased = false;
	private List<Follower> followersGained;
	private List<Follower> followersLost;
	private List<Friend> notFollowMeBack;
	private List<Friend> notFollowThemBack;
	private List<Potential> weakPotentials;
	
	public boolean isPurchased() {
		return purchased;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	public List<Follower> getFollowersLost() throws SQLException {
		if(followersLost==null){
			// If the query throws, the field stays null and the next call queries again.
			followersLost = HelperFactory.getHelper().getMyFollowerDao().getFollowersLost();
		}
		return followersLost;
	}

	public List<Follower> getFollowersGained() throws SQLException {
		if(followersGained==null){
			followersGained = HelperFactory.getHelper().getMyFollowerDao().getFollowersGained();
		}
		return followersGained;
	}

	public List<Friend> getNotFollowMeBack() throws SQLException {
		if(notFollowMeBack==null){
			notFollowMeBack = new LinkedList<Friend>();
			List<Following> followings = HelperFactory.getHelper().getMyFollowingDao().getFollowings();
			List<Follower> followers = HelperFactory.getHelper().getMyFollowerDao().getFollowers();
			notFollowMeBack.addAll(followings);
			notFollowMeBack.removeAll(followers);
		}
		return notFollowMeBack;
	}

	public List<Friend> getINotFollowBack() throws SQLException {
		if(notFollowThemBack==null){
			notFollowThemBack = new LinkedList<Friend>();
			List<Following> followings = HelperFactory.getHelper().getMyFollowingDao().getFollowings();
			List<Follower> followers = HelperFactory.getHelper().getMyFollowerDao().getFollowers();
			notFollowThemBack.addAll(followers);
			notFollowThemBack.removeAll(followings);
		}
		return notFollowThemBack;
	}

	public List<Potential> getWeakPotentials() throws SQLException {
		if(weakPotentials==null){
			weakPotentials =  HelperFactory.getHelper().getPotentialDao().getWeakPotentials();
		}
		return weakPotentials;
	}
	
	public void clearData(){
		followersLost = null;
		followersGained = null;
		notFollowThemBack = null;
		notFollowMeBack = null;
		weakPotentials = null;
	}
	
	public void clearWeak(){
		weakPotentials = null;
	}

}
