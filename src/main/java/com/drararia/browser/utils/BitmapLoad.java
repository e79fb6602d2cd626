/*
 * Declares an empty public class with no fields or methods.
 */
package com.drararia.browser.utils;

public class BitmapLoad {
}
