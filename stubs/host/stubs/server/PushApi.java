// Stand-in for the platform's push token store: the JSON-RPC remotenotification.updateToken keeps the
// device's token ({registrationId, deviceId, bundleId, type}) as the caller's "pushToken". LoginPages
// asks users without one for it (feedbacks=[{"type":"remote_notification_token_update"}]).
package stubs.server;

public final class PushApi {
  private PushApi() {}

  public static void install(PlatformServer s) {
    s.rpc("remotenotification.updateToken", (r, params, user) -> {
      org.json.JSONObject token = params.optJSONObject("token");
      if (token == null || token.optString("registrationId").isEmpty()) {
        throw new PlatformServer.RpcError(-32602, "token.registrationId is required");
      }
      user.put("pushToken", token);
      return null;
    });
  }
}
