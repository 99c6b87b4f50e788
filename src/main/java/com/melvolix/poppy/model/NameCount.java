/*
 * Pairs a name with a count, both set once by the constructor.
 */
package com.melvolix.poppy.model;

public class NameCount {
    public String name;
    public int count;

    public NameCount(String name, int count){
        this.name = name;
        this.count = count;
    }
}
