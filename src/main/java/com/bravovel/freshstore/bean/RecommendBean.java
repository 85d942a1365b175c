/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.bravovel.freshstore.bean;

import java.io.Serializable;

public class RecommendBean implements Serializable{
}
