package unnamed

/** A day of the sales centre's list: the orders of that day, what they came to and the commission on them. */
data class SalesDetailItem(val date: String?, val count: String?, val turnover: Long?, val predictIncome: Long?)
