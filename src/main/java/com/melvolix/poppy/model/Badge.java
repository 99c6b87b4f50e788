/*
 * Holds a count and a label behind plain accessors, on top of whatever state it inherits from
 * Timestamp.
 */
package com.melvolix.poppy.model;

import com.melvolix.poppy.lib.Timestamp;

public class Badge extends Timestamp {

    private int count;//个数

    private String label;//标签

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
