/*
 * Mutable holder for one long value with a getter and setter.
 */
package com.melvolix.poppy.lib;

/**
 * 时间戳数据类
 */
public class Timestamp {
	private long value;

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
