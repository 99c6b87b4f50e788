/*
 * Plain data record for one promotional banner; BannerStore fills and persists its public fields,
 * and its natural ordering sorts banners by ascending priority.
 */
package com.melvolix.poppy.model;

public class Banner implements Comparable {
	@Override
	public int compareTo(Object another) {
		return comparePriority((Banner) another);
	}

	public String id;
	public String url;
	public int isShow;
	public int priority;
	public String showType;
	public Long closeTime;
	public String expireDate;
	public String imageUrl;
	public String action;
	public String page;
	public int sourceType;

	public int comparePriority(Banner another) {
		// Subtraction gives ascending order, so priority 1 sorts before priority 5 (1 - 5 = -4).
		return this.priority - another.priority;
	}

	@Override
	public String toString() {
		return "[id]=" + id + "[priority]=" + priority;
	}

}
