/*
 * Stand-in for the peldeVan ad SDK's AdManager (no public artifact): records what it is sent in
 * public static lists for tests to read.
 */
package jp.peldeVan.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdManager {
    /** One {url, id} pair per sendConversionForRalnevan call. */
    public static final List<String[]> conversions = Collections.synchronizedList(new ArrayList<String[]>());
    /** One id hash per sendUserIdForRalnevan call. */
    public static final List<String> userIds = Collections.synchronizedList(new ArrayList<String>());

    public final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public void sendConversionForRalnevan(String url, String id) {
        conversions.add(new String[] { url, id });
    }

    public void sendUserIdForRalnevan(String idHash) {
        userIds.add(idHash);
    }
}
