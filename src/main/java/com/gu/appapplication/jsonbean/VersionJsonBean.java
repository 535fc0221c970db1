/*
 * Holds minVersion and lastestVersion as Strings; nothing here compares or parses them, so callers
 * decide how versions are ordered.
 */
package com.gu.appapplication.jsonbean;

public class VersionJsonBean {
	private String minVersion;
	private String lastestVersion;
	
	public VersionJsonBean() {
		
	}

	public String getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public String getLastestVersion() {
		return lastestVersion;
	}

	public void setLastestVersion(String lastestVersion) {
		this.lastestVersion = lastestVersion;
	}
	
	
	
}
