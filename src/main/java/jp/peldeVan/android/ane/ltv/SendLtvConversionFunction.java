package jp.peldeVan.android.ane.ltv;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * AIR function sendLtvConversion(type:int [, currencyCode:String]): sends an LTV conversion
 * through {@link LtvHelper}; without a currency code (or a null one) the plain conversion is sent.
 */
public class SendLtvConversionFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String currencyCode = (args.length > 1 && args[1] != null) ? args[1].getAsString() : null;
		LtvHelper.sendConversion(context, args[0].getAsInt(), currencyCode);
		return null;
	}
}
