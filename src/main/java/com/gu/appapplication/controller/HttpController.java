/*
 * Sends HTTP GET requests, URL-encoded form POSTs and multipart uploads through the Apache HTTP
 * client, and returns the response body as a String or byte array, or null when a step fails. Most
 * methods follow one path. They build the request, attach the caller's cookie string as a cookie
 * header, and get a fresh client from makeHttpClient with a 7000 ms connect and read timeout. They
 * then execute the request and read the body through inputstreamToString only when the status is
 * 200. The multipart methods create their client directly, so library default timeouts apply to
 * them. Only login and regist read cookies back: when the JSON reply contains a true status they
 * pull one named cookie out of the Set-Cookie headers and store it through DataManager, while the
 * other methods receive a cookie string from their callers. The class has no mutable fields, so
 * calls share nothing except what DataManager stores.
 */
package com.gu.appapplication.controller;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.gu.appapplication.data.DataManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several of the Apache HTTP client and multipart classes used throughout are deprecated, so the
 * deprecation warning is silenced once for the whole class.
 */
@SuppressWarnings("deprecation")
public class HttpController {

	/**
	 * Milliseconds. Each caller of makeHttpClient passes it as both the connection timeout and the
	 * socket read timeout, so a slow server fails a request after 7 seconds without data on a
	 * single read, not after 7 seconds in total.
	 */
	private static final int TIMEOUT = 7000;

	
	//给HttpGet增加cookie属性
	public static void addGetCookies(HttpGet request,String cookiestr){
		// addHeader appends rather than replaces, so calling this twice on one request sends two
		// cookie headers. The string goes out exactly as given, for example "_bkmy_m_l_u_=abc" as
		// built by getCookies.
		request.addHeader("cookie",cookiestr);
	}
	
	//给HttpPost增加cookie属性
	public static void addPostCookies(HttpPost request,String cookiestr){
		// Same as the GET variant. The POST helpers call it before setting the entity; headers and
		// body are independent, so that order does not matter.
		request.addHeader("cookie",cookiestr);
	}
	
	//新建一个HttpClient请求
	private static DefaultHttpClient makeHttpClient(int rTimeOut,int sTimeOut){
		// Each call builds a separate client with its own connection manager, so connections are
		// never pooled across requests. rTimeOut bounds establishing the connection, and sTimeOut
		// bounds each wait for data once connected, both in milliseconds.
		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置请求超时时间
		HttpConnectionParams.setConnectionTimeout(httpParams, rTimeOut);
		HttpConnectionParams.setSoTimeout(httpParams, sTimeOut);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		return client;
	}
	
	//从HttpResponse网页请求之后返回的消息中得到cookie的信息字符串。
	public static String getCookies(HttpResponse httpResponse){
		// Stays null unless a matching cookie is found. login and regist pass whatever comes back
		// straight to DataManager.
		String cookiesec = null;
        Header[] heads = httpResponse.getHeaders("Set-Cookie");
		String headstr = heads.toString();
		// This loop only prints each header's name. The cookie string is built by the loop further
		// down.
		for(int i=0; i<heads.length; i++){
			System.out.println("一条:"+heads[i].getName());
		}
		if(headstr!=null){
			StringBuffer cookiestr = new StringBuffer();
			for(int h=0;h<heads.length;h++){
				String cookie = heads[h].getValue();
				System.out.println("heads="+heads[h].getName());
				if(cookie.indexOf("_bkmy_m_l_u_")!=1){
					// Splitting at ";" separates the name=value pair from the cookie attributes. A
					// value "JSESSIONID=x; _bkmy_m_l_u_= abc ; Path=/" gives three parts, the
					// second one matches below, and the result is "_bkmy_m_l_u_=abc".
					String[] cookieval = cookie.split(";");
					for(int i=0;i<cookieval.length;i++){
						// Each part is split at the first "=" only, and everything after it is
						// kept. So "_bkmy_m_l_u_=a=b" yields "_bkmy_m_l_u_=a=b". Surrounding
						// spaces are trimmed from both name and value.
						String[] single = cookieval[i].split("=", 2);
						// Only the exact trimmed name matches, so a cookie named "x_bkmy_m_l_u_"
						// or one spelled with different letter case is skipped.
						if(single[0].trim().equals("_bkmy_m_l_u_")){
							cookiestr.append("_bkmy_m_l_u_=");
							if(single.length>1){
								cookiestr.append(single[1].trim());
							}else{
								// A part with no "=" still produces "_bkmy_m_l_u_=" with an empty
								// value rather than null.
								cookiestr.append("");
							}
							
							Log.e("----cookie str=","found");
							// Returns on the first match, so the buffer never holds more than one
							// entry, and later Set-Cookie headers are ignored even if they carry
							// the same name again.
							return cookiestr.toString();
						}
					}
				}
			}
		}
		
		// Reached when no header carries the cookie, including a response with no Set-Cookie
		// headers at all, where the outer loop runs zero times.
		return cookiesec;
	}
	
	//从Set-Cookie头信息数组中得到cookie的信息字符串。
	public static String getCookies(Header[] heads){
		// Parses the same way as the response-based overload, for callers that already hold the
		// Set-Cookie headers as an array. The only difference is the explicit null check below.
		String cookiesec = null;
		// A null array returns null before any parsing. An empty array also ends with null because
		// neither loop runs.
		if(heads==null){
			return cookiesec;
		}
		String headstr = heads.toString();
		for(int i=0; i<heads.length; i++){
			System.out.println("一条:"+heads[i].getName());
		}
		if(headstr!=null){
			StringBuffer cookiestr = new StringBuffer();
			for(int h=0;h<heads.length;h++){
				String cookie = heads[h].getValue();
				System.out.println("heads="+heads[h].getName());
				if(cookie.indexOf("_bkmy_m_l_u_")!=1){
					String[] cookieval = cookie.split(";");
					for(int i=0;i<cookieval.length;i++){
						// The split limit of 2 keeps any further "=" inside the value, just as in
						// the response-based overload.
						String[] single = cookieval[i].split("=", 2);
						if(single[0].trim().equals("_bkmy_m_l_u_")){
							cookiestr.append("_bkmy_m_l_u_=");
							if(single.length>1){
								cookiestr.append(single[1].trim());
							}else{
								cookiestr.append("");
							}
							
							Log.e("-----cookie str=","found");
							return cookiestr.toString();
						}
					}
				}
			}
		}
		
		return cookiesec;
	}
	
	
	//检查返回的json消息中的status的状态，如果true就返回true，否则就是false。
	public static boolean checkStatus(String result)
	{
			// This is a plain substring test, not JSON parsing. The text {"status":true} passes,
			// but {"status": true} with a space after the colon fails, and the text also matches
			// wherever it occurs, for example inside a nested object. A null result counts as
			// failure instead of throwing.
			return result != null && result.indexOf("\"status\":true") != -1;
	}
	
