package com.ralnevan.global.android.social.common;

import java.util.List;

/**
 * What {@link Appdata} forwards to; see Appdata for each method.
 */
public interface IAppdataImpl {
	void getEntries(List<String> keys, Appdata.IGetEntriesCallback onComplete);

	void deleteEntries(List<String> keys, Appdata.IDeleteEntriesCallback onComplete);

	void updateEntries(List<String> keys, List<String> values, Appdata.IUpdateEntriesCallback onComplete);
}
