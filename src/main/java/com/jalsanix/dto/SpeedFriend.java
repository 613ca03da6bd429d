/*
 * Holds a Friend's identity plus computed activity figures: posting speed, average like, comment
 * and caption counts, a rating, three raw counts and a match score. It has no table mapping, so
 * the figures live only in memory and in Parcel transfers. Instances come from a like, a Friend,
 * or a Parcel through CREATOR.
 */
package com.jalsanix.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedFriend extends Friend
{
	private float photosSpeed;
	private float averageLikeCount;
	private float averageCommentCount;
	private float averageCaptionCount;
	private double rating;
	
	private int likesCount;
	private int myLikesCount;
	private int commentsCount;
	
	private float match;

	public SpeedFriend()
	{
		
	}
	
	public SpeedFriend(Parcel in)
	{
		super(in);
		
		// The reads must follow writeToParcel's order exactly: Friend part, four floats, then the
		// rating as a double. likesCount, myLikesCount, commentsCount and match are not parcelled,
		// so they come back as 0 after createFromParcel.
		photosSpeed = in.readFloat();
        averageLikeCount = in.readFloat();
        averageCommentCount = in.readFloat();
        averageCaptionCount = in.readFloat();
        rating = in.readDouble();
	}
	
	public SpeedFriend(AbstractLike like)
	{
		// Copies the same four identity fields as the Friend constructor below, through setters
		// rather than direct field access.
		this.setInstagramId(like.getInstagramId());
		this.setAvatarLink(like.getAvatarLink());
		this.setName(like.getName());
		this.setFullname(like.getFullname());
	}
	
	public SpeedFriend(Friend friend)
	{
		this.instagramId = friend.getInstagramId();
		this.name = friend.getName();
		this.fullname = friend.getFullname();
		this.avatarLink = friend.getAvatarLink();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		super.writeToParcel(out, flags);
		
		// Any field added to this sequence needs a matching read at the same position in the
		// Parcel constructor, or every later value is misread.
		out.writeFloat(photosSpeed);
		out.writeFloat(averageLikeCount);
		out.writeFloat(averageCommentCount);
		out.writeFloat(averageCaptionCount);
		out.writeDouble(rating);
    }

	public float getPhotosSpeed()
	{
		return photosSpeed;
	}

	public void setPhotosSpeed(float photosSpeed)
	{
		this.photosSpeed = photosSpeed;
	}

	public float getAverageLikeCount()
	{
		return averageLikeCount;
	}

	public void setAverageLikeCount(float averageLikeCount)
	{
		this.averageLikeCount = averageLikeCount;
	}

	public float getAverageCommentCount()
	{
		return averageCommentCount;
	}

	public void setAverageCommentCount(float averageCommentCount)
	{
		this.averageCommentCount = averageCommentCount;
	}

	public float getAverageCaptionCount()
	{
		return averageCaptionCount;
	}

	public void setAverageCaptionCount(float averageCaptionCount)
	{
		this.averageCaptionCount = averageCaptionCount;
	}

	public double getRating()
	{
		return rating;
	}

	public void setRating(double rating)
	{
		this.rating = rating;
	}

	public int getLikesCount()
	{
		return likesCount;
	}

	public void setLikesCount(int likesCount)
	{
		this.likesCount = likesCount;
	}

	public int getMyLikesCount()
	{
		return myLikesCount;
	}

	public void setMyLikesCount(int myLikesCount)
	{
		this.myLikesCount = myLikesCount;
	}

	public int getCommentsCount()
	{
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount)
	{
		this.commentsCount = commentsCount;
	}

	public float getMatch()
	{
		return match;
	}

	public void setMatch(float match)
	{
		this.match = match;
	}
	
	 /**
	  * Android looks up this static CREATOR to rebuild SpeedFriend objects; newArray returns an
	  * array of nulls for the framework to fill.
	  */
	 public static Parcelable.Creator<SpeedFriend> CREATOR = new Parcelable.Creator<SpeedFriend>() {  
		 @Override
		 public SpeedFriend createFromParcel(Parcel in) 
		 {  
			 return new SpeedFriend(in);
		 }  

		 @Override
		 public SpeedFriend[] newArray(int size) 
		 {  
			 return new SpeedFriend[size];  
		 }  
     };
}
