/* Stand-in for the Olleh library's API response record (com.kt.olleh.inapp, no public artifact). */
package com.kt.olleh.inapp.net;

public class Response {
}
