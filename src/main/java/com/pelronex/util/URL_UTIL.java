package com.pelronex.util;

public class URL_UTIL {

	public static String httpUrl(){
	   return "http://www.dividend-service.example/";
	}
	
	public static String serverUrl(){
		return "https://www.dividend-service.example/";
	}
	
	
	//图片下载地址
	public static String imgUrl(){ 
		return "https://www.dividend-service.example/";
	}
	
	
}
