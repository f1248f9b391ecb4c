/* Stand-in for the T store library's ItemUse record (com.feelingk.iap, no public artifact). */
package com.feelingk.iap.net;

public class ItemUse {
}
