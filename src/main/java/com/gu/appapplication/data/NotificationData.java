/*
 * Bundles a sender name, an update time kept as an unparsed string and a LeanCloudDataJsonBean.
 * The constructor assigns all three as given, and each setter stores the new value with no checks.
 */
package com.gu.appapplication.data;

import com.gu.appapplication.jsonbean.LeanCloudDataJsonBean;

// stores parsed data from a notification

public class NotificationData {
	
	private LeanCloudDataJsonBean bean;
	private String updatedAt;
	private String sendName;
	
	public NotificationData(String _sendName, String _updatedAt, LeanCloudDataJsonBean _bean){
		
		updatedAt = _updatedAt;
		bean = _bean;
		sendName = _sendName;
	}
	
	public String getSendName()
	{
		return sendName;
	}
	
	public void setSendName(String name)
	{
		sendName = name;
	}
	
	public String getUpdatedAt()
	{
		return updatedAt;
	}
	
	public void setUpdatedAt(String time)
	{
		updatedAt = time;
	}
	
	public LeanCloudDataJsonBean getBean()
	{
		return bean;
	}
	
	public void setBean(LeanCloudDataJsonBean _bean)
	{
		bean = _bean;
	}
}
