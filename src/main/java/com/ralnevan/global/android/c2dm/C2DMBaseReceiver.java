package com.ralnevan.global.android.c2dm;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * v1 Ralnevan.C2DMBaseReceiver
 *
 */
@PublicAPI
public class C2DMBaseReceiver extends com.ralnevan.android.C2DMBaseReceiver
{

}
