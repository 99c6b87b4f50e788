/*
 * Holds one chat conversation entry (partner kid, nickname, avatar, relation, unread badge,
 * status, update time), which ChatModel reads from and writes to the chat table. setUpdateTime
 * also passes the time to the Timestamp base class, so that base value always follows the last
 * time set through this setter.
 */
package com.melvolix.poppy.model;

import com.melvolix.poppy.lib.Timestamp;

public class Chat extends Timestamp {
  public enum ChatStatus {
    /**
     * ChatModel stores status by ordinal, so reordering or inserting constants changes how
     * existing rows read back.
     */
    NEW, READY
  }

  /**
   * 0 means the chat has not been inserted yet; ChatModel.save inserts when it sees 0 and updates
   * otherwise.
   */
  private long id;
  private String kid;
  private long mid;
  private String nickname;
  private String avatar;
  private int relation;
  private int badge;
  private int gender;
  private String signature;
  private ChatStatus status;
  private long updateTime;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getBadge() {
    return badge;
  }

  public void setBadge(int badge) {
    this.badge = badge;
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

  public String getKid() {
    return kid;
  }

  public void setKid(String kid) {
    this.kid = kid;
  }


  public int getRelation() {
    return this.relation;
  }

  public void setRelation(int r) {
    this.relation = r;
  }

  public int getGender() {
    return gender;
  }

  public void setGender(int gender) {
    this.gender = gender;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public long getMid() {
    return mid;
  }

  public void setMid(long mid) {
    this.mid = mid;
  }

  public ChatStatus getStatus() {
    return status;
  }

  public void setStatus(ChatStatus status) {
    this.status = status;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
    // Keeps the inherited Timestamp value equal to updateTime.
    super.setValue(updateTime);
  }
}
