/*
 * Read-only holder of four profile texts; with no setters, only a reader that writes fields
 * directly, such as a JSON parser, can fill them.
 */
package com.gu.appapplication.jsonbean;

/**
 * A doctor's profile text as read from my/profile/resume/&lt;id&gt;.
 */
public class DoctorIntroductionJsonBean {
	private String nickname;
	private String resume;
	private String diseasestext;
	private String team;

	public String getNickname() {
		return nickname;
	}

	public String getResume() {
		return resume;
	}

	public String getDiseasestext() {
		return diseasestext;
	}

	public String getTeam() {
		return team;
	}
}
