package com.ralnevan.android;

import static org.junit.Assert.*;

import org.junit.Test;

public class LoginTest extends HostTest {

    @Test
    public void debugLoginStoresToken() {
        assertEquals("10001", login("alice", "alice-pass"));
        assertFalse(Session.getInstance().getCredentials().getToken().isEmpty());
    }
}
