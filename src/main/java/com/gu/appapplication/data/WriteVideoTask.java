/*
 * Stores a received video message's bytes in DataManager's video directory from a separate thread,
 * naming the file after the whole message text. After a successful write, the message goes to the
 * delegate if one was given. Otherwise a chat notification is updated and a count-change broadcast
 * is sent for the patient or doctor client. Any failure returns without notifying the delegate.
 */
package com.gu.appapplication.data;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.NotificationController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WriteVideoTask extends Thread
{
	private byte[]					data;
	private AVIMTypedMessage			msg;
	private AppApplication.MessageDelegate rcdelegate;
	private Context context;
	
	public WriteVideoTask(Context context,byte[] data, AVIMTypedMessage msg, AppApplication.MessageDelegate rcdelegate)
	{
		super();
		this.msg = msg;
		this.data = data;
		this.rcdelegate = rcdelegate;
		this.context = context;
	}

	@Override
	public void run()
	{
		super.run();
		
		System.out.println("收到视频文件，正在存入磁盘中。。");
		
		AVIMVideoMessage amsg = (AVIMVideoMessage) msg;
		
		String dir = DataManager.getInstance().getVideoPath();
		
		System.out.println("收到的视频文件 文件名是="+amsg.getText());
		
		// String.valueOf turns a null text into "null", so the length check cannot throw.
		if(!isPlainFileName(String.valueOf(amsg.getText())))
		{
			rcdelegate = null;
			data =null;
			return;
		}
		
		String path = dir+File.separator+amsg.getText();           //使用视频消息自带的文本
		
		File fdir = new File(dir);
		
		if(!fdir.exists())
			fdir.mkdirs();
		
		File file = new File(path);

		// An existing file is not recreated; the FileOutputStream in writeFile truncates it before
		// writing.
		if(!file.exists())
		{
			try
			{
				file.createNewFile();
			} catch (IOException e1)
			{
				e1.printStackTrace();
				rcdelegate = null;
				data =null;
				return;
			}    
		}
		
		boolean result = writeFile(file, data);
		data = null;

		// A failed write deletes the file, including one that existed before this task ran.
		if(!result)
		{
			System.out.println("写文件出错");
			file.delete();
		}
		else
		{
			if(rcdelegate!=null)
			{
				rcdelegate.notifyRcvMsg(msg);
				// The delegate is dropped after one call, so this thread keeps no reference to it.
				rcdelegate = null;
			}
			else
			{	
				DataManager dataManager  = DataManager.getInstance();
				
				String nickname = MessageUtil.getVideomsgNickName(context, msg);
				if(dataManager.getClientType(context).equals("P"))
				{
					
					NotificationController.getInstance().updateChatNotification(context,"PATIENT_START_CHATACTIVITY",msg.getConversationId(), msg.getFrom(),nickname, "您有一条视频消息");
					context.sendBroadcast(new Intent("NUMCHANGE_PATIENT_RC_ACTION"));
					
				}
				else if(dataManager.getClientType(context).equals("D"))
				{
					NotificationController.getInstance().updateChatNotification(context,"DOCTOR_START_CHATACTIVITY",msg.getConversationId(), msg.getFrom(),nickname, "您有一条视频消息");
					context.sendBroadcast(new Intent("NUMCHANGE_DOCTOR_RC_ACTION"));
				}
			}
			
		}
		
	}
	
	private static boolean isPlainFileName(String name)
	{
		// A name passes only if it is non-empty, not "." or "..", and equal to its own
		// File.getName, so any separator, as in "x/y.mp4", rejects it.
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}
	
	/**
	 * Returns true only when both write and close succeed; a failed write still attempts to close
	 * the stream.
	 */
	private boolean writeFile(File file, byte[] data)
	{
		boolean success = false;
		FileOutputStream out;
		try
		{
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			return success;
		} 
		
		try
		{
			out.write(data);
			out.close();
			success = true;
		} catch (IOException e)
		{
			e.printStackTrace();
			try
			{
				out.close();
			} catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}
		return success;
		
	}
}
