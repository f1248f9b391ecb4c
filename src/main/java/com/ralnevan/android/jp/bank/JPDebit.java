package com.ralnevan.android.jp.bank;

import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.ConfirmDialogController.ConfirmOnClickListener;
import com.ralnevan.android.ConfirmDialogController.YesNoOnClickListener;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.bank.Debit.BillingItem;
import com.ralnevan.android.bank.Debit.OnProcessTransactionComplete;
import com.ralnevan.android.bank.Debit.OnProcessTransactionWithDialogComplete;
import com.ralnevan.android.bank.Debit.Transaction;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.jp.BalanceFactory.Balance;
import com.ralnevan.android.jp.BalanceFactory.OnGetBalanceComplete;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.social.common.Service.OnDialogComplete;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;
import com.ralnevan.android.utils.Text;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for JP debit transactions. The dialog-based purchases run as chains of
 * asynchronous callbacks, each step starting the next from its success handler. Every failure path
 * ends the chain with a call on onComplete instead of throwing.
 */
public final class JPDebit {

	private static final String TAG = "JPDebit";

	/**
	 * Fetches a Transaction object from the server to update the Debit client's cache.
	 * Note: JP Version.
	 * 
	 * @param transactionId the id of target transaction.
	 * @param onComplete the handler for the server response.
	 */
	public static void getTransaction(String transactionId, OnProcessTransactionComplete onComplete) {
	    try {
			RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false); 
	    	
			JSONObject params = new JSONObject();
			params.put("transactionId", transactionId);
			JSONObject transaction = new JSONObject();
			transaction.put("state", "open");
			params.put("transaction", transaction);
		
			ralnevanHttpClient.
				sendJsonRpcRequest(
					"bankdebit.get",
					params,
					new GetTransactionResponseHandler(onComplete));    	
	    } catch (JSONException e) {
	    	// JSON build errors map to BAD_REQUEST and SDK errors to RALNEVAN_NOT_INITIALIZED. Every
	    	// request method here uses this same mapping and reports through onComplete.
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
	    } catch (SDKException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
	    }
	}	

	/**
	 * Get all pending Transaction objects from the server to update the Debit client's cache.
	 * Note: JP Version does not provide the feature.
	 * 
	 * @param onComplete the handler for the server response.
	 */
	public static void getPendingTransactions(OnProcessTransactionComplete onComplete) {
	}

	/**
	 * Opens a Debit.Transaction.
	 * 
	 * @param transactionId the id of target transaction.
	 * @param onComplete the handler for the server response.
	 */
	public static void openTransaction(String transactionId, OnProcessTransactionComplete onComplete) {
	    try {
			RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false); 
	    	
			JSONObject params = new JSONObject();
			params.put("transactionId", transactionId);
			JSONObject transaction = new JSONObject();
			// openTransaction, cancelTransaction and closeTransaction differ only in the state
			// sent to bankdebit.update. ProcessTransactionResponseHandler turns the server's
			// answer into a Transaction.
			transaction.put("state", "open");
			params.put("transaction", transaction);
		
			ralnevanHttpClient.
				sendJsonRpcRequest(
					"bankdebit.update",
					params, 
					new ProcessTransactionResponseHandler(onComplete));    	
	    } catch (JSONException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
	    } catch (SDKException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
	    }		
	}

	/**
	 * Cancels a Debit.Transaction.
	 * 
	 * @param transactionId the id of target transaction.
	 * @param onComplete the handler for the server response.
	 */
	public static void cancelTransaction(String transactionId, OnProcessTransactionComplete onComplete) {
	    try {
			RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false); 
	    	
			JSONObject params = new JSONObject();
			params.put("transactionId", transactionId);
			JSONObject transaction = new JSONObject();
			transaction.put("state", "canceled");
			params.put("transaction", transaction);
		
			ralnevanHttpClient.
				sendJsonRpcRequest(
					"bankdebit.update",
					params, 
					new ProcessTransactionResponseHandler(onComplete));    	
	    } catch (JSONException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
	    } catch (SDKException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
	    }		
	}

	/**
	 * Closes a Debit.Transaction.
	 * 
	 * @param transactionId the id of target transaction.
	 * @param onComplete the handler for the server response.
	 */
	public static void closeTransaction(String transactionId, OnProcessTransactionComplete onComplete) {
	    try {
			RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false); 
	    	
			JSONObject params = new JSONObject();
			params.put("transactionId", transactionId);
			JSONObject transaction = new JSONObject();
			transaction.put("state", "closed");
			params.put("transaction", transaction);
		
			ralnevanHttpClient.
				sendJsonRpcRequest(
					"bankdebit.update",
					params,
					new ProcessTransactionResponseHandler(onComplete));    	
	    } catch (JSONException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
	    } catch (SDKException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
	    }		
	}
	
	/**
	 * Create a new transaction for the item specified by the itemId in the quantity specified.
	 * 
	 * @param billingItems array of BillingItem objects detailing the quantity and the ItemData objects involved.
	 * @param comment the comment stored with the transaction.
	 * @param onComplete the handler for the result.
	 */
	public static void createTransaction(ArrayList<Debit.BillingItem> billingItems, String comment,
			OnProcessTransactionWithDialogComplete onComplete) {

		// JP Rule : only one type of item and only one item can be bought per one transaction.
		if (billingItems == null || billingItems.size() != 1) {
			// A null list is rejected the same way as a list of the wrong size. The error goes to
			// onComplete before any request is made, and the method returns.
			onComplete.onError(new com.ralnevan.android.Error(
					HttpURLConnection.HTTP_BAD_REQUEST,
					"Invalid Parameter. size of BillingItems must be 1 for now."));
			return;
		}
		
	    try {
			RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false); 
			// Only the single element is used. Its quantity and item are copied into the handler
			// before the request, because the later steps read them from there.
			BillingItem billingItem=billingItems.get(0);
			
			JSONObject params = new JSONObject();
			params.put("appId", "@app");
			
			// A new handler chain per call holds this purchase's state. The chain runs bank
			// status, item lookup, balance, confirmation dialog, creation, and finally a fetch of
			// the new transaction.
			CreateTransactionResponseHandler h = new CreateTransactionResponseHandler(onComplete);
			h.setQuantity(billingItem.getQuantity());
			h.setComment(comment);
			h.setBillingItem(billingItem);				
			
			// This first request only checks whether sales are open. The item and balance are
			// fetched by the response handlers, each step starting the next.
			ralnevanHttpClient.
			sendJsonRpcRequest(
				"bankstatus.get",
				params,
				h.getGetBankStatusResponseHandler());  
			
	    } catch (JSONException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
	    } catch (SDKException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
	    }				
	}	
	
	/**
	 * Continue to perform the transaction.
	 * 
	 * @param transactionId the id of target transaction.
	 * @param onComplete the handler for the server response.
	 */
	public static void continueTransaction(String transactionId, OnProcessTransactionWithDialogComplete onComplete) {
		
		try {
			RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false); 
			 		
			// This is the same chain as createTransaction, except that after the status check it
			// loads the existing transaction instead of an item.
			ContinueTransactionResponseHandler h = new ContinueTransactionResponseHandler(onComplete);
			// The id must be set before the request goes out, because the status handler reads it
			// to fetch the transaction.
			h.setTransactionId(transactionId);

			JSONObject params = new JSONObject();
			params.put("appId", "@app");
			
			ralnevanHttpClient.
			sendJsonRpcRequest(
				"bankstatus.get",
				params,
				h.getGetBankStatusResponseHandler());  
			
	    } catch (JSONException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
	    } catch (SDKException e) {
	    	onComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
	    }				
	}	

	/**
	 * The GetTransactionResponseHandler class passes a Transaction fetched from the server to the client.
	 */
	protected static class GetTransactionResponseHandler extends RalnevanJsonHttpResponseHandler {

		protected OnProcessTransactionComplete mResponseHandler;

		GetTransactionResponseHandler(OnProcessTransactionComplete onComplete) {
			super(null);
			mResponseHandler = onComplete;
		}

		@Override
		public void onSuccess(JSONObject response) {
			MLog.d(TAG, "getTransaction - response from server:" + response);
			mResponseHandler.onSuccess(Transaction.createFromJson(response));
		}

		@Override
		public void onFailure(Throwable e, String errorResponse) {
			MLog.e(TAG, "getTransaction - request failure due to not connecting to the server: " + e.getMessage());
			// A connection failure becomes NETWORK_UNAVAILABLE, while a server-side error is
			// passed to the caller unchanged.
			mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, e));
		}

		@Override
		public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
			MLog.e(TAG, "getTransaction - request failure: " + error.getCode() + error.getDescription());
			mResponseHandler.onError(error);
		}
	}

	/**
	 * The ProcessTransactionResponseHandler class passes a Transaction updated on the server to the client.
	 */
	protected static class ProcessTransactionResponseHandler extends RalnevanJsonHttpResponseHandler {

		protected OnProcessTransactionComplete mResponseHandler;

		ProcessTransactionResponseHandler(OnProcessTransactionComplete onComplete) {
			super(null);
			mResponseHandler = onComplete;
		}

		@Override
		public void onSuccess(JSONObject response) {
			MLog.d(TAG, "processTransaction - response from server:" + response);
			mResponseHandler.onSuccess(Transaction.createFromJson(response));
		}

		@Override
		public void onFailure(Throwable e, String errorResponse) {
			MLog.e(TAG, "processTransaction - request failure due to not connecting to the server: " + e.getMessage());
			// A connection failure becomes NETWORK_UNAVAILABLE, while a server-side error is
			// passed to the caller unchanged.
			mResponseHandler.onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, e));
		}

		@Override
		public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
			MLog.e(TAG, "processTransaction - request failure: " + error.getCode() + error.getDescription());
			mResponseHandler.onError(error);
		}
	}
	
    /**
     * Internal Use Only.
     * @hide
     */ 	
	public final static class ContinueTransactionResponseHandler {
		
		/**
		 * Each step's handler is created once in the constructor and points back to this object.
		 * All steps of one purchase therefore share mTransactionId and mBillingItem, and
		 * continueTransaction makes a new instance per call.
		 */
		protected OnProcessTransactionWithDialogComplete mResponseHandler;
		protected GetBankStatusResponseHandler mGetBankStatusHandler;
		protected GetTransactionResponseHandler mGetTransactionHandler; 
		protected GetBalanceHandler mGetBalanceHandler;
		protected ConfirmHandler mConfirmHandler;
		protected LowBalanceConfirmHandler mLowBalanceConfirmHandler;
		protected ExecuteResponseHandler mExecuteHandler;

		// internal valuables.
		protected String mTransactionId;
		protected Debit.BillingItem mBillingItem;
		
		ContinueTransactionResponseHandler(OnProcessTransactionWithDialogComplete onComplete) {
			this.mResponseHandler = onComplete;
			this.mGetBankStatusHandler = new GetBankStatusResponseHandler(this);
			// Inside this class the name refers to the nested GetTransactionResponseHandler, not
			// JPDebit's top-level one. The nested one implements OnProcessTransactionComplete, so
			// JPDebit.getTransaction can wrap it.
			this.mGetTransactionHandler = new GetTransactionResponseHandler(this);
			this.mGetBalanceHandler = new GetBalanceHandler(this);
			this.mConfirmHandler = new ConfirmHandler(this);
			this.mLowBalanceConfirmHandler = new LowBalanceConfirmHandler(this);
			this.mExecuteHandler = new ExecuteResponseHandler(this);
		}

		public OnProcessTransactionWithDialogComplete getOnComplete() {
			return this.mResponseHandler;
		}
		
		/**
		 * Get Bank Status handler.
		 */
		public GetBankStatusResponseHandler getGetBankStatusResponseHandler() { 
			return this.mGetBankStatusHandler;
		}
			
		/**
		 * Get Balance handler.
		 */
		public GetBalanceHandler getGetBalanceHandler() { 
			return this.mGetBalanceHandler;
		}

		/**
		 * Confirm Button handler.
		 */
		public ConfirmHandler getConfirmHandler() { 
			return this.mConfirmHandler;
		}
				
		/**
		 * Low Balance Confirm Handler.
		 */
		public LowBalanceConfirmHandler getLowBalanceConfirmHandler() { 
			return this.mLowBalanceConfirmHandler;
		}
		
		/**
		 * Execute Handler.
		 */
		public ExecuteResponseHandler getExecuteResponseHandler() { 
			return this.mExecuteHandler;
		}

		/**
		 * Get Transaction handler.
		 */
		public GetTransactionResponseHandler getGetTransactionResponseHandler() { 
			return this.mGetTransactionHandler;
		}
		
		public String getTransactionId() { 
			return this.mTransactionId;
		}

		public void setTransactionId(String transactionId) { 
			this.mTransactionId=transactionId;
		}

		public Debit.BillingItem getBillingItem() { 
			return this.mBillingItem;
		}

		public void setBillingItem(Debit.BillingItem billingItem) { 
			this.mBillingItem=billingItem;
		}
		
	    /* CLIENT HELPER FUNCTION */
		protected void executeContinueTransaction() {

			try {
				RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false); 
				
				JSONObject params = new JSONObject();
				params.put("transactionId", this.mTransactionId);
				JSONObject transaction = new JSONObject();
				// Continuing moves the existing transaction to authorized. In this class, this
				// request is sent only from the confirmation dialog's Yes button.
				transaction.put("state", "authorized");
				
				params.put("transaction", transaction);
				
				ralnevanHttpClient.
				sendJsonRpcRequest(
					"bankdebit.update",
					params,
					getExecuteResponseHandler());	
				
			} catch (JSONException e) {
				getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
			} catch (SDKException e) {	
				getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
			}		
		}

		/**
		 * The ExecuteResponseHandler class defines an interface for callbacks after server response. 
		 * <p>
		 *  
		 */	
		public static class ExecuteResponseHandler extends RalnevanJsonHttpResponseHandler {
			
	        // setting parent structure.
			protected ContinueTransactionResponseHandler mParent;

			ExecuteResponseHandler(ContinueTransactionResponseHandler parent) {
				// Always take care ordering.
				super(null);			
				mParent = parent;
			}			
			
	        @Override
			public void onSuccess(JSONObject response) {
				MLog.d(TAG, "executeContinueTransaction - response from server:" + response);
				mParent.getOnComplete().onSuccess(Transaction.createFromJson(response));	
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				MLog.e(TAG, "executeContinueTransaction - request failure due to not connecting to the server: " + e.getMessage());
				mParent.getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, e));
			}

			@Override
			public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {	
				MLog.e(TAG, "executeContinueTransaction - request failure: " + error.getCode() + error.getDescription());
				mParent.getOnComplete().onError(error);
			}   
	    };
	    	    
		/**
		 * The ConfirmButton class defines an interface for a callback to be invoked when a Yes Button in Dialog.
		 * <p>
		 *  
		 */	
		public static class ConfirmHandler implements YesNoOnClickListener {
			
	        // setting parent structure.
			protected ContinueTransactionResponseHandler mParent;

			/**
			 * Yes starts the update to authorized. No, and a confirmation dialog that failed to
			 * show, both end in onCancel.
			 */
			public ConfirmHandler(ContinueTransactionResponseHandler parent) {
	            // setting parent structure.
				mParent = parent;
			}			

	        /**
	         * Handles the 'Yes' button callback. 
	         */ 
	        public void onClickYes() {
	        	mParent.executeContinueTransaction();
	        }

	        /**
	         * Handles the 'No' button callback. 
	         */ 
			public void onClickNo() {	
				// Cancel request from Client.
				mParent.getOnComplete().onCancel();
			}
		}    	
				
		/**
		 * The LowBalanceConfirmHandler class defines an interface for a callback 
		 * to be invoked when a Yes/No Button in balance insufficient dialog.
		 * <p>
		 *  
		 */	
		public static class LowBalanceConfirmHandler implements YesNoOnClickListener {
			
	        // setting parent structure.
			protected ContinueTransactionResponseHandler mParent;
			protected OnDialogComplete mOnDismiss;
			
			public LowBalanceConfirmHandler(ContinueTransactionResponseHandler parent) {
	            // setting parent structure.
				mParent = parent;
			}			

			public void setOnDismiss(OnDialogComplete onDismiss) {
				mOnDismiss = onDismiss;
			}			
			
	        /**
	         * Handles the 'Yes' button callback. 
	         */ 
	        public void onClickYes() {
	    		// go to add balance page.
				Service.showBankUi(mOnDismiss);
	        }

	        /**
	         * Handles the 'No' button callback. 
	         */ 
			public void onClickNo() {	
				// Cancel request from Client.
				mParent.getOnComplete().onCancel();
			}
		}    			
		
		/**
		 * The GetBalanceHandler class defines an interface for a callback to be invoked when a Balance object has been retrieved.
		 * <p>
		 *  
		 */	
		public static class GetBalanceHandler implements OnGetBalanceComplete {

	        // setting parent structure.
			protected ContinueTransactionResponseHandler mParent;
		
			public GetBalanceHandler(ContinueTransactionResponseHandler parent) {
	            // setting parent structure.
				mParent = parent;
			}

	        /**
	         * Handles the success callback. 
	         * @param balance is the result of successfully getting balance data from server.
	         */ 
			public void onSuccess(Balance balance) {
				// a balance that is not enabled cannot be used for purchases.
			  	if (!balance.state.equals("enabled")) {	   
			   		try {
			   			showBalanceStateWarning(null);
				        // The 409 error is reported right after the dialog opens, without waiting
				        // for the user to close it. The same error is reported when the dialog
				        // cannot be shown.
				        mParent.getOnComplete().onError(new com.ralnevan.android.Error(HttpURLConnection.HTTP_CONFLICT, "User's balance is restricted"));
			   		} catch (SDKException se) {
			   			MLog.e(TAG, "could not execute showBalanceStateWarning()", se);
				        mParent.getOnComplete().onError(new com.ralnevan.android.Error(HttpURLConnection.HTTP_CONFLICT, "User's balance is restricted"));
			   		}
 		        } else {
 					BillingItem billingItem=mParent.getBillingItem();
 					// Item and quantity come from the transaction the server returned, so the
 					// total reflects the stored transaction. For example, price 50 and quantity 2
 					// give 100. Only a balance below 100 is refused, and a balance equal to the
 					// total passes.
 					int totalAmount=billingItem.getItem().getPrice() * billingItem.getQuantity();
			  		if (balance.balance < totalAmount) {
				  		//checks if balance is sufficient to buy the item.
				   		try {
				   			showNotEnoughBalanceWarning(null);
				   			// onCancel is reported as soon as the dialog is shown, whatever the
				   			// user later picks there. It is also reported when the dialog cannot
				   			// be shown, so the caller hears back either way.
				   			mParent.getOnComplete().onCancel();
				   		} catch (SDKException se) {
				   			MLog.e(TAG, "could not execute showNotEnoughBalanceWarning()", se);
				   			mParent.getOnComplete().onCancel();
				   		}
			 		} else {			
						// Enough balance, trying to attempt purchase. Ask for confirmation before proceeding
				   		String paymentConfirmationTitle = Text.getText("アイテム購入確認");
				   		String coinString=Text.getText("コイン");
				   		// The positional indexes in the format string are name, quantity, total,
				   		// coin label, balance, and the coin label again. The arguments must keep
				   		// this order, and the label is passed twice.
				   		String paymentConfirmationMsg =
				   				String.format(Text.getText("「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s"),
									billingItem.getItem().getName(),
									billingItem.getQuantity(),
									totalAmount,
									coinString,
									balance.balance,
									coinString);
				   		try {
							String yesText = Text.getText("購入");
							String noText = Text.getText("キャンセル");
				   			ConfirmDialogController.
				   				getInstance().
				   					showConfirmYesNoDialog(
				   							paymentConfirmationTitle,
				   							paymentConfirmationMsg,
				   							yesText,
				   							noText,		
				   							mParent.getConfirmHandler());
				   		} catch (SDKException se) {
				   			MLog.e(TAG, "could not show ItemPurchaseConfirmation dialog.", se);
				   			// A confirmation dialog that cannot be shown is treated as the user
				   			// pressing No, so the caller gets onCancel and no purchase request is
				   			// sent.
				   			mParent.getConfirmHandler().onClickNo();
				   		}
			 		}
 		        }
			}

	        /**
	         * Handles the error callback. 
	         * @param error is the error returned from server response.
	         */ 
			public void onError(com.ralnevan.android.Error error) {	
				mParent.getOnComplete().onError(error);
			}
			
			protected void showNotEnoughBalanceWarning(OnDialogComplete onDismiss)
					throws SDKException {
				String lowBalalnceTitle = Text.getText("購入");
				String modacoinName = Text.getText("モバコイン");
				String lowBalalnceBody = modacoinName + Text.getText("が足りないため購入する事ができません");
				String balancePageButton = Text.getText("購入ページへ");
				String lowBalalnceCloseButton = Text.getText("閉じる");
								
			   	// One low-balance listener exists per parent. onDismiss is stored on it before the
			   	// dialog opens, so that the Yes button passes it on to the bank UI.
			   	LowBalanceConfirmHandler clickListener = mParent.getLowBalanceConfirmHandler();
			   	clickListener.setOnDismiss(onDismiss);
				
				ConfirmDialogController.getInstance().showConfirmYesNoDialog(
							lowBalalnceTitle,
							lowBalalnceBody,
							balancePageButton,
							lowBalalnceCloseButton,
							clickListener);
			}
		
			protected void showBalanceStateWarning(ConfirmOnClickListener onOk) 
					throws SDKException {
				String restrictedBalanceTitle = Text.getText("購入制限");
				String restrictedBalanceBody = Text.getText("購入制限のため購入する事ができません");
				String isExceedBalalnceCloseButton = Text.getText("閉じる");
		
				ConfirmDialogController.getInstance().showConfirmOkDialog(
						restrictedBalanceTitle,
						restrictedBalanceBody,
						isExceedBalalnceCloseButton,
						onOk);
			}
		}    	

	    /**
	     * The GetTransactionResponseHandler class defines an interface for a 
	     * callback to be invoked when a Transaction object has been retrieved.
		 * <p>
		 * 
	     */	    
		public final static class GetTransactionResponseHandler implements OnProcessTransactionComplete {
			
	        // setting parent structure.
			protected ContinueTransactionResponseHandler mParent;
			
			GetTransactionResponseHandler(ContinueTransactionResponseHandler parent) {
	            // setting parent structure.
				mParent = parent;
			}

	        /**
	         * Handles the success callback. 
	         * @param transaction is the result of successfully getting Transaction data from server.
	         */	        
			@Override
			public void onSuccess(Transaction transaction) {
				MLog.d(TAG, "getTransaction - response from server:" + transaction);
				
				// checking transaction state precheck.
				if (!transaction.getState().equals("new")) {
					mParent.getOnComplete().
						onError(
								new com.ralnevan.android.Error(
										HttpURLConnection.HTTP_CONFLICT,
										"Transaction State should be \"new\" and was " + transaction.getState()));
					return;
				}
				
				// This applies the same single-item rule as createTransaction to the stored
				// transaction. Zero items or several items end the flow with a 400.
				if (transaction.getItems().size() != 1) {
					mParent.getOnComplete().
						onError(
								new com.ralnevan.android.Error(
										HttpURLConnection.HTTP_BAD_REQUEST,
										"Invalid Transaction. only one item can be bought per transaction"));
					return;
				}
				
				// transaction obj transacted from server is used as there's no info from application set for this request.
				mParent.setBillingItem((BillingItem) transaction.getItems().get(0));
				BalanceFactory.createClient(this).getBalance(mParent.getGetBalanceHandler());	
			}

	        /**
	         * Handles the error callback. 
	         * @param error is the error returned from server response.
	         */ 
			@Override
			public void onError(com.ralnevan.android.Error error) {	
				MLog.e(TAG, "getTransaction - request failure: " + error.getCode() + error.getDescription());
				mParent.getOnComplete().onError(error);
			}
	    };

	   /**
	    * The GetBankStatusResponseHandler class defines an interface for a 
	    * callback to be invoked when a Bank Status has been retrieved.
		 * <p>
		 * 
	    */
		public static class GetBankStatusResponseHandler extends GetBankStatusResponseHandlerBase {

			protected ContinueTransactionResponseHandler mParent;
			GetBankStatusResponseHandler(ContinueTransactionResponseHandler parent) {
				mParent = parent;
			}
		
			/**
			 * @param response GetBankStatus request succeeded.
			 */
			@Override
			public void onSuccess(JSONObject response) {
				MLog.d(TAG, "getBankStatus - response from server:" + response);
		
				if (isPurchasable(response)) {
					// Once sales are open, the id stored by continueTransaction is used to load
					// the transaction. The nested handler then checks its state and item count.
					JPDebit.getTransaction(mParent.getTransactionId(), mParent.getGetTransactionResponseHandler());
				} else {
					// The stop-of-sales dialog is shown and the 503 error is reported at once,
					// without waiting for the user to close the dialog.
					showPurchaseStoppedWarning(null);
					mParent.getOnComplete().onError(new com.ralnevan.android.Error(HttpURLConnection.HTTP_UNAVAILABLE, "service unavailable"));
				}
			}
		
			/**
			 * @param e Bank Status api request could not have been connected due to network error.
			 * @param errorResponse error response from server.
			 */
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				MLog.e(TAG, "getBankStatus - request failure due to not connecting to the server: " + e.getMessage());
				mParent.getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, e));
			}
		
			/**
			 * @param error occurred on response of Bank Status api request.
			 * @param errorResponse error response from server.
			 */
			@Override
			public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
				MLog.e(TAG, "getBankStatus - request failure: " + error.getCode() + error.getDescription());
				mParent.getOnComplete().onError(error);
			}
		}
	}

	/**
	 * Internal Use Only.
	 * @hide
	 */ 
	public final static class CreateTransactionResponseHandler {

		/**
		 * Each step's handler is created once in the constructor and points back to this object.
		 * All steps of one purchase therefore share the billing item, quantity and comment, and
		 * createTransaction makes a new instance per call.
		 */
		protected OnProcessTransactionWithDialogComplete mResponseHandler;
		protected GetBankStatusResponseHandler mGetBankStatusHandler;
		protected GetItemResponseHandler mGetItemHandler;
		protected GetBalanceHandler mGetBalanceHandler;
		protected ConfirmHandler mConfirmHandler;
		protected LowBalanceConfirmHandler mLowBalanceConfirmHandler;
		protected ExecuteResponseHandler mExecuteHandler;
		protected GetTransactionResponseHandler mGetTransactionHandler;
		
		// internal valuables.
		protected Debit.BillingItem mBillingItem;
		protected String mComment;
		protected int mQuantity;
		
		CreateTransactionResponseHandler(OnProcessTransactionWithDialogComplete onComplete) {
			this.mResponseHandler = onComplete;
			this.mGetBankStatusHandler = new GetBankStatusResponseHandler(this);
			this.mGetItemHandler = new GetItemResponseHandler(this);
			this.mGetBalanceHandler = new GetBalanceHandler(this);
			this.mConfirmHandler = new ConfirmHandler(this);
			this.mLowBalanceConfirmHandler = new LowBalanceConfirmHandler(this);
			this.mExecuteHandler = new ExecuteResponseHandler(this);
			// Inside this class the name refers to the nested GetTransactionResponseHandler, not
			// JPDebit's top-level one. The nested one is what receives the transaction fetched
			// after creation.
			this.mGetTransactionHandler = new GetTransactionResponseHandler(this);
		}

		public OnProcessTransactionWithDialogComplete getOnComplete() {
			return this.mResponseHandler;
		}
		
		/**
		 * Get Bank Status handler.
		 */
		public GetBankStatusResponseHandler getGetBankStatusResponseHandler() { 
			return this.mGetBankStatusHandler;
		}
		
		/**
		 * Get Item Handler.
		 */
		public GetItemResponseHandler getGetItemResponseHandler() { 
			return this.mGetItemHandler;
		}
		
		/**
		 * Get Balance handler.
		 */
		public GetBalanceHandler getGetBalanceHandler() { 
			return this.mGetBalanceHandler;
		}

		/**
		 * Confirm Button handler.
		 */
		public ConfirmHandler getConfirmHandler() { 
			return this.mConfirmHandler;
		}
				
		/**
		 * Low Balance Confirm Handler.
		 */
		public LowBalanceConfirmHandler getLowBalanceConfirmHandler() { 
			return this.mLowBalanceConfirmHandler;
		}
		
		/**
		 * Execute Handler.
		 */
		public ExecuteResponseHandler getExecuteResponseHandler() { 
			return this.mExecuteHandler;
		}

		/**
		 * Get Transaction handler.
		 */
		public GetTransactionResponseHandler getGetTransactionResponseHandler() { 
			return this.mGetTransactionHandler;
		}
		
		public Debit.BillingItem getBillingItem() { 
			return this.mBillingItem;
		}

		public void setBillingItem(Debit.BillingItem billingItem) { 
			this.mBillingItem=billingItem;
		}
		
		public int getQuantity() { 
			return this.mQuantity;
		}

		public void setQuantity(int quantity) { 
			this.mQuantity=quantity;
		}

		public String getComment() { 
			return this.mComment;
		}

		public void setComment(String comment) { 
			this.mComment=comment;
		}

	    /* CLIENT HELPER FUNCTION */
		protected void executeCreateTransaction() {

			try {
				RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false); 
				
				JSONObject item = new JSONObject();			
				item.put("id",getBillingItem().getItem().getId());			
				
				JSONObject itemToBuy = new JSONObject();
				itemToBuy.put("item", item);
				itemToBuy.put("quantity", getBillingItem().getQuantity());
				
				JSONArray itemArray = new JSONArray();
				itemArray.put(itemToBuy);

				JSONObject params = new JSONObject();
				params.put("items", itemArray);
				params.put("comment", getComment());
				// The transaction is created directly in the authorized state. In this class,
				// executeCreateTransaction is reached only from the Yes button of the confirmation
				// dialog.
				params.put("state", "authorized");
				
				JSONObject transactionJson = new JSONObject();
				// Unlike the update calls, the create call nests items, comment and state under a
				// single "transaction" key and sends no transactionId.
				transactionJson.put("transaction", params);
				
				ralnevanHttpClient.
					sendJsonRpcRequest(
							"bankdebit.create",
							transactionJson,
							getExecuteResponseHandler());	

			} catch (JSONException e) {
				getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e));
			} catch (SDKException e) {	
				getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
			}		
		}

		/**
		 * The GetTransactionResponseHandler class defines an interface for a callback 
		 * to be invoked when the created Transaction has been retrieved.
		 * <p>
		 *  
		 */	
		public static class GetTransactionResponseHandler implements OnProcessTransactionComplete {
			
	        // setting parent structure.
			protected CreateTransactionResponseHandler mParent;

			GetTransactionResponseHandler(CreateTransactionResponseHandler parent) {
	            // setting parent structure.
				mParent = parent;
			}
			

	        /**
	         * Handles the success callback. 
	         * @param transaction is the result of successfully getting Transaction object from server.
	         */ 
			@Override
			public void onSuccess(Transaction transaction) {
				MLog.d(TAG, "getTransaction - response from server:" + transaction);
				mParent.getOnComplete().
					onSuccess(
							transaction);	
			}

	        /**
	         * Handles the error callback. 
	         * @param error is the error returned from server response.
	         */ 
			@Override
			public void onError(com.ralnevan.android.Error error) {	
				MLog.e(TAG, "getTransaction - request failure: " + error.getCode() + error.getDescription());
				mParent.getOnComplete().onError(error);
			}
	    };
	    	    
		/**
		 * The ExecuteResponseHandler class defines an interface for a callback 
		 * to be invoked when a Execute Transaction has been retrieved.
		 * <p>
		 *  
		 */	
		public static class ExecuteResponseHandler extends RalnevanJsonHttpResponseHandler {
			
	        // setting parent structure.
			protected CreateTransactionResponseHandler mParent;

			ExecuteResponseHandler(CreateTransactionResponseHandler parent) {
				// Always take care ordering.
				super(null);			
				mParent = parent;
			}			
			
	        /**
	         * Handles the success callback. 
	         * @param response is the result of successfully getting Execute Transaction data from server.
	         */ 
	        @Override
			public void onSuccess(JSONObject response) {
				MLog.d(TAG, "executeCreateTransaction - response from server:" + response);
				String transactionId = null;
				try {
					// The create call answers with the new transaction id under "result". If that
					// key is missing or cannot be read as a string, the flow ends with
					// SERVER_UNEXPECTED_RESPONSE and no fetch is made.
					transactionId=response.getString("result");
				} catch (JSONException e) {
					MLog.e(TAG, "executeCreateTransaction - request failure due to not connecting to the server: " + e.getMessage());
					mParent.getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
					return;
				}
				
				// Reached last process.
				JPDebit.getTransaction(transactionId, mParent.getGetTransactionResponseHandler());	
			}

	        /**
	         * Handles the network error callback. 
	         * @param e is the error returned from server response.
	         * @param errorResponse returned from server due to invalid request.
	         */ 	        
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				MLog.e(TAG, "executeCreateTransaction - request failure due to not connecting to the server: " + e.getMessage());
				mParent.getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, e));
			}

	        /**
	         * Handles the error callback. 
	         * @param error is the error returned from server response.
	         * @param errorResponse returned from server due to invalid request.
	         */ 
			@Override
			public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {	
				MLog.e(TAG, "executeCreateTransaction - request failure: " + error.getCode() + error.getDescription());
				mParent.getOnComplete().onError(error);
			}   
	    };
	    	    
		/**
		 * The LowBalanceConfirmHandler class defines an interface for a callback 
		 * to be invoked when a Yes/No Button in balance insufficient dialog.
		 * <p>
		 *  
		 */	
		public static class LowBalanceConfirmHandler implements YesNoOnClickListener {
			
	        // setting parent structure.
			protected CreateTransactionResponseHandler mParent;
			protected OnDialogComplete mOnDismiss;
			
			public LowBalanceConfirmHandler(CreateTransactionResponseHandler parent) {
	            // setting parent structure.
				mParent = parent;
			}			

			public void setOnDismiss(OnDialogComplete onDismiss) {
				mOnDismiss = onDismiss;
			}			
			
	        /**
	         * Handles the 'Yes' button callback. 
	         */ 
	        public void onClickYes() {
	    		// go to add balance page.
				Service.showBankUi(mOnDismiss);
	        }

	        /**
	         * Handles the 'No' button callback. 
	         */ 
			public void onClickNo() {	
				// Cancel request from Client.
				mParent.getOnComplete().onCancel();
			}
		}    	
		
		/**
		 * The ConfirmButton class defines an interface for a callback to be invoked when a Yes Button in Dialogl is clicked.
		 * <p>
		 *  
		 */	
		public static class ConfirmHandler implements YesNoOnClickListener {
			
	        // setting parent structure.
			protected CreateTransactionResponseHandler mParent;
			
			/**
			 * Yes starts the create request. No, and a confirmation dialog that failed to show,
			 * both end in onCancel.
			 */
			public ConfirmHandler(CreateTransactionResponseHandler parent) {
	            // setting parent structure.
				mParent = parent;
			}			

	        /**
	         * Handles the 'Yes' button callback. 
	         */ 
	        public void onClickYes() {
	        	mParent.executeCreateTransaction();
	        }

	        /**
	         * Handles the 'No' button callback. 
	         */ 
			public void onClickNo() {	
				// Cancel request from Client.
				mParent.getOnComplete().onCancel();
			}
		}
		
		/**
		 * The GetBalanceHandler class defines an interface for a callback to be invoked when a Balance has been retrieved.
		 * <p>
		 *  
		 */	
		public static class GetBalanceHandler implements OnGetBalanceComplete {

	        // setting parent structure.
			protected CreateTransactionResponseHandler mParent;
		
			public GetBalanceHandler(CreateTransactionResponseHandler parent) {
	            // setting parent structure.
				mParent = parent;
			}

	        /**
	         * Handles the success callback. 
	         * @param balance is the result of successfully getting balance data from server.
	         */ 
			public void onSuccess(Balance balance) {
				// a balance that is not enabled cannot be used for purchases.
			  	if (!balance.state.equals("enabled")) {	   
			   		try {
			   			showBalanceStateWarning(null);
				        // The 409 error is reported right after the dialog opens, without waiting
				        // for the user to close it. The same error is reported when the dialog
				        // cannot be shown.
				        mParent.getOnComplete().onError(new com.ralnevan.android.Error(HttpURLConnection.HTTP_CONFLICT, "User's balance is restricted"));
			   		} catch (SDKException se) {
			   			MLog.e(TAG, "could not execute showBalanceStateWarning()", se);
				        mParent.getOnComplete().onError(new com.ralnevan.android.Error(HttpURLConnection.HTTP_CONFLICT, "User's balance is restricted"));
			   		}
 		        } else {
 					BillingItem billingItem=mParent.getBillingItem();
 					// The price here comes from the item data the server returned in getInventory,
 					// not from the caller's ItemData, and the product is an int. For example,
 					// price 120 and quantity 3 give 360. A balance of 359 leads to the low-balance
 					// dialog, while exactly 360 goes on to confirmation.
 					int totalAmount=billingItem.getItem().getPrice() * billingItem.getQuantity();
			  		if (balance.balance < totalAmount) {
				  		//checks if balance is sufficient to buy the item.
				   		try {
				   			showNotEnoughBalanceWarning(null);
				   			// onCancel is reported as soon as the dialog is shown, whatever the
				   			// user later picks there. It is also reported when the dialog cannot
				   			// be shown, so the caller hears back either way.
				   			mParent.getOnComplete().onCancel();
				   		} catch (SDKException se) {
				   			MLog.e(TAG, "could not execute showNotEnoughBalanceWarning()", se);
				   			mParent.getOnComplete().onCancel();
				   		}
			 		} else {			
						// Enough balance, trying to attempt purchase. Ask for confirmation before proceeding
				   		String paymentConfirmationTitle = Text.getText("アイテム購入確認");
				   		String coinString=Text.getText("コイン");
				   		// The positional indexes in the format string are name, quantity, total,
				   		// coin label, balance, and the coin label again. The arguments must keep
				   		// this order, and the label is passed twice.
				   		String paymentConfirmationMsg =
				   				String.format(Text.getText("「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s"),
									billingItem.getItem().getName(),
									billingItem.getQuantity(),
									totalAmount,
									coinString,
									balance.balance,
									coinString);
				   		try {
							String yesText = Text.getText("購入");
							String noText = Text.getText("キャンセル");
				   			ConfirmDialogController.
				   				getInstance().
				   					showConfirmYesNoDialog(
				   							paymentConfirmationTitle,
				   							paymentConfirmationMsg,
				   							yesText,
				   							noText,		
				   							mParent.getConfirmHandler());
				   		} catch (SDKException se) {
				   			MLog.e(TAG, "could not show ItemPurchaseConfirmation dialog.", se);
				   			// A confirmation dialog that cannot be shown is treated as the user
				   			// pressing No, so the caller gets onCancel and no purchase request is
				   			// sent.
				   			mParent.getConfirmHandler().onClickNo();
				   		}
			 		}
 		        }
			}

	        /**
	         * Handles the error callback. 
	         * @param error is the error returned from server response.
	         */ 
			public void onError(com.ralnevan.android.Error error) {	
				mParent.getOnComplete().onError(error);
			}
			
			protected void showNotEnoughBalanceWarning(OnDialogComplete onDismiss)
					throws SDKException {
				String lowBalalnceTitle = Text.getText("購入");
				String modacoinName = Text.getText("モバコイン");
				String lowBalalnceBody = modacoinName + Text.getText("が足りないため購入する事ができません");
				String balancePageButton = Text.getText("購入ページへ");
				String lowBalalnceCloseButton = Text.getText("閉じる");
								
			   	// One low-balance listener exists per parent. onDismiss is stored on it before the
			   	// dialog opens, so that the Yes button passes it on to the bank UI.
			   	LowBalanceConfirmHandler clickListener = mParent.getLowBalanceConfirmHandler();
			   	clickListener.setOnDismiss(onDismiss);
				
				ConfirmDialogController.getInstance().showConfirmYesNoDialog(
							lowBalalnceTitle,
							lowBalalnceBody,
							balancePageButton,
							lowBalalnceCloseButton,
							clickListener);
			}
		
			protected void showBalanceStateWarning(ConfirmOnClickListener onOk) 
					throws SDKException {
				String restrictedBalanceTitle = Text.getText("購入制限");
				String restrictedBalanceBody = Text.getText("購入制限のため購入する事ができません");
				String isExceedBalalnceCloseButton = Text.getText("閉じる");
		
				ConfirmDialogController.getInstance().showConfirmOkDialog(
						restrictedBalanceTitle,
						restrictedBalanceBody,
						isExceedBalalnceCloseButton,
						onOk);
			}

		}
		
	    /**
	     * The GetItemResponseHandler class defines an interface for a 
	     * callback to be invoked when a Item object has been retrieved.
		 * <p>
		 * 
	     */	    
		public final static class GetItemResponseHandler extends RalnevanJsonHttpResponseHandler  {
			
	        // setting parent structure.
			protected CreateTransactionResponseHandler mParent;
			
			GetItemResponseHandler(CreateTransactionResponseHandler parent) {
	        	// Always take care ordering.
				super(null);
	            // setting parent structure.
				mParent = parent;
			}

	        /**
	         * Handles the success callback. 
	         * @param response is the result of successfully getting Item data from server.
	         */	    
			@Override
			public void onSuccess(JSONObject response) {
				MLog.d(TAG, "getItem - response from server:" + response);
				// A new BillingItem is built from the server's item data plus the quantity kept on
				// the parent, and it replaces the caller's one. It must be stored before
				// getBalance, whose handler reads it from the parent.
				BillingItem bi = new BillingItem();
				bi.setItem(ItemData.createFromJson(response));
				bi.setQuantity(mParent.getQuantity());
				mParent.setBillingItem(bi);
				// The balance request starts only after the BillingItem is stored, because the
				// balance handler prices that item.
				BalanceFactory.createClient(this).getBalance(mParent.getGetBalanceHandler());	
			}        

	        /**
	         * Handles the network error callback. 
	         * @param e is the error raised while connecting to the server.
	         * @param errorResponse is the error returned from server due to invalid request.
	         */
			@Override
			public void onFailure(Throwable e, String errorResponse) {	
				MLog.e(TAG, "getItem - request failure due to not connecting to the server: " + e.getMessage());
				mParent.getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, e));
			}

	        /**
	         * Handles the error callback. 
	         * @param error is the error returned from server response.
	         * @param response is the error returned from server due to invalid request.
	         */
			@Override
			public void onError(com.ralnevan.android.Error error, JSONObject response) {
				MLog.e(TAG, "getItem - request failure: " + error.getCode() + error.getDescription());
				mParent.getOnComplete().onError(error);
			}
		}
		

	    /**
	     * The GetBankStatusResponseHandler class defines an interface for 
	     * callback to be invoked when a GetBankStatus has been retrieved.
		 * <p>
		 * 
	     */	    
		public static class GetBankStatusResponseHandler extends GetBankStatusResponseHandlerBase {

			protected CreateTransactionResponseHandler mParent;
			GetBankStatusResponseHandler(CreateTransactionResponseHandler parent) {
				mParent = parent;
			}
		
			/**
			 * InternalMethod.
			 * used to get item detail to obtain final price on server.
			 * 
			 * @param billingItem 
	         *  [billingItem] billingitem object defining quantity and item data.
		     *  
			 */
			protected void getInventory(BillingItem billingItem) {
				
				// Argument Validation check.
				if (billingItem == null) {
					// Invalid arguments are reported through this handler's own onError, which
					// logs them and forwards them to the caller's onComplete. No request is sent
					// in that case.
					onError(
							new com.ralnevan.android.Error(
									ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT,
									new IllegalArgumentException("BillingItem is null.")),
							null);
					return;
				}
				
				if (billingItem.getItem() == null) {
					onError(
							new com.ralnevan.android.Error(
									ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT,
									new IllegalArgumentException("BillingItem.ItemData is null.")),
							null);
					return;
				}
				
				try {
					RalnevanHttpClient ralnevanHttpClient = Network.createRalnevanHttpClient(false); 

					JSONObject params = new JSONObject();
					params.put("itemId", billingItem.getItem().getId());
					JSONArray fields = new JSONArray();
					
					// Only these fields are requested. The price used for the balance check and
					// the confirmation text comes from this response.
					fields.put("price");
					fields.put("imageUrl");
					fields.put("name");

					params.put("fields", fields);
					
					// setting local storage.
					mParent.setQuantity(billingItem.getQuantity());
		
					ralnevanHttpClient.
						sendJsonRpcRequest(
							"bankinventory.get",
							params, 
							mParent.getGetItemResponseHandler());
									
				} catch (JSONException e) {
					onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST, e), null);
				} catch (SDKException e) {
					onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
				}							
			}

			/**
			 * @param response GetBankStatus request succeeded.
			 */
			@Override
			public void onSuccess(JSONObject response) {
				MLog.d(TAG, "getBankStatus - response from server:" + response);
		
				if (isPurchasable(response)) {
					// This reads the BillingItem stored by createTransaction. A null item or null
					// ItemData ends the flow with COMMON_APIMETHOD_INVALID_ARGUMENT.
					getInventory(mParent.getBillingItem());
				} else {
					// The stop-of-sales dialog is shown and the 503 error is reported at once,
					// without waiting for the user to close the dialog.
					showPurchaseStoppedWarning(null);
					mParent.getOnComplete().onError(new com.ralnevan.android.Error(HttpURLConnection.HTTP_UNAVAILABLE, "service unavailable"));
				}
			}
		
			/**
			 * @param e Bank Status api request could not have been connected due to network error.
			 * @param errorResponse error response from server.
			 */
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				MLog.e(TAG, "getBankStatus - request failure due to not connecting to the server: " + e.getMessage());
				mParent.getOnComplete().onError(new com.ralnevan.android.Error(ErrorMap.NETWORK_UNAVAILABLE, e));
			}
		
			/**
			 * @param error occurred on response of Bank Status api request.
			 * @param errorResponse error response from server.
			 */
			@Override
			public void onError(com.ralnevan.android.Error error, JSONObject errorResponse) {
				MLog.e(TAG, "getBankStatus - request failure: " + error.getCode() + error.getDescription());
				mParent.getOnComplete().onError(error);
			}
		}
	}

	protected abstract static class GetBankStatusResponseHandlerBase extends RalnevanJsonHttpResponseHandler {
		 
		GetBankStatusResponseHandlerBase() {
			super(null); 
		}

		/**
		 * @param json bank status returned from api request.
		 * 
		 * @return if item could be still purchasable.
		 */
		protected boolean isPurchasable(JSONObject json) {
			boolean isPurchasable = false;
			// Purchasing counts as allowed only when "enabled" is present and reads as true. A
			// null response, a missing key, or a value that cannot be read as a boolean all count
			// as not purchasable.
			if (json != null && json.has("enabled")) {
				try {
					isPurchasable = json.getBoolean("enabled"); 
				} catch (JSONException e) {
					MLog.e(TAG, "cannot fetch \"enabled\" value as boolean value.", e);
				}
			} 
			return isPurchasable;
		}
		
		protected void showPurchaseStoppedWarning(ConfirmOnClickListener onOk) {
			String defaultTitle = Text.getText("販売停止");
			String defaultMessage = Text.getText("現在このゲームではアイテム販売を停止しております");
			String defaultOkText = Text.getText("閉じる");
			try {
				ConfirmDialogController.getInstance().showConfirmOkDialog(
						defaultTitle,
						defaultMessage,
						defaultOkText,
						onOk);
			} catch (SDKException e) {
				MLog.e(TAG, "Ralnevan is not initialized.", e);
				// When the dialog cannot be shown, the OK listener is run directly, so a caller
				// waiting on it still proceeds. With a null listener, as every caller here passes,
				// nothing further happens.
				if (onOk != null) {
					onOk.onClick();
				}
			}
		}
	}

}
