/*
 * Turns JSON strings from the server into bean objects and lists, using org.json to check and walk
 * the structure and Gson to map each element onto a bean class. Every method is static and
 * independent: no state is shared between calls, so they can be called in any order. List parsers
 * append to a list the caller supplies and return a boolean, while single-object parsers return
 * the bean or null. Most failures are printed to the console rather than thrown.
 * changeAskInfoSettingById goes the other way, editing one field of matching entries and writing
 * the array back to a string.
 */
package com.gu.appapplication.controller;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.appapplication.jsonbean.AcceptRequestListItemJsonBean;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.jsonbean.AskInfoJsonBean;
import com.gu.appapplication.jsonbean.BalanceDetailJsonBean;
import com.gu.appapplication.jsonbean.CompleteInfoDistrictJsonBean;
import com.gu.appapplication.jsonbean.CompleteInfoHostpitalJsonBean;
import com.gu.appapplication.jsonbean.CompleteInfoKeshiJsonBean;
import com.gu.appapplication.jsonbean.CompleteInfoProvinceJsonBean;
import com.gu.appapplication.jsonbean.DoctorListItemJsonBean;
import com.gu.appapplication.jsonbean.HospitalInfoJsonBean;
import com.gu.appapplication.jsonbean.MessageJsonBean;
import com.gu.appapplication.jsonbean.NeedRechargeJsonBean;
import com.gu.appapplication.jsonbean.OrderJsonBean;
import com.gu.appapplication.jsonbean.QrCodeDoctorJsonBean;
import com.gu.appapplication.jsonbean.RdInfoListJsonBean;
import com.gu.appapplication.jsonbean.ServiceMsgJsonBean;
import com.gu.appapplication.jsonbean.SubjectJsonBean;
import com.gu.appapplication.jsonbean.TagGroupItemJsonBean;
import com.gu.appapplication.jsonbean.TagItemJsonBean;
import com.gu.appapplication.jsonbean.TelInfoJsonBean;
import com.gu.appapplication.jsonbean.TelInfoListJsonBean;
import com.gu.appapplication.jsonbean.VideoInfoJsonBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONController {
	/**
	 * Returns true for null, an empty string, text that is not a JSON array, or an empty array, so
	 * only a non-empty array gives false; for example "[]" gives true and "[{}]" gives false.
	 */
	public static boolean askInfoEmpty(String jsonstr){
		boolean result = true;
		if (jsonstr == null || jsonstr.equals(""))
			return result;
		JSONArray jsonArray;
		try{
			jsonArray = new JSONArray(jsonstr);
    	}
    	catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("json解析异常");
    		return result;
    	}
		if (jsonArray.length() != 0)
			result = false;
		return result;
	}
	/**
	 * Appends only entries whose serviceType is exactly "O" and returns true once the whole array
	 * has been walked, even if nothing matched. If a JSONException occurs partway through, matches
	 * already appended stay in the list and the result is false.
	 */
	public static boolean parseAskOnceInfoSetting(String jsonstr,List<AskInfoJsonBean> list){
		boolean result = false;
		if (jsonstr == null || jsonstr.equals("") || list == null)
			return result;
		try {
	    	JSONArray jsonArray = new JSONArray(jsonstr);
	    	  for(int i=0; i < jsonArray.length(); i++){
	    		  JSONObject jsonobj = jsonArray.getJSONObject(i);
	    		  // A new Gson is created for each element; the result is the same as sharing one
	    		  // instance across the loop.
	    		  Gson gson = new Gson();
	    		  AskInfoJsonBean askinfo = gson.fromJson(jsonobj.toString(), AskInfoJsonBean.class);
	    		  if (askinfo.getServiceType().equals("O"))
	    			  list.add(askinfo);
	    	  } 
	    	  result = true;
        } 
        catch(JSONException e){
        	e.printStackTrace();
    		System.out.println("json解析异常");
        }
		return result;
	}
	/**
	 * Same walk as parseAskOnceInfoSetting, but keeps entries whose serviceType is exactly "L".
	 */
	public static boolean parseAskLongInfoSetting(String jsonstr,List<AskInfoJsonBean> list){
		boolean result = false;
		if (jsonstr == null || jsonstr.equals("") || list == null)
			return result;
		try {
	    	JSONArray jsonArray = new JSONArray(jsonstr);
	    	  for(int i=0; i < jsonArray.length(); i++){
	    		  JSONObject jsonobj = jsonArray.getJSONObject(i);
	    		  Gson gson = new Gson();
	    		  AskInfoJsonBean askinfo = gson.fromJson(jsonobj.toString(), AskInfoJsonBean.class);
	    		  if (askinfo.getServiceType().equals("L"))
	    			  list.add(askinfo);
	    	  } 
	    	  result = true;
        } 
        catch(JSONException e){
        	e.printStackTrace();
    		System.out.println("json解析异常");
        }
		return result;
	}
	/**
	 * Returns the first entry whose times equals time, or null; for example, entries with times 1
	 * and 3 and time=3 give the second entry.
	 */
	public static AskInfoJsonBean parseAskInfoSetting(String jsonstr, int time){
		if (jsonstr == null || jsonstr.equals(""))
			return null;
		AskInfoJsonBean askinfo = null;
		try {
	    	JSONArray jsonArray = new JSONArray(jsonstr);
	    	  for(int i=0; i < jsonArray.length(); i++){
	    		  JSONObject jsonobj = jsonArray.getJSONObject(i);
	    		  Gson gson = new Gson();
	    		  askinfo = gson.fromJson(jsonobj.toString(), AskInfoJsonBean.class);
	    		  if (askinfo.getTimes() == time)
	    			  return askinfo;
	    	  } 
	    	  // askinfo still holds the last entry parsed, which did not match, so it is reset to
	    	  // report "not found".
	    	  askinfo = null;
        } 
        catch(JSONException e){
        	e.printStackTrace();
    		System.out.println("json解析异常");
    		askinfo = null;
        }
		return askinfo;
	}
	/**
	 * Appends every entry without filtering. On a JSONException the whole list is cleared,
	 * including any items the caller had put in before the call, so the caller never sees a
	 * partial result.
	 */
	public static boolean parseReportTimeSetting(String jsonstr, List<AskInfoJsonBean> list){
		boolean result = false;
		if (jsonstr == null || jsonstr.equals("") || list == null)
			return result;
		try {
	    	JSONArray jsonArray = new JSONArray(jsonstr);
	    	  for(int i=0; i < jsonArray.length(); i++){
	    		  JSONObject jsonobj = jsonArray.getJSONObject(i);
	    		  Gson gson = new Gson();
	    		  AskInfoJsonBean askinfo = gson.fromJson(jsonobj.toString(), AskInfoJsonBean.class);
	    		  list.add(askinfo);
	    	  } 
	    	  result = true;
        } 
        catch(JSONException e){
        	e.printStackTrace();
    		System.out.println("json解析异常");
    		list.clear();
    		return result;
        }
		return result;
	}
	
	/**
	 * Parses the string as a JSON object first, so non-object text is rejected by org.json before
	 * Gson maps it. Gives null on empty input or on a JSONException.
	 */
	public static TelInfoListJsonBean parseTelSetting(String jsonstr){
		if (jsonstr == null || jsonstr.equals(""))
			return null;
		else{
			TelInfoListJsonBean result = null;
			try {
				JSONObject jsonobj = new JSONObject(jsonstr);
				Gson gson = new Gson();
				result = gson.fromJson(jsonobj.toString(),TelInfoListJsonBean.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	/**
	 * Same object-then-Gson path as parseTelSetting, mapped onto RdInfoListJsonBean.
	 */
	public static RdInfoListJsonBean parseRdSetting(String jsonstr){
		if (jsonstr == null || jsonstr.equals(""))
			return null;
		else{
			RdInfoListJsonBean result = null;
			try {
				JSONObject jsonobj = new JSONObject(jsonstr);
				Gson gson = new Gson();
				result = gson.fromJson(jsonobj.toString(),RdInfoListJsonBean.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	/**
	 * Expects an object whose "list" key holds the doctor array. A missing key or unparseable text
	 * returns false before the list is touched. Inside the loop, an element Gson cannot map is
	 * skipped and the loop goes on, while a JSONException ends it with false and keeps the items
	 * already appended.
	 */
	public static boolean parseFindDoctorList(String jsonstr,ArrayList<DoctorListItemJsonBean> list){
		if (list == null || jsonstr == null || jsonstr.equals(""))
			return false;
		JSONObject jsonObject;
    	try{
    		jsonObject = new JSONObject(jsonstr);
    	}
    	catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse json exception");
    		return false;
    	}
    	JSONArray jsonarray;
    	try{
    		jsonarray = (JSONArray) jsonObject.get("list");
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse jsonarray exception");
    		return false;
    		}
    	Gson gson = new Gson();
    	for(int i=0; i < jsonarray.length(); i++){
    		DoctorListItemJsonBean item;
    		try{
    		item = gson.fromJson(jsonarray.get(i).toString(), DoctorListItemJsonBean.class);
    		// Gson yields null for a JSON null element, so this check keeps nulls out of the list.
    		if (item != null)
    			list.add(item);
    		}
    		catch(JsonSyntaxException e){
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			e.printStackTrace();
    			System.out.println("parse jsonarray to bean exception!");
    			return false;
    		}
    	}
		return true;
	}
	/**
	 * Same per-item handling as parseFindDoctorList, but the input is the array itself rather than
	 * an object wrapping it.
	 */
	public static boolean parseSearchDoctorList(String jsonstr,ArrayList<DoctorListItemJsonBean> list){
		if (list == null || jsonstr == null || jsonstr.equals(""))
			return false;
		JSONArray jsonArray;
    	try{
    		jsonArray = new JSONArray(jsonstr);
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse jsonarray exception");
    		return false;
    		}
    	Gson gson = new Gson();
    	for(int i=0; i < jsonArray.length(); i++){
    		DoctorListItemJsonBean item;
    		try{
    		item = gson.fromJson(jsonArray.get(i).toString(), DoctorListItemJsonBean.class);
    		if (item != null)
    			list.add(item);
    		}
    		catch(JsonSyntaxException e){
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			e.printStackTrace();
    			System.out.println("parse jsonarray to bean exception!");
    			return false;
    		}
    	}
		return true;
	}
	
	/**
	 * Reads the array under the "hospital" key. Unmappable elements are skipped, and a
	 * JSONException stops the loop with false.
	 */
	public static boolean parseHospitalList(String jsonstr,List<HospitalInfoJsonBean> list){
		if (list == null || jsonstr == null || jsonstr.equals(""))
			return false;
		JSONObject jsonObject;
    	try{
    		jsonObject = new JSONObject(jsonstr);
    	}
    	catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse json exception");
    		return false;
    	}
    	JSONArray jsonarray;
    	try{
    		jsonarray = (JSONArray) jsonObject.get("hospital");
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse jsonarray exception");
    		return false;
    		}
    	Gson gson = new Gson();
    	for(int i=0; i < jsonarray.length(); i++){
    		HospitalInfoJsonBean item;
    		try{
    		item = gson.fromJson(jsonarray.get(i).toString(), HospitalInfoJsonBean.class);
    		if (item != null)
    			list.add(item);
    		}
    		catch(JsonSyntaxException e){
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			e.printStackTrace();
    			System.out.println("parse jsonarray to bean exception!");
    			return false;
    		}
    	}
		return true;
	}
	
	/**
	 * Passes the string straight to Gson with no org.json check. A JsonSyntaxException is not
	 * caught here, so it reaches the caller.
	 */
	public static NeedRechargeJsonBean parseNeedRechargeJson(String jsonstr){
		if (jsonstr == null || jsonstr.equals(""))
			return null;
		else{
			NeedRechargeJsonBean result = null;
			Gson gson = new Gson();
			result = gson.fromJson(jsonstr,NeedRechargeJsonBean.class);
			return result;
		}
	}
	
	/**
	 * Same pattern as parseHospitalList, reading the array under the "subject" key.
	 */
	public static boolean parseSubjectList(String jsonstr,List<SubjectJsonBean> list){
		if (list == null || jsonstr == null || jsonstr.equals(""))
			return false;
		JSONObject jsonObject;
    	try{
    		jsonObject = new JSONObject(jsonstr);
    	}
    	catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse json exception");
    		return false;
    	}
    	JSONArray jsonarray;
    	try{
    		jsonarray = (JSONArray) jsonObject.get("subject");
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse jsonarray exception");
    		return false;
    		}
    	Gson gson = new Gson();
    	for(int i=0; i < jsonarray.length(); i++){
    		SubjectJsonBean item;
    		try{
    		item = gson.fromJson(jsonarray.get(i).toString(), SubjectJsonBean.class);
    		if (item != null)
    			list.add(item);
    		}
    		catch(JsonSyntaxException e){
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			e.printStackTrace();
    			System.out.println("parse jsonarray to bean exception!");
    			return false;
    		}
    	}
		return true;
	}
	/**
	 * Reads the array under the "diagnosisConfig" key and maps each element onto
	 * VideoInfoJsonBean.
	 */
	public static boolean parseVideoInfo(String jsonstr,List<VideoInfoJsonBean> list){
		if (list == null || jsonstr == null || jsonstr.equals(""))
			return false;
		JSONObject jsonObject;
    	try{
    		jsonObject = new JSONObject(jsonstr);
    	}
    	catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse json exception");
    		return false;
    	}
    	JSONArray jsonarray;
    	try{
    		jsonarray = (JSONArray) jsonObject.get("diagnosisConfig");
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse jsonarray exception");
    		return false;
    		}
    	Gson gson = new Gson();
    	for(int i=0; i < jsonarray.length(); i++){
    		VideoInfoJsonBean item;
    		try{
    		item = gson.fromJson(jsonarray.get(i).toString(), VideoInfoJsonBean.class);
    		if (item != null)
    			list.add(item);
    		}
    		catch(JsonSyntaxException e){
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			e.printStackTrace();
    			System.out.println("parse jsonarray to bean exception!");
    			return false;
    		}
    	}
		return true;
	}
	/**
	 * Reads the array under the "teleConsultationConfig" key and maps each element onto
	 * TelInfoJsonBean.
	 */
	public static boolean parseTelInfo(String jsonstr,List<TelInfoJsonBean> list){
		if (list == null || jsonstr == null || jsonstr.equals(""))
			return false;
		JSONObject jsonObject;
    	try{
    		jsonObject = new JSONObject(jsonstr);
    	}
    	catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse json exception");
    		return false;
    	}
    	JSONArray jsonarray;
    	try{
    		jsonarray = (JSONArray) jsonObject.get("teleConsultationConfig");
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse jsonarray exception");
    		return false;
    		}
    	Gson gson = new Gson();
    	for(int i=0; i < jsonarray.length(); i++){
    		TelInfoJsonBean item;
    		try{
    		item = gson.fromJson(jsonarray.get(i).toString(), TelInfoJsonBean.class);
    		if (item != null)
    			list.add(item);
    		}
    		catch(JsonSyntaxException e){
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			e.printStackTrace();
    			System.out.println("parse jsonarray to bean exception!");
    			return false;
    		}
    	}
		return true;
	}
	/**
	 * Returns the value of the "message" key. Gives null if the text is not a JSON object or the
	 * key is absent.
	 */
	public static String parseRechargeFormJson(String jsonstr){
		JSONObject jsonObject;
    	try{
    		jsonObject = new JSONObject(jsonstr);
    	}
    	catch(JSONException e){
    		e.printStackTrace();
    		return null;
    	}
    	String result = null;
    	try{
    		result = (String) jsonObject.get("message");
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		return null;
    	}
		return result;
	}
	
	
	/**
	 * Rebuilds the array and changes isShow on every entry whose id equals id. Matching entries
	 * are serialized again through Gson, so their fields follow the bean; other entries are kept
	 * as their original JSONObject, unknown keys included. Boolean.valueOf gives true only for
	 * "true" in any letter case, so for example "TRUE" gives true while "yes" or null give false.
	 * Returns null on empty input or a parse failure.
	 */
	public static String changeAskInfoSettingById(String jsonstr, Long id, String isshowstr){
		String result = null;
		if (jsonstr == null || jsonstr.equals(""))
			return result;
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		Gson gson = new Gson();
		try {
	    	JSONArray jsonArray = new JSONArray(jsonstr);
	    	  for(int i=0; i < jsonArray.length(); i++){
	    		  JSONObject jsonobj = jsonArray.getJSONObject(i);
	    		  AskInfoJsonBean askinfo = gson.fromJson(jsonobj.toString(), AskInfoJsonBean.class);
	    		  // Long.equals compares by value, so ids match even when the two Long objects are
	    		  // different instances.
	    		  if (askinfo.getId().equals(id)){
	    			  askinfo.setIsShow(Boolean.valueOf(isshowstr));
	    			  jsonobj = new JSONObject(gson.toJson(askinfo, AskInfoJsonBean.class));
	    		  }
	    		  list.add(jsonobj);
	    	  } 
        } 
        catch(JSONException e){
        	e.printStackTrace();
    		System.out.println("json解析异常");
    		return result;
        }
		// The array is built from the collected objects in their original order, so positions stay
		// the same.
		JSONArray array = new JSONArray(list);
		result = array.toString();
		list.clear();
		System.out.println("转化后结果 json str="+result);
		return result;
	}
	
	/**
	 * Maps the whole string onto QrCodeDoctorJsonBean with Gson; syntax errors are not caught and
	 * reach the caller.
	 */
	public static QrCodeDoctorJsonBean parseDoctorInfo(String jsonstr){
		QrCodeDoctorJsonBean result = null;
		if (jsonstr == null || jsonstr.equals(""))
			return result;
		Gson gson = new Gson();
		result = gson.fromJson(jsonstr, QrCodeDoctorJsonBean.class);
		return result;
	}
	/**
	 * Unlike the doctor parsers, this has no empty-string check: "" fails in JSONArray and gives
	 * false. There is also no null filter, so a JSON null element is appended as null, and Gson
	 * mapping errors are not caught here.
	 */
	public static boolean parseAddressList(String jsonstr,List<AddressListItemJsonBean> list){
		boolean result = false;
		if (list == null || jsonstr == null)
			return result;
		try{
			Gson gson = new Gson();
			JSONArray array = new JSONArray(jsonstr);
			for (int i = 0;i<array.length();i++){
				list.add(gson.fromJson(array.get(i).toString(),AddressListItemJsonBean.class));
			}
			result = true;
		}
		  catch(JSONException e){
			  result = false;
		    	e.printStackTrace();
		    }
		return result;
	}
	/**
	 * Both arrays, "list" and "personlabel", are fetched before either loop starts. A missing or
	 * non-array key therefore returns false with both lists unchanged.
	 */
	public static boolean parseFindTagByPersonJsonList(String jsonstr,List<TagItemJsonBean> list_hospital,List<TagItemJsonBean> list_person){
		boolean result = false;
		if (list_person == null || list_hospital == null || jsonstr == null)
			return result;
		try {
			JSONObject json = new JSONObject(jsonstr);
			JSONArray array_hospital = json.getJSONArray("list");
			JSONArray array_person = json.getJSONArray("personlabel");
			Gson gson = new Gson();
			// Hospital tags go into list_hospital and personal tags into list_person, keeping
			// their array order.
			for (int i = 0;i<array_hospital.length();i++){
				list_hospital.add(gson.fromJson(array_hospital.get(i).toString(),TagItemJsonBean.class));
			}
			for (int i = 0;i<array_person.length();i++){
				list_person.add(gson.fromJson(array_person.get(i).toString(),TagItemJsonBean.class));
			}
			result = true;
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Top-level array mapped onto TagGroupItemJsonBean. The result is false only when org.json
	 * fails, and elements appended before that stay in the list.
	 */
	public static boolean parseTagGroupList(String jsonstr,List<TagGroupItemJsonBean> list){
		boolean result = false;
		if (list == null || jsonstr == null)
			return result;
		try{
			JSONArray array = new JSONArray(jsonstr);
			Gson gson = new Gson();
			for (int i = 0;i<array.length();i++){
				list.add(gson.fromJson(array.get(i).toString(),TagGroupItemJsonBean.class));
			}
			result = true;
		}
		catch (JSONException e){
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/*
	 * 获取complete_info地域信息 start*/
	public static boolean parseCompleteProvince(String jsonstr,List<CompleteInfoProvinceJsonBean> list){
		// This and the keshi, hospital and district parsers below share one pattern: a top-level
		// array, each element appended unfiltered, true on success, and false with a printed trace
		// on a JSONException.
		boolean result = false;
		if (list == null || jsonstr == null)
			return result;
		try{
			JSONArray array = new JSONArray(jsonstr);
			Gson gson = new Gson();
			for (int i = 0;i<array.length();i++){
				list.add(gson.fromJson(array.get(i).toString(),CompleteInfoProvinceJsonBean.class));
			}
			result = true;
		}
		catch (JSONException e){
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Maps each element of the top-level array onto CompleteInfoKeshiJsonBean.
	 */
	public static boolean parseCompleteKeshi(String jsonstr,List<CompleteInfoKeshiJsonBean> list){
		boolean result = false;
		if (list == null || jsonstr == null)
			return result;
		try{
			JSONArray array = new JSONArray(jsonstr);
			Gson gson = new Gson();
			for (int i = 0;i<array.length();i++){
				list.add(gson.fromJson(array.get(i).toString(),CompleteInfoKeshiJsonBean.class));
			}
			result = true;
		}
		catch (JSONException e){
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Maps each element of the top-level array onto CompleteInfoHostpitalJsonBean.
	 */
	public static boolean parseCompleteHospitalList(String jsonstr,List<CompleteInfoHostpitalJsonBean> list){
		boolean result = false;
		if (list == null || jsonstr == null)
			return result;
		try{
			JSONArray array = new JSONArray(jsonstr);
			Gson gson = new Gson();
			for (int i = 0;i<array.length();i++){
				list.add(gson.fromJson(array.get(i).toString(),CompleteInfoHostpitalJsonBean.class));
			}
			result = true;
		}
		catch (JSONException e){
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Maps each element of the top-level array onto CompleteInfoDistrictJsonBean.
	 */
	public static boolean parseCompleteDistrictList(String jsonstr,List<CompleteInfoDistrictJsonBean> list){
		boolean result = false;
		if (list == null || jsonstr == null)
			return result;
		try{
			JSONArray array = new JSONArray(jsonstr);
			Gson gson = new Gson();
			for (int i = 0;i<array.length();i++){
				list.add(gson.fromJson(array.get(i).toString(),CompleteInfoDistrictJsonBean.class));
			}
			result = true;
		}
		catch (JSONException e){
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	/*
	 * 获取complete_info地域信息 end*/
	public static boolean parseOrderList(String jsonstr,List<OrderJsonBean> list){
		// Top-level order array. Elements Gson cannot map are skipped, and a JSONException stops
		// the loop with false while keeping earlier items.
		if (list == null || jsonstr == null || jsonstr.equals(""))
			return false;
		JSONArray jsonarray;
    	try{
    		jsonarray = new JSONArray(jsonstr);
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse jsonarray exception");
    		return false;
    		}
    	Gson gson = new Gson();
    	for(int i=0; i < jsonarray.length(); i++){
    		OrderJsonBean item;
    		try{
    		item = gson.fromJson(jsonarray.get(i).toString(), OrderJsonBean.class);
    		if (item != null)
    			list.add(item);
    		}
    		catch(JsonSyntaxException e){
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			e.printStackTrace();
    			System.out.println("parse jsonarray to bean exception!");
    			return false;
    		}
    	}
		return true;
	}
	/*
	 * 获取留言List start*/
	public static MessageJsonBean parseMessgeJson(String jsonstr){
		// Gson maps the whole string directly, so malformed text throws to the caller instead of
		// returning null.
		if (jsonstr == null || jsonstr.equals(""))
			return null;
		else{
			MessageJsonBean result = null;
			Gson gson = new Gson();
			result = gson.fromJson(jsonstr,MessageJsonBean.class);
			return result;
		}
	}
	/*
	 * 获取留言List end*/
	/*
	 * 获取新消息列表 begin*/
	public static boolean parseNewMessageList(String jsonstr,List<ServiceMsgJsonBean> list){
		// The exact text "{total: 0}" returns false at once, without printing a trace. Other
		// spacings of it still fail in JSONArray and give false too, but with a printed trace.
		if (list == null || jsonstr == null || jsonstr.equals("")||jsonstr.equals("{total: 0}"))
			return false;
		JSONArray jsonarray;
    	try{
    		jsonarray = new JSONArray(jsonstr);
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse jsonarray exception");
    		return false;
    		}
    	Gson gson = new Gson();
    	for(int i=0; i < jsonarray.length(); i++){
    		ServiceMsgJsonBean item;
    		try{
    		item = gson.fromJson(jsonarray.get(i).toString(), ServiceMsgJsonBean.class);
    		if (item != null)
    			list.add(item);
    		}
    		catch(JsonSyntaxException e){
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			e.printStackTrace();
    			System.out.println("parse jsonarray to bean exception!");
    			return false;
    		}
    	}
		return true;
	}
	/*
	 * 获取新消息列表 end*/
	
	public static boolean parseBalanceDetailList(String jsonstr,List<BalanceDetailJsonBean> list){
		// Top-level array of balance details, with the same skip-or-abort handling as
		// parseOrderList.
		if (list == null || jsonstr == null || jsonstr.equals(""))
			return false;
		JSONArray jsonarray;
    	try{
    		jsonarray = new JSONArray(jsonstr);
    	}
		catch(JSONException e){
    		e.printStackTrace();
    		System.out.println("parse jsonarray exception");
    		return false;
    		}
    	Gson gson = new Gson();
    	for(int i=0; i < jsonarray.length(); i++){
    		BalanceDetailJsonBean item;
    		try{
    		item = gson.fromJson(jsonarray.get(i).toString(), BalanceDetailJsonBean.class);
    		if (item != null)
    			list.add(item);
    		}
    		catch(JsonSyntaxException e){
    			e.printStackTrace();
    		}
    		catch(JSONException e){
    			e.printStackTrace();
    			System.out.println("parse jsonarray to bean exception!");
    			return false;
    		}
    	}
		return true;
	}

	/**
	 * Top-level array mapped onto AcceptRequestListItemJsonBean with no per-item filter, so a JSON
	 * null element is appended as null.
	 */
	public static boolean parseAcceptRequestList(String jsonstr,List<AcceptRequestListItemJsonBean> list){
		boolean result = false;
		if (list == null || jsonstr == null)
			return result;
		try{
			JSONArray array = new JSONArray(jsonstr);
			Gson gson = new Gson();
			for (int i = 0;i<array.length();i++){
				list.add(gson.fromJson(array.get(i).toString(),AcceptRequestListItemJsonBean.class));
			}
			result = true;
		}
		catch (JSONException e){
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * There are no checks here: a null string gives null from Gson, and malformed text throws to
	 * the caller.
	 */
	public static KanghubangData parseKanghuBangData(String jsonstr){
		Gson g = new Gson();
		return g.fromJson(jsonstr, KanghubangData.class);
	}
}
