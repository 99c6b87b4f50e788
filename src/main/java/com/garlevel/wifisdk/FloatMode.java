/*
 * Two float window styles, each carrying the lowercase name that SettingsStore saves and matches
 * when loading.
 */
package com.garlevel.wifisdk;

/**
 * 浮窗显示样式：任意位置 或 贴边。
 */
public enum FloatMode {
	Float_AnyWhere("anywhere"),
	Float_Side("side");

	private final String name;

	FloatMode(String name) {
		this.name = name;
	}

	/** 保存到设置中的名称 */
	public String getName() {
		return name;
	}
}