	//得到hospitalJson json字符串中的message的内容。
	public static String getMessage(String hospitalJson)
	{
		// Returns null when the text does not parse as a JSON object or has no "message" key. The
		// JSONException is printed, not rethrown.
		String msg =null;
		JSONObject jsonobj;
		try {
			jsonobj = new JSONObject(hospitalJson);
			msg = jsonobj.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return msg;
	}
	
	
	/**
	 * Unlike checkStatus, this parses the JSON, so spacing around the colon does not matter. It
	 * returns false for an explicit false and also for a parse error or a missing key, so the
	 * caller cannot tell those cases apart.
	 */
	public static boolean getBooleanMessage(String hospitalJson)
	{
		JSONObject jsonobj;
		boolean msg =false;
		try {
			jsonobj = new JSONObject(hospitalJson);
			msg = jsonobj.getBoolean("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return msg;
	}
	
	
	/**
	 * Thin wrapper. The HttpGet constructor rejects a string that is not a valid URI with
	 * IllegalArgumentException, which is not caught here or in most callers.
	 */
	public static HttpGet makeGetRequest(String url) {
		return new HttpGet(url);
	}
	
	/**
	 * POST counterpart of makeGetRequest. The caller adds headers and an entity to the returned
	 * object, then passes it to getMethodPostRequestResult or executes it itself.
	 */
	public static HttpPost makePostRequest(String url){
		return new HttpPost(url);
	}

	/**
	 * 通过get请求，得到inputstream对象
	 */
	public static InputStream getInputStream(String url) {
		// Returns the unread content stream of a 200 response; the caller must read and close it.
		// Unlike getMethodGetRequestResult, this method never shuts the client down, so the stream
		// stays tied to the client's connection.
		InputStream in = null;
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpGet httpGet = makeGetRequest(url);
		HttpResponse response = null;
		try {
			// Any exception ends here and yields null, not only a timeout, even though the log
			// text always mentions a timeout.
			response = httpClient.execute(httpGet);
		} catch (Exception e) {
			System.out.println("---------访问超时...");
			return in;
		}
		
		// For a non-200 response, the status line is printed and null is returned without
		// consuming the body.
		final StatusLine statusLine = response.getStatusLine();
		if (statusLine.getStatusCode() == HttpStatus.SC_OK)
		{
			final HttpEntity responseEntity = response.getEntity();
			try {
				in = responseEntity.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("error status=" +statusLine);
		}
		
		return in;
	}

	/**
	 * 通过get请求，得到HttpEntity对象
	 */
	public static HttpEntity getHttpEntity(String url) {
		// Hands back the entity of a 200 response without reading it. Its content is still
		// streamed from the open connection, so the caller has to consume it; null comes back on
		// any execute failure or other status.
		HttpEntity entity = null;

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpGet httpGet = makeGetRequest(url);
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpGet);
		} catch (Exception e) {
			System.out.println("---------访问超时...");
			return entity;
		}

		final StatusLine statusLine = response.getStatusLine();
		if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
			final HttpEntity responseEntity = response.getEntity();
			entity = responseEntity;
		} else {
					System.out.println("error status=" + statusLine);
		}

		return entity;
	}

	/**
	 * 执行get请求，得到返回的字符串
	 */
	public static String getMethodGetRequestResult(HttpGet httpGet) {
		// Used by GetDoctorList and GetHospitalList. Along with getMethodPostRequestResult, it is
		// one of the two helpers here that shut the client's connection manager down, both after a
		// failed execute and in the finally block.
		String result = null;

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpGet);
		} catch (Exception e) {
			System.out.println("---------访问超时...");
			httpClient.getConnectionManager().shutdown();
			return result;
		}

		try {
			final StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				final HttpEntity responseEntity = response.getEntity();
				InputStream in = responseEntity.getContent();
				// The body is read fully into a String here, before the finally block closes the
				// connections, so the shutdown afterwards loses no data.
				result = inputstreamToString(in);
				
			} else {
						// A non-200 status prints the numeric code and leaves result null; the
						// body is not read.
						System.out.println("返回状态码=" +statusLine.getStatusCode());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
			
		}

