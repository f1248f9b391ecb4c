package jp.peldeVan.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's entry point that the AIR runtime instantiates: every context is a
 * {@link PeldeVanContext}.
 */
public class PeldeVanExtension implements FREExtension {

	@Override
	public void initialize() {
		// Nothing to set up: the context builds what it needs on its first call.
	}

	@Override
	public FREContext createContext(String contextType) {
		return new PeldeVanContext();
	}

	@Override
	public void dispose() {
		// Nothing to release: each context releases its own managers.
	}
}
