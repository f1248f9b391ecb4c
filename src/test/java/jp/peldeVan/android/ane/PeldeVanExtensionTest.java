/*
 * Plays the AIR runtime against PeldeVanExtension, using stub AdManager and LtvManager classes
 * that record into static fields. The test first resets the static holders and conversion records.
 * It then creates the context, gives it an activity, and calls the "sendLtvConversion" function
 * with good and badly typed arguments. Finally it checks the recorded conversions and clearParam
 * count, that a single AdManager is created and shared, and that disposing the context clears the
 * holder.
 */
package jp.peldeVan.android.ane;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ralnevan.android.HostTest;

import java.util.Arrays;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.ltv.AdManagerHolder;
import jp.peldeVan.android.ane.ltv.LtvHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PeldeVanExtensionTest extends HostTest {

    /**
     * The AIR runtime's part, in its order: instantiate and initialize the extension, create the
     * context, give it the app's activity, call the function, dispose the context and the extension.
     */
    @Test
    public void airSendsLtvConversionsThroughOneAdManager() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // These holders and records are static and outlive a single test, so they are reset first.
        // clearCount is never reset, so only its starting value is noted.
        AdManagerHolder.adManager = null;
        LtvHelper.ltvManager = null;
        LtvManager.conversions.clear();
        int cleared = LtvManager.clearCount;

        PeldeVanExtension extension = new PeldeVanExtension();
        extension.initialize();
        FREContext context = extension.createContext(null);
        context.setActivity(app);
        FREFunction send = context.getFunctions().get("sendLtvConversion");
        send.call(context, new FREObject[] { FREObject.newObject(3) });
        // The AdManager is read after the first call, which is where it gets set in the holder.
        AdManager adManager = AdManagerHolder.adManager;
        // Each successful send calls clearParam once.
        assertEquals(cleared + 1, LtvManager.clearCount);
        // With a currency, the conversion is recorded as "5:JPY".
        send.call(context, new FREObject[] { FREObject.newObject(5), FREObject.newObject("JPY") });
        assertEquals(cleared + 2, LtvManager.clearCount);
        // An argument of the wrong type: logged, nothing sent, nothing thrown into AIR.
        assertNull(send.call(context, new FREObject[] { FREObject.newObject("3") }));
        assertTrue(ShadowLog.getLogsForTag("SendLtvConversionFunction").stream().anyMatch(l -> l.type == Log.ERROR));

        assertEquals(Arrays.asList("3", "5:JPY"), LtvManager.conversions);
        // The failed call did not call clearParam.
        assertEquals(cleared + 2, LtvManager.clearCount);
        assertSame(app, adManager.activity);
        assertSame(adManager, AdManagerHolder.adManager);
        // Both later sends reused the first AdManager, and it carries the activity given to the
        // context.
        assertSame(adManager, LtvHelper.ltvManager.adManager);
        context.dispose();
        // Disposing the context clears the AdManager holder.
        assertNull(AdManagerHolder.adManager);
        extension.dispose();
    }
}
