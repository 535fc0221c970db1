/*
 * Serializable holder that pairs an id with a display name for four levels: province, district,
 * hospital and keshi. It offers plain getters and setters only, with no validation, and every
 * field stays null until set.
 */
package com.gu.doctorclient.completeinfo;

import java.io.Serializable;

public class Data implements Serializable {
	/**
	 * Fixed version id; a serialized instance reads back only while this value and the field
	 * layout stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String provinceId;//省份的Id
	private String districtId;//地区的Id
	private String hospitalId;//医院的Id
	private String keshiId;//科室的Id

	private String provincestr;//省份的name
	private String districtstr;//地区的name
	private String hospitalstr;//医院的name
	private String keshistr;//科室的name
	
	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getKeshiId() {
		return keshiId;
	}

	public void setKeshiId(String keshiId) {
		this.keshiId = keshiId;
	}

	public String getProvincestr() {
		return provincestr;
	}

	public void setProvincestr(String provincestr) {
		this.provincestr = provincestr;
	}

	public String getDistrictstr() {
		return districtstr;
	}

	public void setDistrictstr(String districtstr) {
		this.districtstr = districtstr;
	}

	public String getHospitalstr() {
		return hospitalstr;
	}

	public void setHospitalstr(String hospitalstr) {
		this.hospitalstr = hospitalstr;
	}

	public String getKeshistr() {
		return keshistr;
	}

	public void setKeshistr(String keshistr) {
		this.keshistr = keshistr;
	}
}
