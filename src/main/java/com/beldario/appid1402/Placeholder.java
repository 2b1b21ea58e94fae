/*
 * Declares an empty final class with no members or behavior.
 */
package com.beldario.appid1402;

public final class Placeholder {
}
