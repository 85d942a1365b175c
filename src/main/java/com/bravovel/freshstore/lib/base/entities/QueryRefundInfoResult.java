/*
 * Refund detail result: DataInfo holds the request's status, amounts, reason and evidence images,
 * a RefundProductVo for the product, and a TimeTrees list of status steps, each with its time.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.util.List;

public class QueryRefundInfoResult extends BaseResult {

    public DataInfo dataInfo;

    public static class DataInfo {
        public String id;
        public RefundProductVo refundProductVo;
        public String refundReasonValue;//退货原因
        public String complainDetail;//投诉详情
        public List<TimeTrees> timeTrees;//退货状态描述
        /**
         * Amounts and quantities arrive as strings, so callers parse them before any arithmetic;
         * refundStatus alone is an int.
         */
        public String applyAmount;//申请金额
        public int refundStatus;//退款状态代码 0-待审核，1-通过，2-驳回，3-取消申请，4-完成退款
        public String refundQuantity;
        public List<String> complainAlbumList;
        public String rejectReason;//驳回原因
        public String refundType;//退货类型1 退款2 退货
        public String confirmAmount;//确认金额

    }

    public static class RefundProductVo {
        public String productName;//商品名
        public String productSalePrice;//商品售卖价格
        public String coverImage;//商品封面图
        public String purchaseQuantity;//购买数量
    }

    public static class TimeTrees{
        public String statusDesc;
        public String handTime;
    }
}
