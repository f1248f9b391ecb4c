/* Stand-in for the T store library's ItemAuth record (com.feelingk.iap, no public artifact). */
package com.feelingk.iap.net;

public class ItemAuth {
}
