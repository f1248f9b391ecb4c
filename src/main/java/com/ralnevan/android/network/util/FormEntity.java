/*
 * Collects form fields and turns them into a UTF-8 URL-encoded body for Apache HttpClient
 * requests. Fields are set first, then converted, and a repeated field name keeps only its last
 * value.
 */
package com.ralnevan.android.network.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FormEntity {
	/**
	 * ConcurrentHashMap rejects null keys and values, so setField throws NullPointerException if
	 * either is null.
	 */
	private ConcurrentHashMap<String, String> items = new ConcurrentHashMap<String, String>();
	
	public void setField(String fieldName, String value) {
		items.put(fieldName, value);
	}

	public UrlEncodedFormEntity toUrlEncodedFormEntity() throws UnsupportedEncodingException {
		ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
	    // Pairs follow the map's iteration order, not the order the fields were set, so the order
	    // of fields in the body is unspecified.
	    for (Map.Entry<String, String> item : items.entrySet()) {
	    	nameValuePairList.add(new BasicNameValuePair(item.getKey(), item.getValue()));
	    }
	    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairList, "UTF-8");
	    
	    return formEntity;
	}
}
