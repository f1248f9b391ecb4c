package com.ralnevan.global.android;

import android.app.Activity;

import com.ralnevan.android.HostTest;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.social.common.Service;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Base of the v2 job tests: a game that starts the SDK through the v2 API and logs in with it. */
public abstract class V2Test extends HostTest {

    /** What v2 callbacks answered, in order ("success", "cancel", "error:<code>", ...). */
    protected final List<String> answers = new ArrayList<String>();

    /** v2 Ralnevan.initialize on a new activity in TESTING mode (v1 RESERVED1). */
    protected Activity v2init() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ralnevan.initialize(activity, ServerMode.TESTING, APP_ID, "1.0", KEY, SECRET);
        settle();
        return activity;
    }

    /** The v2 login callback recording into answers. */
    protected final Service.IExecuteLoginCallback loginCallback = (status, error) ->
            answers.add(status == CancelableAPIStatus.error ? "error:" + error.getCode() : status.name());

    /** v2 initialize, executeLogin, then the user's login on the dialog's page. */
    protected void v2login(String id, String password) {
        v2init();
        Service.executeLogin(activity, loginCallback);
        submitLogin(id, password);
        await(() -> answers.contains("success"));
        answers.clear();
    }
}
