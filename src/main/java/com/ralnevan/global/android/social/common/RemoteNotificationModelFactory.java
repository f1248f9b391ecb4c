/*
 * Converts remote notification payloads and responses between the legacy and global model types.
 * createV1PayloadFromV2 copies each field that is non-null. createV2PayloadFromV1 also skips empty
 * strings and copies extras entry by entry. createV2ResponseFromV1 builds a global response around
 * a converted payload. RemoteNotificationImpl uses the first function before send and the last one
 * on its result.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;

import java.util.Map;
import java.util.Set;

/**
 * Converts remote notification models between the com.ralnevan.android.social.common and
 * com.ralnevan.global.android.data types.
 */
public final class RemoteNotificationModelFactory {
	/**
	 * Null fields leave the legacy payload's defaults in place, but empty strings are copied, so a
	 * message of "" is set as "". payloadInV2 must be non-null.
	 */
	public static RemoteNotificationPayload createV1PayloadFromV2(com.ralnevan.global.android.data.RemoteNotificationPayload payloadInV2) {
		RemoteNotificationPayload payload = new RemoteNotificationPayload();
		
		if (payloadInV2.getMessage() != null) {
			payload.setMessage(payloadInV2.getMessage());
		}
		
		if (payloadInV2.getSound() != null) {
			payload.setSound(payloadInV2.getSound());
		}
		
		if (payloadInV2.getStyle() != null) {
			payload.setStyle(payloadInV2.getStyle());
		}
		
		if (payloadInV2.getIconUrl() != null) {
			payload.setIconUrl(payloadInV2.getIconUrl());
		}
		
		if (payloadInV2.getExtras() != null) {
			payload.setExtras(payloadInV2.getExtras());
		}
		
		if (payloadInV2.getCollapseKey() != null) {
			payload.setCollapseKey(payloadInV2.getCollapseKey());
		}
		
		return payload;
	}
		
	public static com.ralnevan.global.android.data.RemoteNotificationPayload createV2PayloadFromV1(RemoteNotificationPayload payloadInV1) {
		com.ralnevan.global.android.data.RemoteNotificationPayload payload = new com.ralnevan.global.android.data.RemoteNotificationPayload();
		
		// Here a field must be non-null and non-empty: a message of "" is skipped, so the global
		// payload keeps its default instead of an empty string.
		if (payloadInV1.getMessage() != null && payloadInV1.getMessage().length() > 0) {
			payload.setMessage(payloadInV1.getMessage());
		}
		
		if (payloadInV1.getSound() != null && payloadInV1.getSound().length() > 0) {
			payload.setSound(payloadInV1.getSound());
		}
		
		if (payloadInV1.getStyle() != null && payloadInV1.getStyle().length() > 0) {
			payload.setStyle(payloadInV1.getStyle());
		}
		
		if (payloadInV1.getIconUrl() != null && payloadInV1.getIconUrl().length() > 0) {
			payload.setIconUrl(payloadInV1.getIconUrl());
		}
		
		// Each extra is added separately through putExtra; an empty map adds nothing, and a null
		// map is skipped.
		if (payloadInV1.getExtras() != null) {
			Set<Map.Entry<String, String>> originalExtraEntrySet = payloadInV1.getExtras().entrySet();
			
			for (Map.Entry<String, String> entry : originalExtraEntrySet) {
				payload.putExtra(entry.getKey(), entry.getValue());
			}
		}
		
		if (payloadInV1.getCollapseKey() != null && payloadInV1.getCollapseKey().length() > 0) {
			payload.setCollapseKey(payloadInV1.getCollapseKey());
		}
		
		return payload;
	}
	
	public static RemoteNotificationResponse createV2ResponseFromV1(com.ralnevan.android.social.common.RemoteNotificationResponse responseInV1) {
		RemoteNotificationResponse response = new RemoteNotificationResponse();
		// responseInV1.getPayload() must be non-null, because createV2PayloadFromV1 reads its
		// getters directly.
		response.setPayload(RemoteNotificationModelFactory.createV2PayloadFromV1(responseInV1.getPayload()));
		response.setPublishedTimestamp(responseInV1.getPublishedTimestamp());
		// The legacy response's id becomes the global responseId.
		response.setResponseId(responseInV1.getId());
		
		return response;
	}
}
