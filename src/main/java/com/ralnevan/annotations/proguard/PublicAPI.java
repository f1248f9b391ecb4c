package com.ralnevan.annotations.proguard;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type that belongs to the SDK's public API, so that obfuscation keeps its name and
 * members.
 */
@Target(ElementType.TYPE)
public @interface PublicAPI {
}
