/*
 * Result whose dataInfo carries a count as text rather than as a number.
 */
package com.bravovel.freshstore.lib.base.entities;

public class CookbookCountResult extends BaseResult {

    public String dataInfo;//足迹个数
}
