package com.ralnevan.global.android;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.ralnevan.global.android.bank.BillingItem;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.util.MLog;
import com.ralnevan.jp.android.social.AvatarData;
import com.ralnevan.jp.android.social.TextdataEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between native objects and the JSON text exchanged with JavaScript over a
 * RalnevanTunnelClient. It has readers for values in an incoming parameter array, composers that
 * turn native values into JSON fragments, and handlers for Notification messages coming from JS.
 */
@SuppressLint("DefaultLocale")
public class MBJSAPITunnel
{
    // Observer management
    // Map of identifiers to observers, so that several observers may watch the same short name
    private static final Map<String, Observer> _notificationObservers = new HashMap<String, Observer>();

    // Parsing of JSON Arrays
    protected static List<Double> getFromJsonArray_ListDouble(JSONArray array, int index)
        throws JSONException
    {
        // Reads element index as a list of doubles. A JSON null yields a null list, which callers
        // can tell apart from an empty array, which yields an empty list.
        Object obj = array.get(index);
        List<Double> outputList;
        // The org.json library represents JSON null as JSONObject.NULL rather than as a Java null,
        // so both are checked.
        if (obj == null || JSONObject.NULL.equals(obj)) {
            outputList = (List<Double>)null;
        } else {
            // Throws JSONException if the element is neither null nor an array. Elements go
            // through getDouble, so a numeric string such as "1.5" is read as 1.5.
            JSONArray inputDoubles = array.getJSONArray(index);

            outputList = new ArrayList<Double>();
            for (int i = 0; i < inputDoubles.length(); ++i) {
                outputList.add(inputDoubles.getDouble(i));
            }
        }
        return outputList;
    }

    protected static JSONObject getFromJsonArray_JSONObject(JSONArray array, int index)
        throws JSONException
    {
        // Unlike the list readers, a JSON null here throws JSONException instead of returning
        // null.
        return array.getJSONObject(index);
    }

    protected static List<JSONObject> getFromJsonArray_ListJSONObject(JSONArray array, int index)
        throws JSONException
    {
        // Same null rule as getFromJsonArray_ListDouble: JSON null gives a null list, and [] gives
        // an empty list.
        Object obj = array.get(index);
        List<JSONObject> outputList;
        if (obj == null || JSONObject.NULL.equals(obj)) {
            outputList = (List<JSONObject>)null;
        } else {
            JSONArray inputJSONObjects = array.getJSONArray(index);

            outputList = new ArrayList<JSONObject>();
            for (int i = 0; i < inputJSONObjects.length(); ++i) {
                outputList.add(inputJSONObjects.getJSONObject(i));
            }
        }
        return outputList;
    }

    protected static String getFromJsonArray_String(JSONArray array, int index)
        throws JSONException
    {
        // isNull is also true when index is past the end, so a missing trailing parameter reads as
        // null instead of throwing. getString coerces non-strings, so 5 reads as "5".
        return array.isNull(index) ? null : array.getString(index);
    }

    protected static List<String> getFromJsonArray_ListString(JSONArray array, int index)
        throws JSONException
    {
        Object obj = array.get(index);
        List<String> outputList;
        if (obj == null || JSONObject.NULL.equals(obj)) {
            outputList = (List<String>)null;
        } else {
            JSONArray inputStrings = array.getJSONArray(index);

            outputList = new ArrayList<String>();
            for (int i = 0; i < inputStrings.length(); ++i) {
                outputList.add(inputStrings.getString(i));
            }
        }
        return outputList;
    }

