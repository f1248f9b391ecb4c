package com.ralnevan.global.android;

/**
 * Server environment given to {@link Ralnevan#initialize}. RalnevanImpl maps each mode onto a mode
 * of the com.ralnevan.android SDK; SANDBOX and any other value use that SDK's SANDBOX. The tunnel
 * sends the ordinal, so the order of the constants is shared with the JavaScript side.
 */
public enum ServerMode {
    PRODUCTION,
    PRODUCTION_STAGING,
    TESTING,
    SANDBOX_STAGING,
    PRODUCTION_WITHOUT_SSL,
    SANDBOX_DEVELOPMENT,
    SANDBOX_TESTING,
    SANDBOX
}
