/*
 * Declares All as an empty class with no fields or methods.
 */
package com.facebook.all

class All {
}
