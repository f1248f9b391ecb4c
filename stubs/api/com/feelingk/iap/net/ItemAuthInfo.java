/* Stand-in for the T store library's ItemAuthInfo record (com.feelingk.iap, no public artifact). */
package com.feelingk.iap.net;

public class ItemAuthInfo {
}
