/*
 * Wraps the async HTTP client library in static helpers for GET, form POST, raw-body POST,
 * multipart file upload and binary download. Each request helper first checks
 * Functions.getNetworkState, and when it returns 0 it calls the handler's onFailure with status -1
 * and sends nothing. The GET, POST and upload helpers get their client from getClient, which
 * attaches a persistent cookie store so cookies saved by one request go out with the next. Lists
 * of TwoValues pairs become either a query string or RequestParams, and relative paths are joined
 * to API_HOST. In those helpers an exception thrown while building the request is only printed and
 * never reaches the handler.
 */
package com.fennovel.app.common;

import android.content.Context;

import com.fennovel.app.utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HttpRequest {

	public static final String SERVER_HOST = "http://www.portal.example";
	public static final String SERVER_PORT = "";
	public static final String WEB_PROJECT  = "/api";
	public static final String API_HOST = Constant.API_HOST;
	public static final String API_FILE_UPLOAD = "http://resource.vendor.example/upload?type=1";
	/**
	 * Timeout in milliseconds, set on the client by the GET and the two POST variants; the upload
	 * and download helpers leave the library default.
	 */
	public static final int TIMEOUT = 20000;
	
	/**
	 * Replaced on every getClient call, so it only ever holds the client of the most recent
	 * request.
	 */
	private static AsyncHttpClient mClient;
	
	/** 请求服务器接口(默认).api
	 * @param params 请求参数
	 * @param handler 请求的回调函数
	 * */
	public static void httpGet(Context aContext, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler)
	{
		// With an empty path the URL is API_HOST followed directly by "?" and the query string.
		httpGet(aContext,"", params, handler);
	}
	
	/** 请求服务器接口new.api
	 * @param context
	 * @param path 接口名称或者是http://开头的地址
	 * @param paramsList 请求参数
	 * @param handler 请求的回调函数
	 */
	public static void httpGet(Context context,String path,List<TwoValues<String, String>> paramsList,JsonHttpResponseHandler handler){
		// A network state of 0 counts as offline; the handler is failed at once on the calling
		// thread, before any client is created.
		if(Functions.getNetworkState(context)==0){
			handler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
			return;
		}
		try {
			AsyncHttpClient httpClient = getClient(context);
			String url = path;
			if(!path.startsWith("http://")){
				url =API_HOST + path +"?"+ buildParamsToString(paramsList);
			}
			LogUtil.log(url);
			LogUtil.log("======= get_comming ======");
			httpClient.setTimeout(TIMEOUT);
			httpClient.get(context, url, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 请求服务器接口(默认).api
	 * @param params 请求参数
	 * @param handler 请求的回调函数
	 * */
	public static void httpPost(Context aContext, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler)
	{
		// Default form POST to API_HOST with an empty path.
		httpPost(aContext,API_HOST, "", params, handler);
	}
	
	/** 请求服务器接口.api
	 * @param params 请求参数
	 * @param handler 请求的回调函数
	 * @param path 接口url
	 */
	public static void httpPost(Context aContext, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler, String path)
	{
		httpPost(aContext,API_HOST, path, params, handler);
	}
	
	/**
	 * Same as the default form POST, but against a caller-chosen host.
	 */
	public static void httpPost(Context aContext,String host, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler)
	{
		httpPost(aContext,host, "", params, handler);
	}
	
	/** 请求服务器接口new.api
	 * @param context
	 * @param host 接口URL域名
	 * @param path 接口url
	 * @param paramsList 请求参数
	 * @param handler 请求的回调函数
	 */
	@SuppressWarnings("deprecation")
	public static void httpPost(Context context,String host,String path,List<TwoValues<String, String>> paramsList,JsonHttpResponseHandler handler){
		
		if(Functions.getNetworkState(context)==0){
			handler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
			return;
		}
		try {
			AsyncHttpClient httpClient = getClient(context);
			// Host and path are joined with no separator, so one of them must supply the slash.
			String url =host + path;
			RequestParams params = buildParams(paramsList);
			LogUtil.log(url+"?"+params.toString());
			httpClient.setTimeout(TIMEOUT);
			httpClient.post(context, url, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 请求服务器接口.api
	 * @param entityStr 请求参数
	 * @param handler 请求的回调函数
	 */
	public static void httpPost(Context context,String entityStr, JsonHttpResponseHandler handler)
	{
		httpPost(context,"", entityStr, handler);
	}
	
	/** 请求服务器接口.api
	 * @param path 接口url
	 * @param handler 请求的回调函数
	 */
	@SuppressWarnings("deprecation")
	public static void httpPost(Context context,String path,String entityStr,JsonHttpResponseHandler handler){
		if(Functions.getNetworkState(context)==0){
			handler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
			return;
		}
		try {
			AsyncHttpClient httpClient = getClient(context);
			String url =API_HOST + path;
			httpClient.setTimeout(TIMEOUT);
			// The string goes out as the raw UTF-8 body with content type
			// application/octet-stream, not as form fields.
			httpClient.post(context, url,new StringEntity(entityStr,"utf-8"),"application/octet-stream", handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 上传文件到服务器
	 * @param context
	 * @param path 文件地址
	 * @param handler 请求的回调函数
	 */
	@SuppressWarnings("deprecation")
	public static void httpPostFile(Context context, String path, JsonHttpResponseHandler handler){
		if(Functions.getNetworkState(context)==0){
			handler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
			return;
		}
		try {
			AsyncHttpClient httpClient = getClient(context);
			RequestParams rp = new RequestParams();
			// The file is sent as the multipart part "file"; a path that can't be opened throws
			// here, the exception is printed, and the handler gets no callback.
			rp.put("file", new File(path));
			httpClient.post(API_FILE_UPLOAD, rp, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 上传文件到服务器
	 * @param context
	 * @param localPath 文件地址
     * @param fileUrl 上传文件服务器地址
	 * @param handler 请求的回调函数
	 */
	@SuppressWarnings("deprecation")
	public static void httpPostFile(Context context,String localPath,String fileUrl ,JsonHttpResponseHandler handler) {
		if (Functions.getNetworkState(context) == 0) {
			handler.onFailure(-1, null, "未连接网络", new RuntimeException(""));
			return;
		}
		try {
			AsyncHttpClient httpClient = getClient(context);
			RequestParams rp = new RequestParams();
			rp.put("file", new File(localPath));
			httpClient.post(fileUrl, rp, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 从服务器download文件
	 * @param context
	 * @param url 文件地址
	 * @param handler 请求的回调函数
	 */
	public static void httpDownloadFile(Context context,String url,BinaryHttpResponseHandler handler){
		if(Functions.getNetworkState(context)==0){
			// A BinaryHttpResponseHandler takes a byte body, so the offline message is passed as
			// bytes.
			handler.onFailure(-1, null, (new String("未连接网络")).getBytes(), new RuntimeException(""));
			return;
		}
		// Unlike the other helpers, this one uses a plain client with no cookie store and no try
		// block.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(url, handler);
	}
	
	public static PersistentCookieStore  getCookie(Context aContext){
		return new PersistentCookieStore(aContext.getApplicationContext());
	}
	
	public static void removeCookie(Context aContext){
		PersistentCookieStore cookieStore = new PersistentCookieStore(aContext.getApplicationContext());
		// Clearing this store wipes the persisted cookies that the stores built in getClient read.
		cookieStore.clear();
	}
	
	private static RequestParams buildParams(List<TwoValues<String, String>> params)
	{
		RequestParams request = new RequestParams();
		for (TwoValues<String, String> arg : params)
			request.put(arg.mFirst, arg.mSecond);
		return request;
	}
	
	private static String buildParamsToString(List<TwoValues<String, String>> paramsList)
	{
		StringBuffer paramsStr = new StringBuffer();
		String splast = "";
		// Keys and values are appended as they are, with no URL encoding, e.g. [(a,1),(b,2)] gives
		// "a=1&b=2"; an empty list gives "".
		for (TwoValues<String, String> arg : paramsList) {
			paramsStr.append(splast);
			paramsStr.append(arg.mFirst);
			paramsStr.append("=");
			paramsStr.append(arg.mSecond);
			splast = "&";
		}
		return paramsStr.toString();
	}
	
	private static AsyncHttpClient getClient(Context context){
		// A new client is built for each request, which keeps one request's timeout or settings
		// from carrying over to another.
		mClient = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		mClient.setCookieStore(myCookieStore);
		return mClient;
	}
	
	/**
	 * Copies the varargs pairs, in order, into a new modifiable list that the request helpers
	 * accept.
	 */
	public static List<TwoValues<String, String>> createrParams(TwoValues<String, String>... params){
		List<TwoValues<String, String>> list = new ArrayList<TwoValues<String, String>>();
		for(TwoValues<String, String> value:params){
			list.add(value);
		}
		return list;
	}


}
