/*
 * Holds a serializable profile filled by the platform callbacks. toString lists nickname, uid and
 * avatar, but not gender, for debug logs.
 */
package com.melvolix.social;

import java.io.Serializable;

public class SocialUser implements Serializable
{
	public String avatar;
	public String nickname;
	public String gender;
	public String uid;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append("nickname:").append(nickname + "]").append("[uid:").append(uid + "]").append("[avatar:").append(avatar + "]");
		return builder.toString();
	}
}
