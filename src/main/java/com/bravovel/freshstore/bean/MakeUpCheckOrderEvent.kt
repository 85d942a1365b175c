/*
 * An immutable holder for one optional CheckDataChildInfo, with no behavior of its own.
 */
package com.bravovel.freshstore.bean

class MakeUpCheckOrderEvent(val dataInfo: CheckDataChildInfo?)
