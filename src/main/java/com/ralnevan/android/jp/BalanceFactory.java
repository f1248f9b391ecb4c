/*
 * Hands out balance clients only to a fixed allow-list of requestor classes, then fetches the coin
 * balance through a JSON-RPC call. createClient checks the requestor and returns an anonymous
 * BalanceClient whose getBalance builds the request and sends it with a GetBalanceResponseHandler.
 * That handler turns the server reply into a Balance or an Error and forwards it to the caller's
 * OnGetBalanceComplete. Setup failures reach the same callback instead of being thrown.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.Error;
import com.ralnevan.android.jp.bank.JPDebit;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.network.RalnevanHttpClient;
import com.ralnevan.android.network.RalnevanJsonHttpResponseHandler;
import com.ralnevan.android.utils.ErrorMap;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BalanceFactory {
    private static final String TAG = "BalanceFactory";

    public static BalanceClient createClient(final Object requestor) {
        List<Class> allowsList = new ArrayList<Class>() {
            {
                add(JPBalanceButton.class);
                add(JPDebit.CreateTransactionResponseHandler.GetItemResponseHandler.class);
                add(JPDebit.ContinueTransactionResponseHandler.GetTransactionResponseHandler.class);
            }
        };
        // Compares exact runtime classes, so even a subclass of an allowed class is refused with
        // UnsupportedOperationException.
        if (!allowsList.contains(requestor.getClass())) {
            String errorMessage = requestor.getClass().getCanonicalName()
                    + " is not allowed to access to the Mobacoin balance.";
            MLog.d(TAG, errorMessage);
            throw new UnsupportedOperationException(errorMessage);
        }
        return new BalanceClient() {
            public void getBalance(final OnGetBalanceComplete onComplete) {
                // A JSONException while building the parameters becomes a bad-request error, and
                // an SDKException while creating the client or sending becomes a not-initialized
                // error; both go to onComplete rather than to the caller.
                try {
                    RalnevanHttpClient client = Network.createRalnevanHttpClient(false);

                    JSONObject params = new JSONObject();
                    params.put("appId", "@app");
                    params.put("currencyId", "coin");

                    client.sendJsonRpcRequest("bankbalance.get", params, new GetBalanceResponseHandler(onComplete));
                } catch (JSONException e) {
                    onComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
                } catch (SDKException e) {
                    onComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
                }
            }

        };
    }

    public interface BalanceClient {
        public void getBalance(OnGetBalanceComplete onComplete);
    }

    public interface OnGetBalanceComplete {
        public void onSuccess(Balance result);

        public void onError(Error error);
    }

    public static class Balance {
        public String state;
        public int limitation;
        public int balance;

        public static Balance createFromJson(JSONObject object) {
            Balance balance = new Balance();
            balance.setFromJson(object);
            return balance;
        }

        /**
         * The opt getters do not throw: a missing key leaves state empty and limitation or balance
         * at 0, so a reply without these fields still yields a Balance.
         */
        public void setFromJson(JSONObject object) {
            this.state = object.optString("state");
            this.limitation = object.optInt("limitation");
            this.balance = object.optInt("balance");
        }
    }

    protected static class GetBalanceResponseHandler extends RalnevanJsonHttpResponseHandler {
        protected OnGetBalanceComplete mResponseHandler;

        /**
         * Keeps the caller's callback so each outcome below can be forwarded to it.
         */
        GetBalanceResponseHandler(OnGetBalanceComplete responseHandler) {
            super(responseHandler);
            mResponseHandler = responseHandler;
        }

        @Override
        public void onSuccess(JSONObject response) {
            MLog.d(TAG, "getBalance - response from server:" + response);

            // The whole response object is read as the balance; for example
            // {"limitation":100,"balance":40} gives limitation 100, balance 40 and an empty state.
            mResponseHandler.onSuccess(Balance.createFromJson(response));
        }

        @Override
        public void onFailure(java.lang.Throwable e, String response) {
            MLog.e(TAG, "getBalance - request failure due to not connecting to the server: " + e.getMessage());
            // Any transport failure, whatever the throwable, is reported as network-unavailable.
            mResponseHandler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, e));
        }

        @Override
        public void onError(Error error, JSONObject response) {
            MLog.e(TAG, "getBalance - request failure" + error.getCode() + error.getDescription());
            // Errors reported by the server are passed on unchanged.
            mResponseHandler.onError(error);
        }
    }
}