    // Composition of objects into legal JSON encoding
    // The data classes provide a toJson() method whose result is the JSON encoding.
    protected static String composeJsonString_AvatarData(AvatarData o, boolean needsUnwrappingHelp) {
        // A null object becomes a Java null. A list composer appends it as the JSON literal null.
        if (o == null) {
            return null;
        }
        // The flag picks the tunnel-specific encoding when true and the plain toJson() text when
        // false.
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    /**
     * Every composeJsonString_List* below that builds its text by hand has this same layout and
     * the same edge cases.
     */
    protected static String composeJsonString_ListAvatarData(List<AvatarData> list, boolean needsUnwrappingHelp) {
        String s;
        // A null list and an empty list both encode as "[]", so the receiver cannot tell them
        // apart.
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (AvatarData o : list) {
                // A null element comes back as null, and StringBuilder.append writes it as null,
                // which keeps the array valid JSON.
                json.append(composeJsonString_AvatarData(o, needsUnwrappingHelp)).append(',');
            }
            // This removes the trailing comma. The list is non-empty here, so at least one comma
            // exists. For example, two items give "[A,B," before this step, then "[A,B" before the
            // closing bracket.
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_BillingItem(BillingItem o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListBillingItem(List<BillingItem> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (BillingItem o : list) {
                json.append(composeJsonString_BillingItem(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_Error(com.ralnevan.global.android.lang.Error o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListError(List<com.ralnevan.global.android.lang.Error> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (com.ralnevan.global.android.lang.Error o : list) {
                json.append(composeJsonString_Error(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_GameLeaderboard(GameLeaderboard o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListGameLeaderboard(List<GameLeaderboard> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (GameLeaderboard o : list) {
                json.append(composeJsonString_GameLeaderboard(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_ItemData(ItemData o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListItemData(List<ItemData> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (ItemData o : list) {
                json.append(composeJsonString_ItemData(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_RemoteNotificationPayload(RemoteNotificationPayload o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListRemoteNotificationPayload(List<RemoteNotificationPayload> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (RemoteNotificationPayload o : list) {
                json.append(composeJsonString_RemoteNotificationPayload(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_RemoteNotificationResponse(RemoteNotificationResponse o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListRemoteNotificationResponse(List<RemoteNotificationResponse> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (RemoteNotificationResponse o : list) {
                json.append(composeJsonString_RemoteNotificationResponse(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_Score(Score o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListScore(List<Score> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Score o : list) {
                json.append(composeJsonString_Score(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_TextdataEntry(TextdataEntry o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListTextdataEntry(List<TextdataEntry> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (TextdataEntry o : list) {
                json.append(composeJsonString_TextdataEntry(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_Transaction(Transaction o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListTransaction(List<Transaction> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Transaction o : list) {
                json.append(composeJsonString_Transaction(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_User(User o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return needsUnwrappingHelp ? o.toJsonStringForTunnel() : o.toJson().toString();
    }
    protected static String composeJsonString_ListUser(List<User> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (User o : list) {
                json.append(composeJsonString_User(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    // Enums are sent as their ordinal
    protected static String composeJsonString_SimpleAPIStatus(SimpleAPIStatus o, boolean needsUnwrappingHelp) {
        // The ordinal depends on declaration order, so reordering or inserting constants changes
        // the number the receiver sees. The third constant is sent as "2". needsUnwrappingHelp is
        // ignored for enums.
        if (o == null) {
            return null;
        }
        return String.valueOf(o.ordinal());
    }
    protected static String composeJsonString_DismissableAPIStatus(DismissableAPIStatus o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return String.valueOf(o.ordinal());
    }
    protected static String composeJsonString_CancelableAPIStatus(CancelableAPIStatus o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return String.valueOf(o.ordinal());
    }


    protected static String composeJsonString_ServerMode(ServerMode o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return String.valueOf(o.ordinal());
    }


    protected static String composeJsonString_Gravity(com.ralnevan.global.android.social.common.Service.Gravity o, boolean needsUnwrappingHelp) {
        if (o == null) {
            return null;
        }
        return String.valueOf(o.ordinal());
    }


    protected static String composeJsonString_String(String s, boolean needsUnwrappingHelp) {
        // JSONObject.quote returns "" (an empty quoted string) for null. A null String therefore
        // arrives as an empty string, not as JSON null, unlike the object composers. As an
        // example, a"b becomes "a\"b".
        return JSONObject.quote(s); // Strings need quotes and we want the quoted string and escaped quotes inside!
    }
    protected static String composeJsonString_ListString(List<String> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (String o : list) {
                // Because of the quote rule above, null elements appear as "" in the array.
                json.append(composeJsonString_String(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_boolean(boolean b, boolean neesUnwrappingHelp) {
        return String.valueOf(b);
    }
    protected static String composeJsonString_ListBoolean(List<Boolean> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Boolean o : list) {
                // Each element is unboxed to boolean, so a null element throws
                // NullPointerException.
                json.append(composeJsonString_boolean(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_int(int i, boolean needsUnwrappingHelp) {
        return String.valueOf(i);
    }
    protected static String composeJsonString_ListInteger(List<Integer> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Integer o : list) {
                // Each element is unboxed to int, so a null element throws NullPointerException.
                json.append(composeJsonString_int(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }


    protected static String composeJsonString_double(double i, boolean needsUnwrappingHelp) {
        // Java's text for a double: 1.5 gives "1.5", 2 gives "2.0", and NaN gives "NaN".
        return String.valueOf(i);
    }
    protected static String composeJsonString_ListDouble(List<Double> list, boolean needsUnwrappingHelp) {
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder json = new StringBuilder();
            json.append('[');
            for (Double o : list) {
                // Each element is unboxed to double, so a null element throws
                // NullPointerException.
                json.append(composeJsonString_double(o, needsUnwrappingHelp)).append(',');
            }
            json.deleteCharAt(json.length() - 1);
            json.append(']');
            s = json.toString();
        } else {
            s = "[]";
        }
        return s;
    }

    protected static String composeJsonString_JSONObject(JSONObject i, boolean needsUnwrappingHelp) {
        // A null object becomes a Java null, matching the other object composers.
        return i == null ? null : i.toString();
    }
    protected static String composeJsonString_ListJSONObject(List<JSONObject> list, boolean needsUnwrappingHelp) {
        // Requires a non-null list, because list.size() is called directly. JSONArray writes the
        // brackets and separators itself, and an empty list gives "[]".
        JSONArray a = new JSONArray();
        for (int i = 0; i < list.size(); ++i) {
            a.put(list.get(i));
        }
        return a.toString();
    }

    /**
     * Handles a JS request to observe a native notification. parameterValues is [shortName,
     * identifier]. Each later post of that notification is sent back to JS as a
     * Notification.postNotification message.
     */
    public static void Notification_registerObserver_withMessage( final RalnevanTunnelClient tunnelClient,
            final Activity webView, JSONObject incomingMsg) {
            final JSONArray parameterValues;
            try {
                // parameterValues is read as a string and then parsed. getString turns an array
                // value into its text, so both a JSON array and a string holding one are accepted.
                parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to get parameters for incoming message: " + e.getMessage());
                return;
            }

            // Fewer than two parameters are logged and dropped. Any parameters after the first two
            // are ignored.
            if (parameterValues.length() == 0 || parameterValues.length() < 2) {
                MLog.e("MBJSAPITunnel", "Notifications registerObserver Invalid number of Parameters");
                return;
            }

            String tmpShortName;
            String tmpIdentifier;

            try {
                tmpShortName = parameterValues.getString(0);
                tmpIdentifier = parameterValues.getString(1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
                return;
            }
            final String shortName = tmpShortName;
            final String identifier = tmpIdentifier;
            if (identifier == null) {
                MLog.e("MBJSAPITunnel", "Notification Observer Identifier is null!");
                return;
            }
            MLog.d("MBJSAPITunnel", "Notification_registerObserver_withMessage shortName=" + shortName +" identifier=" + identifier);

            // Does the notification exist?
            Notification n = Notification.__private.notification(shortName);

            // A name with no native notification is logged, and no observer is added or stored.
            if(n == null)
            {
                MLog.e("MBJSAPITunnel", "JS Tried to observe a notifiction that doesn't exist in native! " + shortName);
                return;
            }

            // The returned Observer is the handle needed later to remove this callback, which is
            // why it is kept in _notificationObservers.
            Observer observer = NotificationCenter.__private.getInstance().addObserver(shortName, new NotificationCenter.INotificationCenterCallback() {

                @Override
                public void onNotificationReceived(Notification __notification) {
                    // The message looks like {interface: <name>, method: <name>, parameterValues:[...]}
                    JSONObject response = new JSONObject();
                    try {
                        response.put("interface", "Notification");
                        response.put("method", "postNotification");

                        JSONArray params = new JSONArray();
                        params.put(shortName);
                        params.put(identifier);
                        // The identifier is echoed back so JS can route the post to the specific
                        // observer that registered, even when several watch the same shortName.
                        params.put(__notification.toJson());
                        response.put("parameterValues", params);
                        tunnelClient.receiveMessage(response.toString());
                    }
                    catch (JSONException e) {
                        MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
                    }
                }
            });
            // Keyed by identifier, so that several observers may watch the same short name.
            synchronized(_notificationObservers){
                // A repeated identifier replaces the stored observer. The earlier one stays added
                // to the NotificationCenter and can no longer be reached through this map. The map
                // is a plain HashMap, so every access takes its lock.
                _notificationObservers.put(identifier, observer);
            }
    }

    /**
     * Handles a JS request to stop observing. It takes the same [shortName, identifier] parameters
     * as registration.
     */
    public static void Notification_deregisterObserver_withMessage( final RalnevanTunnelClient tunnelClient,
            final Activity webView, JSONObject incomingMsg) {
            final JSONArray parameterValues;
            try {
                parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Failed to get parameters for incoming message: " + e.getMessage());
                return;
            }

            if (parameterValues.length() == 0 || parameterValues.length() < 2) {
                MLog.e("MBJSAPITunnel", "Notifications deregisterObserver Invalid number of Parameters");
                return;
            }

            String shortName;
            String identifier;

            try {
                shortName = parameterValues.getString(0);
                identifier = parameterValues.getString(1);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
                return;
            }
            if (identifier == null) {
                MLog.e("MBJSAPITunnel", "Notification Observer Identifier is null!");
                return;
            }
            MLog.d("MBJSAPITunnel", "Notification_deregisterObserver_withMessage shortName=" + shortName + " identifier=" + identifier);

            // Does the notification exist?
            Notification n = Notification.__private.notification(shortName);
            // shortName is only used for this existence check. The observer to remove is found by
            // identifier alone.
            if(n == null)
            {
                MLog.e("MBJSAPITunnel", "JS Tried to stop observing a notifiction that doesn't exist in native! " + shortName);
                return;
            }

            Observer o;
            synchronized(_notificationObservers){
                // o is null when the identifier was never registered or was already removed.
                o = _notificationObservers.remove(identifier);
            }
            NotificationCenter.__private.getInstance().removeObserver(o);
    }

    /**
     * Handles a JS request to post a native notification. parameterValues is [name, payload
     * object].
     */
    public static void Notification_post_withMessage( final RalnevanTunnelClient tunnelClient, final Activity webView, JSONObject incomingMsg) {
        final JSONArray parameterValues;
        try {
            parameterValues = new JSONArray(incomingMsg.getString("parameterValues"));
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Failed to get parameters for incoming message: " + e.getMessage());
            return;
        }

        if (parameterValues.length() == 0 || parameterValues.length() < 2) {
            MLog.e("MBJSAPITunnel", "Notifications post Invalid number of Parameters");
            return;
        }

        String notificationName = "";
        try {
            notificationName = parameterValues.getString(0);
        } catch (JSONException e) {
            MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
        }
        MLog.d("MBJSAPITunnel", "Notification_post_withMessage: classname=" + notificationName);

        Notification n = Notification.__private.notification(notificationName);

        if(n != null)
        {
            JSONObject notifyParameters;
            try {
                // Element 1 must be a JSON object. Otherwise the JSONException is logged and
                // nothing is posted.
                notifyParameters = parameterValues.getJSONObject(1);
                // The notification is filled from the payload before posting, so observers,
                // including JS observers, receive the populated values.
                n.initWithJson(notifyParameters);
                NotificationCenter.__private.getInstance().postNotification(n);
            } catch (JSONException e) {
                MLog.e("MBJSAPITunnel", "Invalid data: " + e.getMessage());
            }
        }
        else
        {
            MLog.e("MBJSAPITunnel", "JS Tried to post a notifiction that doesn't exist in native! " + notificationName);
            return;
        }
    }

}
