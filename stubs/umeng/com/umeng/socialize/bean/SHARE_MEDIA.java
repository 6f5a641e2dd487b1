// Stands in for the Umeng SDK's platform enum (only the platforms the app uses).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA("sina"), QZONE("qzone");

	private final String name;

	SHARE_MEDIA(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