		return result;
	}

	
	/**
	 * 执行post请求，得到返回的字符串
	 */
	public static String getMethodPostRequestResult(HttpPost httpPost) {
		// POST counterpart of getMethodGetRequestResult. The caller supplies the finished request,
		// cookies and entity included, and gets back the body of a 200 response or null.
		String result = null;

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpPost);
		} catch (Exception e) {
			System.out.println("访问超时。。。");
			httpClient.getConnectionManager().shutdown();
			return result;
		}

		try {
			final StatusLine statusLine = response.getStatusLine();
			// Unlike the GET variant, a non-200 status is not logged here; it simply yields null.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				final HttpEntity responseEntity = response.getEntity();
				InputStream in = responseEntity.getContent();
				result = inputstreamToString(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}
	/**
	 * 注册
	 * @param context
	 * @param url
	 * @param account
	 * @param password
	 * @param verifyCode
	 * @param nickName
	 * @param filepath
	 * @param domain
	 * @return 请求返回的json字符串，失败为null；如果status为true，就会通过DataManager保存cookie
	 */
	public static String regist(Context context,String url,String account,String password,String verifyCode,String nickName,String filepath, String domain){
		  // This client is created without makeHttpClient, so TIMEOUT does not apply and the
		  // library's default timeouts govern the upload.
		  DefaultHttpClient httpclient = new DefaultHttpClient();
		  HttpPost httpPost = new HttpPost(url);

	      // The entity carries UTF-8 as its charset, and each text part below is built with UTF-8
	      // as well, so non-ASCII account or nickname text is encoded consistently.
	      MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

	       try {
	    	   // If any StringBody fails, the whole call ends with null before a request is sent.
	    	   mulentity.addPart("account", new StringBody(account,Charset.forName("UTF-8")));
		       mulentity.addPart("password",  new StringBody(password,Charset.forName("UTF-8")));
		       mulentity.addPart("verifyCode",  new StringBody(verifyCode,Charset.forName("UTF-8")));
		       mulentity.addPart("nickName",  new StringBody(nickName,Charset.forName("UTF-8")));
		       mulentity.addPart("domain",  new StringBody(domain,Charset.forName("UTF-8")));
	       } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
	    	}
	       
	       // The file is optional. A null path or a path that does not exist is skipped, and
	       // registration goes ahead without the userBig part.
	       if(filepath!=null){
		    	File f = new File(filepath);
		    	if(f.exists()){
			    	FileBody filebody = new FileBody(f);
					mulentity.addPart("userBig", filebody);
		    	}
		    }
	      
	       httpPost.setEntity(mulentity);
	       
	      try {
	    	  HttpResponse response = httpclient.execute(httpPost);
	    	  // Only a 200 response is read. Any other code is printed and null is returned.
	    	  if(response.getStatusLine().getStatusCode()==200){
		    		HttpEntity entity = response.getEntity();
		    		InputStream is = entity.getContent();
		    		String result = inputstreamToString(is);
		    		// The server's status flag decides whether the cookie is kept. The body is
		    		// returned either way, so callers must check the status themselves.
		    		if(checkStatus(result)){
		    			String cookiestr = getCookies(response);
		    			// Whatever getCookies returns is passed to DataManager as is, including
		    			// null when no matching Set-Cookie header arrived.
		    			DataManager.getInstance().saveCookieStr(context, cookiestr);
		    			System.out.println("数据库中COOKIE已保存="+(DataManager.getInstance().getCookieStr(context)!=null));
		    		}
		    		return result;
		    	}else{
		    		System.out.println("status code="+response.getStatusLine().getStatusCode());
		    		return null;
		    	}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
				
		// Reached only after a ClientProtocolException or IOException from executing or reading.
		return null;
	}
	

	/**
	 * Reads a whole local file into memory. A missing file throws FileNotFoundException, and read
	 * errors are printed and rethrown, so unlike the network helpers this method reports failure
	 * by exception rather than by null.
	 */
	public static byte[] toByteArray(String filename) throws IOException {

		  File f = new File(filename);
		  if (!f.exists()) {
		   throw new FileNotFoundException(filename);
		  }

		  // Pre-sizing the buffer to the file length avoids regrowing it. A 3000-byte file is
		  // filled by reads of 1024, 1024 and 952 bytes.
		  ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
		  BufferedInputStream in = null;
		  try {
		   in = new BufferedInputStream(new FileInputStream(f));
		   int buf_size = 1024;
		   byte[] buffer = new byte[buf_size];
		   int len = 0;
		   while (-1 != (len = in.read(buffer, 0, buf_size))) {
		    bos.write(buffer, 0, len);
		   }
		   return bos.toByteArray();
		  } catch (IOException e) {
		   e.printStackTrace();
		   throw e;
		  } finally {
		   // The input is closed whether reading succeeded or failed. An error while closing is
		   // only printed, so it cannot replace the result or the exception already in flight.
		   try {
		    if (in != null) {
		     in.close();
		    }
		   } catch (IOException e) {
		    e.printStackTrace();
		   }
		   bos.close();
		  }
		 }
	
	 
	 /**
	  * Base64.DEFAULT wraps output lines at 76 characters and ends the output with a newline, so 3
	  * input bytes become 4 characters followed by a line break.
	  */
	 public static String byteToString(byte[] bytes){
		 //byte数组转成Base64字符串
		 return Base64.encodeToString(bytes, Base64.DEFAULT);
	 }
	 
	/**
	 * 重置密码验证
	 * @param context
	 * @param url
	 * @param username
	 * @param verifycode
	 * @return
	 */
	public static String resetPwcheck(Context context,String url,String username,String verifycode) {
		// Posts account and verifyCode as a UTF-8 form and returns the raw body of a 200 response.
		// Unlike login, it stores no cookie, and a non-200 status gives null without any log line.
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", username));
		params.add(new BasicNameValuePair("verifyCode", verifycode));
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("重置密码检测  httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			// Any exception from execute, whether a timeout or an unknown host, returns null.
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("重置密码检测  访问超时");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} 
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("重置密码检测~~~~~~~~~异常");
		}
		
		
		return result;
		
	}

	/**
	 * 重置密码
	 * @return
	 */
	public static String resetPw(Context context,String url,String account,String password,String repassword){
		// Sends account, password and repassword, in that order, as a UTF-8 form. The result is
		// null on an encoding error, any execute exception, a non-200 status or a read failure.
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("repassword", repassword));
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("重置密码  httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("重置密码 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} 
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("重置密码~~~~~~~~~异常");
		}
		
		
		return result;
	}
	
	
	/**
	 * 登录
	 * @param context
	 * @param url
	 * @param account
	 * @param password
	 * @param domain
	 * @return 请求返回的json字符串，失败为null；如果status为true，就会通过DataManager保存cookie
	 */
	public static String login(Context context,String url,String account,String password,String domain){
		// Posts account, password and domain as a UTF-8 form. The body comes back for any 200
		// response, but the cookie is extracted and saved only when checkStatus finds a true
		// status in it.
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("domain", domain));
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("登录   httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("登录 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
				if(checkStatus(result)){
					// The cookie is taken from this response's own Set-Cookie headers and saved
					// before login returns, so the save is finished by the time the caller gets
					// the body.
					String cookiestr = getCookies(httpResponse);
					DataManager.getInstance().saveCookieStr(context, cookiestr);
					System.out.println("登录 取出的COOKIE已保存="+(DataManager.getInstance().getCookieStr(context)!=null));
				}
			} else{
				System.out.println("return status code=" +httpResponse.getStatusLine().getStatusCode());
				// A non-200 status returns null at once. The body is not read and nothing is
				// saved.
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("登录 ~~~~~~~~~~~异常");
			// Any exception while reading or saving throws away the body as well, so null also
			// covers a 200 response whose processing failed.
			result = null;
		}
		
		return result;
	}
	
	/**
	 * HttpGet访问获得返回的数据
	 * @param url
	 * @return 返回内容的字节数组，失败为null
	 */
	public static byte[] download(String url){
	    // Buffers the whole body in memory using 128-byte reads. Returns null on execute failure,
	    // a non-200 status or a read error. The stream is closed whether the read succeeds or fails.
	    HttpGet httpRequest = makeGetRequest(url);
	    
	    // Uses the shared 7000 ms timeouts. No cookie header is sent; downloadQcode is the variant
	    // that adds one.
	    DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequest);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				// The output buffer grows as bytes arrive, so no content length is needed. For
				// example, a 300-byte body may come in as reads of 128, 128 and 44 bytes.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[128];
				int ch = -1;
				try {
					while ((ch = is.read(buf)) != -1) {
						bos.write(buf, 0, ch);
					}
				} finally {
					is.close();
				}
				byte[] result = bos.toByteArray();
				bos.close();
				is.close();
				return result;
			} 
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("~~~~~~~~~异常");
		}
		

		return null;
		
	}
	
	/**
	 * 带cookie的HttpGet访问，获得返回的数据
	 * @param url
	 * @param cookiestr
	 * @return 返回内容的字节数组，失败为null
	 */
	public static byte[] downloadQcode(String url, String cookiestr) {
		 // Same download as download(), with the caller's cookie string attached before the
		 // request is executed.
		 HttpGet httpRequest = makeGetRequest(url);
		 addGetCookies(httpRequest, cookiestr);
		 
	    DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			// Any execute failure returns null. Unlike download, only a short message is printed,
			// not the stack trace.
			httpResponse = httpClient.execute(httpRequest);
		} catch (Exception e) {
			System.out.println("下载头像  超时。。。");
			return null;
		}

		try{
			// A 200 body is buffered fully in memory. Any other status skips the read and falls
			// through to null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[128];
				int ch = -1;
				try {
					while ((ch = is.read(buf)) != -1) {
						bos.write(buf, 0, ch);
					}
				} finally {
					is.close();
				}
				byte[] result = bos.toByteArray();
				bos.close();
				is.close();
				return result;
			} 
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("~~~~~~~~~异常");
		}
		
	       return null;
	}

	/**
	 * Plain GET without cookies, delegated to getMethodGetRequestResult, which also shuts the
	 * client down. The result is null on any failure or a non-200 status.
	 */
	public static String GetDoctorList(
			String url) {
		
		HttpGet httpGet = new HttpGet(url);
		return getMethodGetRequestResult(httpGet);
	}
	
	/**
	 * Follows the same path as GetDoctorList; only the URL the caller passes differs.
	 */
	public static String GetHospitalList(
			String url) {

		HttpGet httpGet = new HttpGet(url);
		return getMethodGetRequestResult(httpGet);
	}

	/**
	 * A null or empty URL returns null without any request. Sends config, content under the name
	 * CONDITION, and title as UTF-8 multipart text, plus a file when a path is given. The client
	 * uses default timeouts rather than TIMEOUT.
	 */
	public static String submitOrder(String url,String cookiestr, String config,String content,String title, String filepath){
		if(url!=null && !url.equals("")){
		  DefaultHttpClient httpclient = new DefaultHttpClient();
		  HttpPost httpPost = new HttpPost(url);
		  //设置在request请求中的cookies
		  addPostCookies(httpPost, cookiestr);
		  
	      MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

	       try {
	    	   mulentity.addPart("config", new StringBody(config,Charset.forName("UTF-8")));
		       mulentity.addPart("CONDITION",  new StringBody(content,Charset.forName("UTF-8")));
		       mulentity.addPart("title",  new StringBody(title,Charset.forName("UTF-8")));
	       } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
	    	}
	       
	       // Unlike regist, this method does not check that the file exists. FileBody reads the
	       // file only when the body is written during execute.
	       if(filepath!=null){
		    	File f = new File(filepath);
			    	FileBody filebody = new FileBody(f);
					mulentity.addPart("file", filebody);
		    }
	      
	       httpPost.setEntity(mulentity);
	       
	      try {
				HttpResponse response = httpclient.execute(httpPost);
		    	if(response.getStatusLine().getStatusCode()==200){
		    		HttpEntity entity = response.getEntity();
		    		InputStream is = entity.getContent();
		    		// The body of a 200 response is returned whatever the server's status flag
		    		// says.
		    		return inputstreamToString(is);
		    	}else{
		    		System.out.println("status code="+response.getStatusLine().getStatusCode());
		    		return null;
		    	}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
		return null;
	}
	
	/**
	 * Posts config, phone, realname and diseaseDescription as a UTF-8 form with the caller's
	 * cookie. A null or empty URL returns null before any request.
	 */
	public static String submitTelOrder(String url,String cookiestr,String config,String phone,String realname,String diseaseDescription){
		String result = null;
		if(url==null || url.equals("")){
			return result;
		}
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("config", config));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("realname", realname));
		params.add(new BasicNameValuePair("diseaseDescription", diseaseDescription));
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("submitTelOrder httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			// Executing and reading share one try block that catches only ClientProtocolException
			// and IOException. A timeout, being an IOException, ends as null, while other runtime
			// exceptions reach the caller.
			httpResponse = httpClient.execute(httpRequst);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("status code=" +httpResponse.getStatusLine().getStatusCode());
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
				
		return result;
	}
	
	/**
	 * Collects the whole stream in 64-byte reads and decodes it once at the end with the platform
	 * default charset, which on Android is UTF-8. Because decoding waits until every byte is
	 * collected, a multi-byte character split across two reads stays intact.
	 */
	private static String inputstreamToString(InputStream in){
		String s = null;
		ByteArrayOutputStream byteos = null;
		
		// A null stream returns null before anything is opened.
		if(in==null){
			return null;
		}
		
		try{
			byte[] buf = new byte[64];
			int write = -1;
			
			byteos = new ByteArrayOutputStream();
			
			// For example, a 150-byte body may be read as 64, 64 and 22 bytes before read returns
			// -1.
			while( (write = in.read(buf)) != -1){
				byteos.write(buf,0,write);
			}
			
			// Reached only when reading finished. After an IOException, s stays null, so a partly
			// read body is discarded rather than returned.
			s = new String(byteos.toByteArray());
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			// The input stream is closed on every path past the null check, so callers never close
			// it themselves. Closing errors are only printed.
			try {
				if(in!=null){
					in.close();
					in = null;
				}
				
				if(byteos!=null){
					byteos.close();
					byteos = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
		
		
		return s;
	}
	
	/**
	 * 充值
	 * @param context
	 * @param url
	 * @param amount
	 * @param orderno
	 * @param cookiestr
	 * @return
	 */
	public static String recharge(Context context,String url,String amount,String orderno,String cookiestr){
		// Posts amount and orderno as a UTF-8 form with the caller's cookie. Both travel as the
		// strings given, so any number formatting is up to the caller. The result is the raw body
		// of a 200 response or null.
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("orderno", orderno));

		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("充值 httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("充值 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("充值~~~~~~~~~异常");
		}
		return result;
	}
	
	/**
	 * 获取qrcode请求的内容
	 * @param context
	 * @return
	 */
	public static String getQrCodeResult(Context context,String url,String cookiestr){
		// GET with the caller's cookie. It follows the same path as getStringContent(Context,
		// String, String) apart from its log text, returning the body of a 200 response or null.
		String result = null;
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("qrcode获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("qrcode~~~~~~~~~异常");
		}

		return result;
		
	}
	
	/**
	 * 获取我关注的好友数据
	 * @param context
	 * @return
	 */
	public static String reportDoctor(Context context,String url,String cookiestr){

		String result = null;
		// Same cookie GET path as getQrCodeResult; the URL alone decides what is fetched.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("qrcode获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("qrcode~~~~~~~~~异常");
		}

		return result;
		
	}
	
	
	/**
	 * 获取 我常用的联系人的收货地址列表
	 * @param cookiestr
	 * @return
	 */
	public static String getAdressList(Context context,String url,String cookiestr){
		String result = null;
		// Same cookie GET path as getQrCodeResult. The list comes back as the raw body text, and
		// parsing it is up to the caller.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("qrcode获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("qrcode~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 判断 我常用的联系人的收货地址列表是否需要重新加载
	 * @param cookiestr
	 * @return
	 */
	public static String getAdressChangeFlag(Context context,String url,String cookiestr){
		String result = null;
		// Same cookie GET path. The flag is returned as the raw body string; this method does not
		// interpret it.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("getAdressChangeFlag获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("getAdressChangeFlag~~~~~~~~~异常");
		}

		return result;
	}
	
	
	/**
	 * 添加好友标签
	 * @param url
	 * @param tagname
	 * @param personsid
	 * @param cookiestr
	 * @return
	 */
	public static String addNewTag(Context context,String url,String tagname,String personsid,String cookiestr){
		String result = null;
		// Posts labelName and personsid with the caller's cookie. personsid is sent as one string,
		// so several ids must already be joined into it by the caller.
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("labelName", tagname));
		params.add(new BasicNameValuePair("personsid", personsid));
	
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("addNewTag httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("addNewTag 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("addNewTag~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 按个人标签检索
	 * @param url
	 * @param cookiestr
	 * @return
	 */
	public static String findTagByPerson(Context context,String url,String cookiestr){
		String result = null;
		// Same cookie GET path as the other listing helpers. The body of a 200 response is
		// returned unparsed.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("findTagByPerson获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("findTagByPerson~~~~~~~~~异常");
		}

		return result;
	}
	
    /**
     * 获取标签组列表
     * @param url
     * @param cookiestr
     * @return
     */
	public static String GetTagGroup(Context context,String url,String cookiestr){
		String result = null;
		// Same cookie GET path. Any exception after execute is printed and leaves the result null.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("GetTagGroup获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("GetTagGroup~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 对标签的好友设置
	 * @param url
	 * @param labels
	 * @param cookiestr
	 * @return
	 */
	public static String updateTag(Context context,String url,String labels,String cookiestr){
		String result = null;
		// Posts a single labels field. The string is form-encoded as given, so a JSON value such
		// as {"a":1} goes out as %7B%22a%22%3A1%7D.
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("labels", labels));
	
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("updateTag httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTag 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTag~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 修改标签名称
	 * @param url
	 * @param labelName
	 * @param cookiestr
	 * @return
	 */
	public static String updateTagName(Context context,String url,String labelName,String cookiestr){
		String result = null;
		// Posts a single labelName field with the caller's cookie. The result is null on an
		// encoding error, an execute failure or a non-200 status.
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("labelName", labelName));
	
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("updateTagName httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTagName 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTagName返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTagName~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 对已有标签添加好友
	 * @param url
	 * @param personsid
	 * @param cookiestr
	 * @return
	 */
	public static String updateTagPersons(Context context,String url,String personsid,String cookiestr){
		String result = null;
		// Posts a single personsid field, passed through as given, with the caller's cookie.
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("personsid", personsid));
	
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("updateTagPersons httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTagPersons 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTagPersons返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTagPersons~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 删除标签组
	 * @param url
	 * @param cookiestr
	 * @return
	 */
	public static String deleteTag(Context context,String url,String cookiestr){
		String result = null;
		// Deletion here is a GET, not a POST: the request carries only the URL and the cookie,
		// like the listing helpers.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("deleteTag获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("deleteTag返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("deleteTag~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 获取服务器实名认证审核状态
	 * @param url
	 * @param cookiestr
	 * @return
	 */
	public static String getCheckStatus(Context context,String url,String cookiestr){
		String result = null;
		// Same cookie GET path. The review state comes back as the raw body text of a 200
		// response.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("getCheckStatus获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("getCheckStatus返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("getCheckStatus~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 获取实名认证提交的非中国的省份列表
	 * @param context
	 * @param cookiestr
	 * @return
	 */
	public static String getCompleteInfoProvince(Context context,String url,String cookiestr){
		String result = null;
		// The four getCompleteInfo methods share this same GET-with-cookie path and differ only in
		// their log text.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("getCompleteInfoProvince获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("getCompleteInfoProvince返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("getCompleteInfoProvince~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 获取实名认证提交的非中国的地区县列表
	 * @param context
	 * @param cookiestr
	 * @return
	 */
	public static String getCompleteInfoDistrict(Context context,String url,String cookiestr){
		String result = null;
		// Same path as getCompleteInfoProvince. Any exception while reading is printed and gives
		// null.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("getCompleteInfoDistrict获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("getCompleteInfoDistrict返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("getCompleteInfoDistrict~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 获取实名认证提交的非中国的医院列表
	 * @param context
	 * @param cookiestr
	 * @return
	 */
	public static String getCompleteInfoHospital(Context context,String url,String cookiestr){
		String result = null;
		// Same path as getCompleteInfoProvince. A non-200 status is printed with the method's name
		// and gives null.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("getCompleteInfoHospital获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("getCompleteInfoHospital返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("getCompleteInfoHospital~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 获取实名认证提交的非中国的科室列表
	 * @param context
	 * @param cookiestr
	 * @return
	 */
	public static String getCompleteInfoKeshi(Context context,String url,String cookiestr){
		String result = null;
		// Same path as getCompleteInfoProvince. Execute failures print a short timeout message and
		// return null.
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("getCompleteInfoKeshi获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("getCompleteInfoKeshi返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("getCompleteInfoKeshi~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 提交实名认证的信息
	 * @param url
	 * @param cookiestr
	 * @param urllist 依次为expert_work、expert_certificate、userBig三个文件的路径
	 * @return
	 */
	public static String submitCompleteInfo(String url,String cookiestr,String realname,String position,String keshi,String areacode,String introduction,List<String> urllist){
		// A null or empty URL skips everything and returns null. The client uses default timeouts,
		// not TIMEOUT.
		if(url!=null && !url.equals("")){
		  DefaultHttpClient httpclient = new DefaultHttpClient();
		  HttpPost httpPost = new HttpPost(url);
		  //设置在request请求中的cookies
		  addPostCookies(httpPost, cookiestr);
		
	      MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

	       try {
	    	   // The form field names differ from the parameter names: position goes out as
	    	   // hospital, keshi as subject, areacode as status, and introduction as diseasestext.
	    	   mulentity.addPart("realName", new StringBody(realname,Charset.forName("UTF-8")));
		       mulentity.addPart("hospital",  new StringBody(position,Charset.forName("UTF-8")));
		       mulentity.addPart("subject",  new StringBody(keshi,Charset.forName("UTF-8")));
		       mulentity.addPart("status",  new StringBody(areacode,Charset.forName("UTF-8")));
		       mulentity.addPart("diseasestext",  new StringBody(introduction,Charset.forName("UTF-8")));
	       } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
	    	}
	       
	       // A null or empty list returns null before any request is made.
	       if(urllist==null || urllist.isEmpty()){
	    	   return null;
	       }
	       
	       // The position in the list decides the field: index 0 becomes expert_work, 1 becomes
	       // expert_certificate, and 2 becomes userBig. If any of these files does not exist, the
	       // call returns null without sending anything.
	       File f1 = new File(urllist.get(0));
	       if(!f1.exists()){
	    	   return null;
	       }
	       FileBody filebody1 = new FileBody(f1);
	       mulentity.addPart("expert_work", filebody1);
	       
	       File f2 = new File(urllist.get(1));
	       if(!f2.exists()){
	    	   return null;
	       }
	       FileBody filebody2 = new FileBody(f2);
	       mulentity.addPart("expert_certificate", filebody2);
	       
	       File f3 = new File(urllist.get(2));
	       if(!f3.exists()){
	    	   return null;
	       }
	       FileBody filebody3 = new FileBody(f3);
	       mulentity.addPart("userBig", filebody3);
	      
	       httpPost.setEntity(mulentity);
	       
	      try {
	    	  HttpResponse response = httpclient.execute(httpPost);
	    	  if(response.getStatusLine().getStatusCode()==200){
		    		HttpEntity entity = response.getEntity();
		    		// inputstreamToString reads and closes the stream, and the body of a 200
		    		// response is returned as is.
		    		return inputstreamToString(entity.getContent());
		    	}else{
		    		System.out.println("status code="+response.getStatusLine().getStatusCode());
		    		return null;
		    	}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		}
		return null;
	}
	
	/**
	 * 带cookie的get请求，获取返回的字符串内容
	 * @param context
	 * @param url
	 * @param cookiestr
	 * @return
	 */
	public static String getStringContent(Context context,String url,String cookiestr){
		// GET with the caller's cookie, returning the raw body of a 200 response. The result is
		// null on any execute exception, a non-200 status or a read error.
		String result = null;
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("getStringContent获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("getStringContent返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("getStringContent~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * get请求，获取返回的字符串内容
	 * @param url
	 * @return
	 */
	public static String getStringContent(String url){
		// Same as the cookie overload but with no cookie header at all.
		String result = null;
		HttpGet httpRequst = new HttpGet(url);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("getStringContent获取数据 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("getStringContent返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("getStringContent~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 提现
	 * @param withdrawValue
	 * @param cookiestr
	 * @return
	 */
	public static String withDraw(Context context,String url,String withdrawValue,String cookiestr){
		String result = null;
		// Posts withdrawValue as a UTF-8 form field, passed through as the given string, with the
		// caller's cookie.
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("withdrawValue", withdrawValue));
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("withDraw httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("withDraw 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("withDraw返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("withDraw~~~~~~~~~异常");
		}

		return result;
	}

	/**
	 * 获取服务消息列表
	 * @param url
	 * @param cookiestr
	 * @return
	 */
	public static String getServiceMsgResult(String url,String cookiestr) {
		// GET with the caller's cookie. Only IOException is caught while reading, and a non-200
		// status gives null without a log line.
		String resStr = null;

		HttpGet get = new HttpGet(url);
		
		addGetCookies(get, cookiestr);
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(get);
		} catch (Exception e) {
			System.out.println("访问超时。。。");
			return resStr;
		}

		try {
			final StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				final HttpEntity responseEntity = httpResponse.getEntity();
				InputStream in = responseEntity.getContent();
				resStr = inputstreamToString(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resStr;
	}
	
	/**
	 * 系统消息标记已读
	 * @param url
	 * @param cookiestr
	 * @param id
	 * @return
	 */
	public static String setServiceMsgRead(String url,String cookiestr,Long id[]){
		String result = null;
		// A null or empty URL returns null before any request is built.
		if(url==null || url.equals("")){
			return result;
		}
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id.toString()));
	
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("updateTagName httpRequest设置参数异常~");
			return result;
		}
		
		// From here on, the path matches the other form POST helpers: shared timeouts, and the
		// body is read only on status 200.
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTagName 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTagName返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTagName~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 设置新的真实姓名
	 * @param url
	 * @param realName
	 * @param cookiestr
	 * @return
	 */
	public static String changeName(String url,String realName,String cookiestr){
		String result = null;
		// Posts a single realName field with the caller's cookie. The result is the raw body of a
		// 200 response or null.
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("realName", realName));
	
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("updateTagName httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTagName 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTagName返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTagName~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 上传头像
	 * @param url
	 * @param cookiestr
	 * @param file
	 * @return
	 */
	public static String uploadHeadImage(String url,String cookiestr,File file){
		String result = null;
		// A null or empty URL returns null without contacting the server.
		if(url==null || url.equals("")){
			return result;
		}
		
		  DefaultHttpClient httpclient = new DefaultHttpClient();
		  HttpPost httpPost = new HttpPost(url);
		  //设置在request请求中的cookies
		  addPostCookies(httpPost, cookiestr);
		  
	      MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
	      // The file is attached under the field fileinput with no existence check. This client
	      // has default timeouts, not TIMEOUT.
	      FileBody filebody = new FileBody(file);
	      mulentity.addPart("fileinput", filebody);
	       
	      httpPost.setEntity(mulentity);
	       
	      try {
	    	  HttpResponse response = httpclient.execute(httpPost);

	    	  if(response.getStatusLine().getStatusCode()==200){
		    		HttpEntity entity = response.getEntity();
		    		InputStream is = entity.getContent();
		    		result =  inputstreamToString(is);
		    	}else{
		    		System.out.println("status code="+response.getStatusLine().getStatusCode());
		    	}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  

		// Null unless the response was 200 and its body was read without an exception.
		return result;
	}
	
	/**
	 * 设置电话配置
	 * @param url
	 * @param id
	 * @param times
	 * @param amount
	 * @param cookiestr
	 * @return
	 */
	public static String updateTelConfig(String url,String id,String times,String amount,String cookiestr){
		// Posts id, times and amount as a UTF-8 form with the caller's cookie.
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("times", times));
		params.add(new BasicNameValuePair("amount", amount));
	
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("updateTelConfig httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}
	
    /**
     * 获取电话配置
     * @param url
     * @param cookiestr
     * @return
     */
	public static String getTelConfig(String url,String cookiestr){
		// Same cookie GET path as the listing helpers. The configuration comes back as the raw
		// body string.
		String result = null;
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 设置preson ask reward配置
	 * @param url
	 * @param id
	 * @param type
	 * @param amount
	 * @param cookiestr
	 * @return
	 */
	public static String updateRdConfig(String url,String id,String type,String amount,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Field names here do not follow the parameter names: type is sent under times, and amount
		// under rd_amount.
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("times", type));
		params.add(new BasicNameValuePair("rd_amount", amount));
	
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("updateTelConfig httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}
	
    /**
     * 获取person-ask-reward配置
     * @param url
     * @param cookiestr
     * @return
     */
	public static String getRdConfig(String url,String cookiestr){
		// Same cookie GET path as getTelConfig, with only the URL changed.
		String result = null;
		HttpGet httpRequst = new HttpGet(url);
		//设置在request请求中的cookies
		addGetCookies(httpRequst, cookiestr);

		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}
	
	
	/**
	 * 上传康护榜的内容
	 * @param url
	 * @param cookiestr
	 * @param id
	 * @param title
	 * @param text
	 * @param filelist 要上传的文件路径，以文件名作为表单字段名
	 * @param sendstr
	 * @return
	 */
	public static String SaveKanghuBang(String url,String cookiestr,String id,String title,String text,List<String> filelist,String sendstr){
		// A null or empty URL returns null without any request. The client uses default timeouts.
		if(url!=null && !url.equals("")){
		  DefaultHttpClient httpclient = new DefaultHttpClient();
		  HttpPost httpPost = new HttpPost(url);
		  //设置在request请求中的cookies
		  addPostCookies(httpPost, cookiestr);
		  
	      MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

	       try {
	    	   // id and sendstr are optional and left out when null or empty. title and text are
	    	   // always added.
	    	   if(id!=null && !id.equals("")){
	    		   mulentity.addPart("id", new StringBody(id,Charset.forName("UTF-8")));
	    	   }
	    	   if(sendstr!=null && !sendstr.equals("")){
	    		   mulentity.addPart("sendstr", new StringBody(sendstr,Charset.forName("UTF-8")));
	    	   }
		       mulentity.addPart("title", new StringBody(title,Charset.forName("UTF-8")));
		       mulentity.addPart("text",  new StringBody(text,Charset.forName("UTF-8")));
	       } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
	    	}
	       
	       // A null list returns null, but an empty list still sends the text parts with no files.
	       if(filelist==null){
	    	   return null;
	       }
	       
	       for (int i = 0; i < filelist.size(); i++) {
			    	File f = new File(filelist.get(i));
				    // If any file in the list does not exist, the call returns null before
				    // sending, even when earlier files were fine.
				    if(!f.exists()){
				    	return null;
				    }
				    FileBody filebody = new FileBody(f);
					Log.e("tag","存入filebody="+filelist.get(i));
					// The field name is the file's own name, so "dir/p.jpg" goes out as field
					// "p.jpg", and two paths ending in the same name give two parts with the same
					// field name.
					mulentity.addPart(f.getName(), filebody);
		      }
	      
	       httpPost.setEntity(mulentity);
	       
	      try {
				HttpResponse response = httpclient.execute(httpPost);
		    	if(response.getStatusLine().getStatusCode()==200){
		    		HttpEntity entity = response.getEntity();
		    		InputStream is = entity.getContent();
		    		return inputstreamToString(is);
		    	}else{
		    		System.out.println("status code="+response.getStatusLine().getStatusCode());
		    		return null;
		    	}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
		return null;
	}
	
	
	/**
	 * 更新个人信息，只提交gender、birthday、value中第一个非null的值
	 * @param url
	 * @param personalstate
	 * @param personalbirth
	 * @param personaladdress
	 * @param cookiestr
	 * @return	null 更新失败
     * 			其他  更新成功
	 */
	public static String updatePersonalInfo(String url,String personalstate,String personalbirth,String personaladdress,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the first non-null of the three values is sent: (null, b, c) sends birthday=b and
		// drops c. When all three are null, an empty form body is still posted.
		if(personalstate!=null){
			params.add(new BasicNameValuePair("gender", personalstate));
		}else if(personalbirth!=null){
			params.add(new BasicNameValuePair("birthday", personalbirth));
		}else if(personaladdress!=null){
			params.add(new BasicNameValuePair("value", personaladdress));
		}
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 根据标签id查询页面类型
	 * @return
	 */
	public static String searchHtmlByTagId(String url,String catalogId,String tagIds,String search,String cookiestr,boolean modeltype){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// tagIds, catalogId and search are optional and left out when null.
		if(tagIds!=null){
			params.add(new BasicNameValuePair("tagIds", tagIds));
		}
		
		if(catalogId !=null){
			params.add(new BasicNameValuePair("catalogId", catalogId));
		}
		
		if(search !=null){
			params.add(new BasicNameValuePair("search", search));
		}
		
		// modelType is always sent, as the text "true" or "false" produced by String.valueOf.
		params.add(new BasicNameValuePair("modelType", String.valueOf(modeltype)));
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 
	 * @param url
	 * @param queryAll
	 * @param query
	 * @param cookiestr
	 * @return
	 */
	public static String searchHtmlInIndexPage(String url,boolean queryAll,String query,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// search is optional, and modelType always carries queryAll as "true" or "false".
		if(query!=null){
			params.add(new BasicNameValuePair("search", query));
		}
		
		params.add(new BasicNameValuePair("modelType", String.valueOf(queryAll)));
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 
	 * @param url
	 * @param remarkName
	 * @param remark
	 * @param phone
	 * @param personId
	 * @param cookiestr
	 * @return
	 */
	public static String saveRemarkInfo(String url,String remarkName,String remark,String phone,String personId,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		// All four fields are optional and left out when null. With all of them null, an empty
		// form is still posted.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(remarkName!=null){
			params.add(new BasicNameValuePair("remarkName", remarkName));
		}

		if(remark!=null){
			params.add(new BasicNameValuePair("remark", remark));
		}

		if(phone!=null){
			params.add(new BasicNameValuePair("phone", phone));
		}

		if(personId!=null){
			params.add(new BasicNameValuePair("personId", personId));
		}
		
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}

	/**
	 * @param url
	 * @param patient
	 * @param title
	 * @param content
	 * @param time
	 * @param acographyType 就诊类型
	 * @param recordType	资料类型
	 * @param cookiestr
	 * @return
	 */
	public static String addField(String url,String patient,String title,String content,String time,String acographyType,String recordType,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// patient, acographyType and recordType are added unconditionally. title, content and time
		// are added only when non-null.
		params.add(new BasicNameValuePair("patient", patient));

		if(title!=null){
			params.add(new BasicNameValuePair("title", title));
		}

		if(content!=null){
			params.add(new BasicNameValuePair("content", content));
		}

		if(time!=null){
			params.add(new BasicNameValuePair("time", time));
		}
		
		params.add(new BasicNameValuePair("acographyType", acographyType));
		params.add(new BasicNameValuePair("recordType", recordType));
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 
	 * @param url
	 * @param id
	 * @param title
	 * @param content
	 * @param time
	 * @param cookiestr
	 * @return
	 */
	public static String updateField(String url,String id,String title,String content,String time,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// id is always sent. title, content and time are added only when non-null.
		params.add(new BasicNameValuePair("id", id));

		if(title!=null){
			params.add(new BasicNameValuePair("title", title));
		}

		if(content!=null){
			params.add(new BasicNameValuePair("content", content));
		}

		if(time!=null){
			params.add(new BasicNameValuePair("time", time));
		}
		
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("updateTelConfig 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("updateTelConfig返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("updateTelConfig~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 模板中上传图片
	 * @param url
	 * @param filepath
	 * @param cookiestr
	 * @return
	 */
	public static String uploadImage(String url,String filepath,String cookiestr){
		String result = null;
		if(url==null || url.equals("")){
			return result;
		}
		
		  DefaultHttpClient httpclient = new DefaultHttpClient();
		  HttpPost httpPost = new HttpPost(url);
		  //设置在request请求中的cookies
		  addPostCookies(httpPost, cookiestr);
		  
	      MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
	      
	      // The request is sent only when the path is non-null and the file exists. Otherwise null
	      // is returned without contacting the server.
	      if(filepath !=null){
	    	  File f = new File(filepath);
	    	  if(f.exists()){
	    		  FileBody filebody = new FileBody(f);
	    		  mulentity.addPart("file", filebody);
			       
			      httpPost.setEntity(mulentity);
			       
			      try {
			    	  HttpResponse response = httpclient.execute(httpPost);

			    	  if(response.getStatusLine().getStatusCode()==200){
				    		HttpEntity entity = response.getEntity();
				    		InputStream is = entity.getContent();
				    		result =  inputstreamToString(is);
				    	}else{
				    		System.out.println("status code="+response.getStatusLine().getStatusCode());
				    	}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}  
	    	  }
	      }

		return result;
	}
	
	/**
	 * 回复极坛消息
	 * @param url
	 * @param content
	 * @param cookiestr
	 * @return
	 */
	public static String replyForum(String url,String content,String cookiestr){
		String result = null;
		// Posts a single content field with the caller's cookie. The result is the raw body of a
		// 200 response or null.
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", content));
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("httpRequest设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("replyForum 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("replyForum返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("replyForum~~~~~~~~~异常");
		}

		return result;
	}

	/**
	 * 发起新贴
	 * @param url
	 * @param title
	 * @param contents
	 * @param cookiestr
	 * @return
	 */
	public static String postForum(String url,String title,String contents,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// title and contents are each optional and left out when null.
		if(title!=null){
			params.add(new BasicNameValuePair("title", title));
		}

		if(contents!=null){
			params.add(new BasicNameValuePair("contents", contents));
		}
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("postForum设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("postForum 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("postForum返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("postForum~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 保存自定义地址
	 * @param url
	 * @param id
	 * @param title
	 * @param address
	 * @param cookiestr
	 * @return
	 */
	public static String saveCustomAddress(String url,String id,String title,String address,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// id, title and address are each optional and left out when null.
		if(id!=null){
			params.add(new BasicNameValuePair("id", id));
		}

		if(title!=null){
			params.add(new BasicNameValuePair("title", title));
		}
		
		if(address!=null){
			params.add(new BasicNameValuePair("address", address));
		}
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("postForum设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("postForum 访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("postForum返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("postForum~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 电问保存出诊计划
	 * @param url
	 * @param times
	 * @param doctorWorkType
	 * @param doctorWorkExpenses
	 * @param doctorWorkAddressId
	 * @param doctorWorkAddress
	 * @param cookiestr
	 * @return
	 */
	public static String saveVisitPlan(String url,String times,String doctorWorkType,String doctorWorkExpenses,String doctorWorkAddressId,String doctorWorkAddress,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if(times!=null){
			params.add(new BasicNameValuePair("times", times));
		}

		if(doctorWorkType!=null){
			params.add(new BasicNameValuePair("doctorWorkType", doctorWorkType));
		}
		
		if(doctorWorkExpenses!=null){
			params.add(new BasicNameValuePair("doctorWorkExpenses", doctorWorkExpenses));
		}
		
		// Form fields follow the order they are added in, so doctorWorkAddress comes before
		// doctorWorkAddressId in the body, whatever the parameter order.
		if(doctorWorkAddress!=null){
			params.add(new BasicNameValuePair("doctorWorkAddress", doctorWorkAddress));
		}

		if(doctorWorkAddressId!=null){
			params.add(new BasicNameValuePair("doctorWorkAddressId", doctorWorkAddressId));
		}
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * 保存完善简历
	 * @param url
	 * @param resume
	 * @param diseasestext
	 * @param cookiestr
	 * @return
	 */
	public static String saveDoctorIntroduction(String url,String resume,String diseasestext,String cookiestr){
		String result = null;
		HttpPost httpRequst = new HttpPost(url);
		//设置在request请求中的cookies
		addPostCookies(httpRequst, cookiestr);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// resume and diseasestext are each optional and left out when null.
		if(resume!=null){
			params.add(new BasicNameValuePair("resume", resume));
		}

		if(diseasestext!=null){
			params.add(new BasicNameValuePair("diseasestext", diseasestext));
		}
		
		try {
			httpRequst.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			System.out.println("设置参数异常~");
			return result;
		}
		
		DefaultHttpClient httpClient = makeHttpClient(TIMEOUT, TIMEOUT);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequst);
		} catch (Exception e) {
			System.out.println("访问超时。。。");
			return result;
		}

		try{
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				result = inputstreamToString(is);
			} else{
				System.out.println("返回状态status=" +httpResponse.getStatusLine().getStatusCode());
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("~~~~~~~~~异常");
		}

		return result;
	}
	
	/**
	 * Three constants whose ordinals are ONCE = 0, LONG = 1 and FREE = 2, in declaration order.
	 * Reordering them changes any ordinal-based value.
	 */
	public static enum AskSettingType{
		ONCE,LONG,FREE
	}
	
}
