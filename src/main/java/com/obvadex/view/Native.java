/*
 * Declares an empty class with no fields or methods.
 */
package com.obvadex.view;

public class Native {
}
