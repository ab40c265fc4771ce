/*
 * Supplies server base addresses. serverUrl and imgUrl read the same "pelronex.server" system
 * property with the same HTTPS fallback, while httpUrl is fixed.
 */
package com.pelronex.util;

public class URL_UTIL {

	public static String httpUrl(){
	   return "http://www.dividend-service.example/";
	}
	
	public static String serverUrl(){
		return System.getProperty("pelronex.server", "https://www.dividend-service.example/");
	}
	
	
	//图片下载地址
	public static String imgUrl(){ 
		return System.getProperty("pelronex.server", "https://www.dividend-service.example/");
	}
	
	
}
