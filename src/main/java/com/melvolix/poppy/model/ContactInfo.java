/*
 * Plain holder for a contact's kid, phone, nickname, avatar, index, name and relation code,
 * exposed through getters and setters with no checks, defaults or derived values.
 */
package com.melvolix.poppy.model;

public class ContactInfo {
	private String kid;
	private String phone;
	private String nickname;
	private String avatar;
	private int index;
	private String name;
	private int relation;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getKid() {
		return kid;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
