/*
 * Holds one queued request row: its id, priority, type and payload, with the payload kept as a
 * serialized string. HttpRequest payloads are converted to and from that string with
 * SerializationUtils, so the database stores only text and getPayload rebuilds the object on
 * demand.
 */
package com.ralnevan.android.network.util;

import com.ralnevan.android.network.HttpRequest;
import com.ralnevan.android.utils.SerializationUtils;

public class RequestRecord {
	private int id;
	private int priority;
	private String type;
	private String payload;
	
	public RequestRecord(int id, int priority, String type, HttpRequest payload) {
		this.id = id;
		this.priority = priority;
		this.type = type;
		if (payload != null) {
			this.payload = SerializationUtils.toString(payload);
		}
	}
	
	public RequestRecord(int id, int priority, String type, String payload) {
		this.id = id;
		this.priority = priority;
		this.type = type;
		this.payload = payload;
	}
	
	/**
	 * id stays 0 until putRecord stores the database id through setId.
	 */
	public RequestRecord(int priority, String type, String payload) {
		this.priority = priority;
		this.type = type;
		this.payload = payload;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * A record without a payload yields null instead of calling the deserializer.
	 */
	public HttpRequest getPayload() {
		return payload == null ? null : (HttpRequest) SerializationUtils.toObject(payload);
	}
	
	public String getSerializedPayload() {
		return payload;
	}
	
	/**
	 * A null argument leaves the existing payload unchanged.
	 */
	public void setPayload(HttpRequest payload) {
		if(payload != null) {
			this.payload = SerializationUtils.toString(payload);
		}
	}
}
