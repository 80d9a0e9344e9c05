/*
 * Declares an empty class with no fields or methods.
 */
package com.obvadex.zhuanqian.utils;

public class AppManager {
}
