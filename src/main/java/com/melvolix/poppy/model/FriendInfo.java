/*
 * Serializable record of one friend, used both as a cache row by FriendCache and as a wider
 * in-memory profile. Only the kid decides identity: equals and hashCode both use it alone, so hash
 * collections keep one entry per kid. The natural order sorts by the lowercased pinyin of the
 * nickname, with empty names first.
 */
package com.melvolix.poppy.model;

import android.text.TextUtils;

import com.melvolix.poppy.lib.ScreenUtils;

import java.io.Serializable;

/**
 * 好友数据类
 * 
 */
public class FriendInfo implements Serializable, Comparable {

	public String avatar = ""; // 好友头像链接
	public String kid; // 好友KID
	public String nickname; // 好友昵称
	public int relation; // 关系
	public int gender = 0;
	public int age = 0;
	public String signature = "";
	public int charmLevel;
	public String charmType = "silver";
	public String pinyin;
	public int lastImageTime;

	public int isRealUser; // 真实用户
	public int followCount;
	public int fansCount;

	// transient attribute, these value is never saved in database!
	public int tag;
	public int totalVisit;
	public int charmPoint;
	public int charmPointNextLevel;
	public int totalPrivatePhoto;
	public int totalPublicPhoto;
	public int totalFlower;
	public int totalHeart;
	public int rank;
	public int score;
	public int distanceLevel;
	public String spaceCoverUrl;
	public int constellation;
	public int discussionOnline;
	public int imageCount;
	public int newImage;
	public int isSameCity;
	public int blackState;
	public int selected;

	public int sequence = 0;

	@Override
	public int compareTo(Object another) {
		return compareByName((FriendInfo) another);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only kid is hashed, to stay consistent with equals; two objects with the same kid but
		// different nicknames hash alike.
		result = prime * result + ((kid == null) ? 0 : kid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so a subclass instance is never equal to a plain FriendInfo.
		if (getClass() != obj.getClass())
			return false;
		FriendInfo other = (FriendInfo) obj;
		if (kid == null) {
			if (other.kid != null)
				return false;
		} else if (!kid.equals(other.kid))
			return false;
		return true;
	}

	/**
	 * Compare by nickname pinyin, empty names first
	 * 
	 * @param another
	 * @return
	 */
	public int compareByName(FriendInfo another) {
		// A is the other friend's name and B is this one's; both are lowercased so case does not
		// affect the order.
		String nickNameA = ScreenUtils.toPinyin(another.nickname).toLowerCase();
		String nickNameB = ScreenUtils.toPinyin(nickname).toLowerCase();

		if (TextUtils.isEmpty(nickNameB) && TextUtils.isEmpty(nickNameA)) {
			return 0;
		} else if (TextUtils.isEmpty(nickNameB)) {
			// Ties between two empty names return 0. Otherwise an empty name sorts before any
			// non-empty one, whichever side it is on.
			return -1;
		} else if (TextUtils.isEmpty(nickNameA)) {

			return 1;
		}
		// Ascending order: "bo" against "an" gives a positive value, so this friend sorts after
		// the other.
		return nickNameB.compareTo(nickNameA);

	}

	@Override
	public String toString() {
		return "nickname=" + nickname + "kid=" + kid + "relation=" + relation;
	}
}
