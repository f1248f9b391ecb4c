/*
 * Holds a push notification's message, collapse key, style, sound, icon URL and string extras, and
 * converts them to and from a JSON object. Every string field starts empty rather than null.
 * fromJsonObject reads each key with optString, so a missing key becomes an empty string.
 * toJsonObject always writes the message but writes the other keys only when they are non-empty,
 * and it adds a default style when an icon URL is set. Extras travel as a nested JSON object of
 * string pairs.
 */
package com.ralnevan.android.social.common;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationPayload {
    private String _message;
    private String _collapseKey;
    private String _style;
    private String _sound;
    private String _iconUrl;
    /**
     * Starts as a Hashtable, which rejects null keys and values. getExtras returns this same map,
     * so a caller's changes to it change the payload directly.
     */
    private Map<String, String> _extras;

    /**
     * Empty defaults let the length checks in toJsonObject and the string joins in toString run on
     * a fresh payload without meeting null.
     */
    public RemoteNotificationPayload() {
        _message = "";
        _collapseKey = "";
        _style = "";
        _sound = "";
        _iconUrl = "";
        _extras = new Hashtable<String, String>();
    }

    public RemoteNotificationPayload(String message) {
        this();
        _message = message;
    }

    public RemoteNotificationPayload(JSONObject payload) {
        this();
        fromJsonObject(payload);
    }

    /**
     * Overwrites all five strings, so a key that is absent resets its field to empty. Extras are
     * added into the existing map: keys already there that the JSON lacks are kept, and an
     * "extras" value that is not an object is ignored by optJSONObject. If getString throws for a
     * value, the exception is printed and the loop stops, so keys read before it stay and later
     * keys are lost.
     */
    public void fromJsonObject(JSONObject payload) {
        _message = payload.optString("message");
        _collapseKey = payload.optString("collapseKey");
        _style = payload.optString("style");
        _sound = payload.optString("sound");
        _iconUrl = payload.optString("iconUrl");
        try {
            JSONObject json_extras = payload.optJSONObject("extras");
            if (json_extras != null) {
                Iterator<String> iter = json_extras.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = json_extras.getString(key);
                    _extras.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the outgoing JSON. Empty optional fields are left out instead of being written as
     * empty strings.
     */
    public JSONObject toJsonObject() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("message", _message);
            if (_collapseKey.length() > 0) {
                payload.put("collapseKey", _collapseKey);
            }
            if (_iconUrl.length() > 0) {
                payload.put("iconUrl", _iconUrl);
            }
            if (_style.length() > 0) {
                payload.put("style", _style);
            } else if (_style.length() == 0 && _iconUrl.length() > 0) {
                payload.put("style", "normal");
            }
            if (_sound.length() > 0) {
                payload.put("sound", _sound);
            }
            // An empty map adds no "extras" key at all, rather than an empty object.
            if (_extras.size() > 0) {
                JSONObject json_extras = new JSONObject();
                Iterator<String> iter = _extras.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = _extras.get(key);
                    json_extras.put(key, value);
                }
                payload.put("extras", json_extras);
            }
        } catch (JSONException e) {
            // The exception is only printed, so the caller gets whatever keys were put before the
            // failure.
            e.printStackTrace();
        }
        return payload;
    }

    public String getMessage() {
        return _message;
    }

    public String getCollapseKey() {
        return _collapseKey;
    }

    public String getStyle() {
        return _style;
    }

    public String getSound() {
        return _sound;
    }

    public void setSound(String _sound) {
        this._sound = _sound;
    }

    public String getIconUrl() {
        return _iconUrl;
    }

    public Map<String, String> getExtras() {
        return _extras;
    }

    public void setMessage(String message) {
        this._message = message;
    }

    public void setCollapseKey(String collapseKey) {
        this._collapseKey = collapseKey;
    }

    public void setStyle(String _style) {
        this._style = _style;
    }

    public void setIconUrl(String iconUrl) {
        this._iconUrl = iconUrl;
    }

    public void setExtras(Map<String, String> extras) {
        this._extras = extras;
    }

    /**
     * Formats the extras as {k1:v1,k2:v2}. A comma is appended only when another key follows, so
     * two entries produce exactly one comma. Key order follows the map's iteration.
     */
    @Override
    public String toString() {
        StringBuffer extraBuf = new StringBuffer();
        extraBuf.append("{");
        Iterator<String> iter = _extras.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = _extras.get(key);
            extraBuf.append(key + ":" + value);
            if (iter.hasNext()) {
                extraBuf.append(",");
            }
        }
        extraBuf.append("}");

        return "RemoteNotificationPayload message[" + _message + "] collapseKey[" + _collapseKey + "] style["
                + _style + "] iconUrl[" + _iconUrl + "] extras[" + extraBuf.toString() + "] sound["
                + this._sound + "]";
    }
}
