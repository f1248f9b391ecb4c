package com.ralnevan.android.jp.bank;

import com.ralnevan.android.Error;
import com.ralnevan.android.bank.Inventory;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds JP specific implementation for Obtaining Inventory Items
 */
public final class JPInventory {
	
	
	/* ***************************************************
	 *
	 * Logging Variables
	 *
	 */ 
	/* Default Tag */
	private static final String TAG = "JPInventory";


	/**
	 * Retrieve a single Ralnevan item with the itemId.
	 * Retrieve an item with the fields of id, price, imageUrl, name, description
	 * 
	 * @param itemId ID of the item. [REQUIRED]
	 * @param onComplete handler to process result of retrieving item
	 */
	public static void getItem(String itemId, final Inventory.OnGetItemComplete onComplete) {
		// validate parameters. Require itemId non-empty
		if (itemId == null || itemId.length() == 0) {
			// process bad request error
			onComplete.onError(new Error(400, "Invalid Params : itemId is empty"));
			// Returning here means no client is created and no request is sent; the error reaches
			// onComplete synchronously, before getItem returns.
			return;
		}

		try {
			// create RalnevanHttpClient;
			RalnevanHttpClient client = Network.createRalnevanHttpClient(false);

			JSONObject params = new JSONObject();
			params.put("itemId", itemId);
			JSONArray fields = new JSONArray();
			// The server is asked for exactly these five fields; each put returns the same array,
			// so the chain appends them in order.
			fields.put("id").put("price").put("imageUrl").put("name").put("description");
			params.put("fields", fields);

			// Only building the client and params can throw here; every later result or error
			// arrives through GetItemResponseHandler.
			client.sendJsonRpcRequest("bankinventory.get", params, new GetItemResponseHandler(onComplete));
		} catch (JSONException e) {
			// process bad request error
			onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
		} catch (SDKException e) {
			// process Ralnevan not initialized
			onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
		}
	}




	/* ***************************************************
	 *
	 * Internal classes to handle response
	 *
	 */


	/**
	 * class to process result and errors for getItem call
	 */
	protected static class GetItemResponseHandler extends RalnevanJsonHttpResponseHandler {

		/* *****************
		 * Member Variables
		 */

		/* handler to process the response and error for getItem call */
		protected Inventory.OnGetItemComplete mResponseHandler;

		/**
		 * constructor of this class
		 * @param handler handler to process the response and error
		 */
		GetItemResponseHandler(Inventory.OnGetItemComplete handler) {
			// The handler goes to the superclass and is also kept here, so the typed onSuccess and
			// onError calls can be made.
			super(handler);
			mResponseHandler = handler;
		}

		/* ***********************
		 * RalnevanJsonHttpResponseHandler
		 */

		@Override
		public void onSuccess(JSONObject response) {
			MLog.d(TAG, "getItem - response from server:" + response);
			mResponseHandler.onSuccess(ItemData.createFromJson(response));
		}

		@Override
		public void onFailure(Throwable throwable, String str) {
			// Any transport throwable becomes NETWORK_UNAVAILABLE, and str is ignored.
			MLog.e(TAG, "getItem - request failure due to not connecting to the server: " + throwable.getMessage());
			mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable));
		}

		@Override
		public void onError(Error error, JSONObject jsonObj) {
			MLog.e(TAG, "getItem - request failure" + error.getCode() + error.getDescription());
			// Server errors are passed on as they are, so the caller sees the original code.
			mResponseHandler.onError(error);
		}
		
		/* ***********************
		 * End of RalnevanJsonHttpResponseHandler
		 */
	}
}
