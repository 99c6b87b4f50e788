/*
 * The upgrade directory sits under NativeLoader's storage path and is computed once at class load.
 */
package com.garlevel.wifisdk;

public class UpgradeConfig {
	protected static final String upgradeDir = NativeLoader.getStoragePath()+"/hotspotsdk/upgrade/";
}
