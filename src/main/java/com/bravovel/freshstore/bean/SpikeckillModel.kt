/*
 * Holds one paged seckill response: message, return code, seckillId, paging counts and that page's
 * items.
 */
package com.bravovel.freshstore.bean

class SpikeckillModel(val message: String, val seckillId: String,
                      val pageCount: Int, val pageData: List<PageDataSpikeckill>,
                      val pageNumber: Int, val pageSize: Int, val returnCode: Int,
                      val totalRecord: Int) {
}
