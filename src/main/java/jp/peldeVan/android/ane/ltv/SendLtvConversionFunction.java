package jp.peldeVan.android.ane.ltv;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.ralnevan.android.utils.MLog;

/**
 * AIR function sendLtvConversion(type:int [, currencyCode:String]): sends an LTV conversion
 * through {@link LtvHelper}; without a currency code (or a null one) the plain conversion is sent.
 * An argument that cannot be read as its type is logged, and nothing is sent.
 */
public class SendLtvConversionFunction implements FREFunction {
	private static final String TAG = "SendLtvConversionFunction";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int type;
		String currencyCode;
		try {
			currencyCode = (args.length > 1 && args[1] != null) ? args[1].getAsString() : null;
			type = args[0].getAsInt();
		} catch (FRETypeMismatchException | FREInvalidObjectException | FREWrongThreadException
				| IllegalStateException e) {
			MLog.e(TAG, "sendLtvConversion: an argument cannot be read; nothing is sent.", e);
			return null;
		}
		LtvHelper.sendConversion(context, type, currencyCode);
		return null;
	}
}
