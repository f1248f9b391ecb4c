package com.ralnevan.android.network.util;

import android.content.Context;

import com.ralnevan.android.network.HttpRequest;

import java.util.concurrent.Semaphore;

/**
 * Object responsible for interacting with the HttpRequest storage in the database.
 * 
 */
public class RequestStorage {

    private RequestDatabaseHelper dbHelper = null;
    /**
     * One permit, so only one caller can hold the read lock at a time. Nothing here ties the lock
     * to the database calls, so callers must pair acquire and release themselves.
     */
    private Semaphore readLock = new Semaphore(1);

    /**
     * Constructor
     * 
     * @param context {@link Context} to use for the database
     * @param inDbHelper {@link RequestDatabaseHelper}, or null to create a new one
     */
    public RequestStorage(Context context, RequestDatabaseHelper inDbHelper) {
        // A supplied helper is used as it is, so several storages can share one helper. Otherwise
        // a new helper is built from the context.
        if (inDbHelper == null) {
            this.dbHelper = new RequestDatabaseHelper(context);
        } else {
            this.dbHelper = inDbHelper;
        }
    }


    /**
     * Attempts to acquire the semaphore
     * 
     * @return true if acquire was successful, false otherwise.
     */
    public boolean tryAcquireReadLock() {
        // Does not block: it returns false at once if the permit is held.
        return readLock.tryAcquire(1);
    }


    /**
     * Releases the semaphore
     */
    public void releaseReadLock() {
        // Call this only after tryAcquireReadLock returned true. Semaphore keeps no owner, so an
        // unmatched release adds a second permit and lets two holders in.
        readLock.release(1);
    }


    /**
     * Maps type to priority: "bank" gives 0, "analytics" gives 1, and any other value gives 2,
     * null included. Calling equals on the literal keeps a null type from throwing.
     */
    private int getPriority(String type) {
        int priority = 2;

        if ("bank".equals(type)) {
            priority = 0;
        } else if ("analytics".equals(type)) {
            priority = 1;
        }

        return priority;
    }


    /**
     * Updates the database if necessary. This method creates a new thread and performs the
     * update on that thread, unlike other database access methods.
     * 
     * @param type
     */
    public void updateDatabase(final String type) {
        // Each call starts a new thread. The method returns before the update finishes, and two
        // calls can update at the same time.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                dbHelper.updateIfNecessary(type);

            }
        });
        t.start();
    }
    
    /**
     * Does nothing.
     */
    public void purge() {
    	
    }


    /**
     * Convenience method to add an Object to the Storage Database with the specified type.
     * 
     * @param type
     * @param object
     */
    public void addRequest(String type, HttpRequest object) {
        RequestRecord record = new RequestRecord(-1, getPriority(type), type, object);
        dbHelper.putRecord(record);
    }


    /**
     * Convenience method to add an Object to the Storage Database with the specified type.
     * 
     * @param type
     * @param object
     */
    public void addRequest(String type, String object) {
        RequestRecord record = new RequestRecord(-1, getPriority(type), type, object);
        dbHelper.putRecord(record);
    }


    /**
     * Convenience method to append a payload to an existing record of the given type or insert
     * a new one
     * 
     * @param type
     * @param payloadToAppend
     * @param flexMaxSize
     */
    public void appendToOrInsertRecordPayload(String type, String payloadToAppend, int flexMaxSize) {
        dbHelper.appendToOrInsertRecordPayload(type, payloadToAppend, flexMaxSize);
    }


    /**
     * Returns the highest priority {@link RequestRecord}
     * 
     * @return RequestRecord
     */
    public RequestRecord getRequest() {
        return dbHelper.getHighestPriorityRecord();
    }


    /**
     * Returns the next {@link RequestRecord}
     * 
     * @return {@link RequestRecord}
     */
    public RequestRecord getNextRequest() {
        return dbHelper.getNextHighestPriorityRecord();
    }


    /**
     * Delete the request with the specified id.
     * 
     * @param id
     */
    public void deleteRequest(int id) {
        dbHelper.deleteRecord(id);
    }


    /**
     * Delete the request with the {@link RequestRecord} id
     * 
     * @param record
     */
    public void deleteRequest(RequestRecord record) {
        // A null record throws NullPointerException here.
        deleteRequest(record.getId());
    }


    /**
     * Closes the {@link RequestDatabaseHelper}
     */
    public void closeDatabase() {
        dbHelper.close();
    }
}
