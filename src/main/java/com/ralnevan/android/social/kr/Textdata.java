/*
 * Offers the same textdata calls as the jp package but with its own callback and entry types,
 * delegating every request to jp.Textdata. Each method wraps the caller's handler in a jp handler
 * that forwards errors unchanged and converts returned entries with textdataEntryJpToKr. Requests
 * pass the kr entry directly because it subclasses the jp entry, so all validation and networking
 * happen in jp.Textdata.
 */
package com.ralnevan.android.social.kr;

import com.ralnevan.android.Error;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Textdata {
    public interface OnGetEntriesComplete {
        void onSuccess(ArrayList<TextdataEntry> entries);
        void onError(Error error);
    }

    public interface OnCreateEntryComplete {
        void onSuccess(TextdataEntry entry);
        void onError(Error error);
    }

    public interface OnUpdateEntryComplete {
        void onSuccess();
        void onError(Error error);
    }

    /**
     * Adds no fields; its own createFromJson returns this subtype instead of the jp type.
     */
    public static class TextdataEntry extends com.ralnevan.android.social.jp.Textdata.TextdataEntry {
        public static TextdataEntry createFromJson(JSONObject object) {
            TextdataEntry entry = new TextdataEntry();
            entry.setFromJson(object);
            return entry;
        }
    }

    public static void getEntries(String groupName, ArrayList<String> entriesIds, final OnGetEntriesComplete responseHandler) {
        final OnGetEntriesComplete handler = responseHandler;
        com.ralnevan.android.social.jp.Textdata.getEntries(groupName, entriesIds, new com.ralnevan.android.social.jp.Textdata.OnGetEntriesComplete() {
            final OnGetEntriesComplete mHandler = handler;
            @Override
            public void onSuccess(ArrayList<com.ralnevan.android.social.jp.Textdata.TextdataEntry> jpEntries) {
                ArrayList<TextdataEntry> krEntries = new ArrayList<TextdataEntry>();
                // Each entry is copied into a new kr object, and the list keeps the order of the
                // jp list.
                for (com.ralnevan.android.social.jp.Textdata.TextdataEntry entry : jpEntries) {
                    krEntries.add(textdataEntryJpToKr(entry));
                }
                mHandler.onSuccess(krEntries);
            }

            @Override
            public void onError(Error error) {
                mHandler.onError(error);
            }
        });
    }

    public static void createEntry(String groupName, TextdataEntry entry, final OnCreateEntryComplete responseHandler) {
        final OnCreateEntryComplete handler = responseHandler;
        // entry is passed as it is because the kr type extends the jp type; validation failures
        // reach mHandler.onError through this wrapper.
        com.ralnevan.android.social.jp.Textdata.createEntry(groupName, entry, new com.ralnevan.android.social.jp.Textdata.OnCreateEntryComplete() {
            final OnCreateEntryComplete mHandler = handler;
            @Override
            public void onSuccess(com.ralnevan.android.social.jp.Textdata.TextdataEntry entry) {
                mHandler.onSuccess(textdataEntryJpToKr(entry));
            }

            @Override
            public void onError(Error error) {
                mHandler.onError(error);
            }
        });
    }

    public static void updateEntry(String groupName, String entryId, TextdataEntry entry, final OnUpdateEntryComplete responseHandler) {
        final OnUpdateEntryComplete handler = responseHandler;
        com.ralnevan.android.social.jp.Textdata.updateEntry(groupName, entryId, entry, new com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete() {
            final OnUpdateEntryComplete mHandler = handler;
            @Override
            public void onSuccess() {
                mHandler.onSuccess();
            }

            @Override
            public void onError(Error error) {
                mHandler.onError(error);
            }
        });
    }

    public static void deleteEntry(String groupName, String entryId, final OnUpdateEntryComplete responseHandler) {
        final OnUpdateEntryComplete handler = responseHandler;
        com.ralnevan.android.social.jp.Textdata.deleteEntry(groupName, entryId, new com.ralnevan.android.social.jp.Textdata.OnUpdateEntryComplete() {
            final OnUpdateEntryComplete mHandler = handler;
            @Override
            public void onSuccess() {
                mHandler.onSuccess();
            }

            @Override
            public void onError(Error error) {
                mHandler.onError(error);
            }
        });
    }

    /**
     * Copies through JSON with toJsonObject and then setFromJson. Empty optional fields are
     * dropped on the way out and come back as "", and status makes the trip as a string, e.g. 7 to
     * "7" and back to 7.
     */
    private static TextdataEntry textdataEntryJpToKr(com.ralnevan.android.social.jp.Textdata.TextdataEntry entry) {
        TextdataEntry textData = new TextdataEntry();
        textData.setFromJson(entry.toJsonObject());
        return textData;
    }
}
