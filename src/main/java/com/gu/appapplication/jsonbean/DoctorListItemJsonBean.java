/*
 * Plain holder for one entry of a doctor list: id, names, job position, status, disease text, two
 * institution names, and three lists typed VideoInfoJsonBean, AskInfoJsonBean and TelInfoJsonBean.
 * Fields start null and are read and written only through getter and setter pairs.
 */
package com.gu.appapplication.jsonbean;

import java.util.List;

/**
 * 医生列表信息的实体类
 *
 */
public class DoctorListItemJsonBean {
	private String id;
	private String displayName;
	private String jobposition;
	/**
	 * Status is kept as free text, and no set of allowed values is enforced here.
	 */
	private String status;
	private String diseasestext;
	private String nickname;
	private String lastFirstInstitutionName;
	private String lastSecondInstitutionName;
	/**
	 * The element types, not the field names, tie each of the three lists to its bean.
	 */
	private List<VideoInfoJsonBean> diagnosisConfig;
	private List<AskInfoJsonBean> askConfig;
	private List<TelInfoJsonBean> teleConsultationConfig;
	
	public DoctorListItemJsonBean() {
		
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getJobposition() {
		return jobposition;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setJobposition(String jobposition) {
		this.jobposition = jobposition;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDiseasestext() {
		return diseasestext;
	}
	public void setDiseasestext(String diseasestext) {
		this.diseasestext = diseasestext;
	}
	public String getLastFirstInstitutionName() {
		return lastFirstInstitutionName;
	}
	public void setLastFirstInstitutionName(String lastFirstInstitutionName) {
		this.lastFirstInstitutionName = lastFirstInstitutionName;
	}
	public String getLastSecondInstitutionName() {
		return lastSecondInstitutionName;
	}
	public void setLastSecondInstitutionName(String lastSecondInstitutionName) {
		this.lastSecondInstitutionName = lastSecondInstitutionName;
	}
	/**
	 * Returns the stored list itself, so changes a caller makes show through this bean too; the
	 * same holds for the other two lists.
	 */
	public List<VideoInfoJsonBean> getDiagnosisConfig() {
		return diagnosisConfig;
	}
	public void setDiagnosisConfig(List<VideoInfoJsonBean> diagnosisConfig) {
		this.diagnosisConfig = diagnosisConfig;
	}
	public List<AskInfoJsonBean> getAskConfig() {
		return askConfig;
	}
	public void setAskConfig(List<AskInfoJsonBean> askConfig) {
		this.askConfig = askConfig;
	}
	public List<TelInfoJsonBean> getTeleConsultationConfig() {
		return teleConsultationConfig;
	}
	public void setTeleConsultationConfig(
			List<TelInfoJsonBean> teleConsultationConfig) {
		this.teleConsultationConfig = teleConsultationConfig;
	}
}
