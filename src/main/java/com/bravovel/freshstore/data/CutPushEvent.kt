/*
 * Declares a memberless class whose instances carry no data beyond their type.
 */
package com.bravovel.freshstore.data

class CutPushEvent
