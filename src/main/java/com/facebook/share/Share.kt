/*
 * Declares Share as an empty class with no fields or methods.
 */
package com.facebook.share

class Share {
}
