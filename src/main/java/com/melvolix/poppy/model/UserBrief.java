/*
 * Plain data holder. count and total start at 0, tag at an empty string and color at "silver".
 */
package com.melvolix.poppy.model;

public class UserBrief {
    public int count = 0;
    public int total = 0;
    public String url;
    public String name;
    public String tag = "";
    public int level;

    public String color = "silver";
    public int rank;
    public int score;
}
