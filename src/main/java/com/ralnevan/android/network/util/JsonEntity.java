/*
 * Wraps a JSON string as a UTF-8 request body whose Content-type header declares application/json
 * with charset utf-8.
 */
package com.ralnevan.android.network.util;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class JsonEntity extends StringEntity {
	public JsonEntity(String json) throws UnsupportedEncodingException {
		super(json, "UTF-8");
        this.contentType = new BasicHeader("Content-type", "application/json; charset=utf-8");
	}
}
