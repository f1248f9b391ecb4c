/*
 * Stand-in for the peldeVan ad SDK's LtvManager (no public artifact): records what it is sent in
 * public static fields for tests to read.
 */
package jp.peldeVan.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LtvManager {
    /** One entry per conversion: "type", or "type:currencyCode". */
    public static final List<String> conversions = Collections.synchronizedList(new ArrayList<String>());
    /** Number of clearParam calls. */
    public static volatile int clearCount = 0;

    public final AdManager adManager;

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void sendLtvConversion(int type) {
        conversions.add(String.valueOf(type));
    }

    public void sendLtvConversion(int type, String currencyCode) {
        conversions.add(type + ":" + currencyCode);
    }

    public void clearParam() {
        clearCount++;
    }
}
