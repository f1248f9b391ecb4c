package jp.peldeVan.android.ane;

import static org.junit.Assert.*;

import android.app.Activity;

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

public class PeldeVanExtensionTest extends HostTest {

    /** The AIR runtime's part: create the context, give it the app's activity, call the function. */
    @Test
    public void airSendsLtvConversionsThroughOneAdManager() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        AdManagerHolder.adManager = null;
        LtvHelper.ltvManager = null;
        LtvManager.conversions.clear();
        int cleared = LtvManager.clearCount;

        FREContext context = new PeldeVanExtension().createContext(null);
        context.setActivity(app);
        FREFunction send = context.getFunctions().get("sendLtvConversion");
        send.call(context, new FREObject[] { new FREObject(3) });
        AdManager adManager = AdManagerHolder.adManager;
        assertEquals(cleared + 1, LtvManager.clearCount);
        send.call(context, new FREObject[] { new FREObject(5), new FREObject("JPY") });
        assertEquals(cleared + 2, LtvManager.clearCount);

        assertEquals(Arrays.asList("3", "5:JPY"), LtvManager.conversions);
        assertSame(app, adManager.activity);
        assertSame(adManager, AdManagerHolder.adManager);
        assertSame(adManager, LtvHelper.ltvManager.adManager);
    }
}
