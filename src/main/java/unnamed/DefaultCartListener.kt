/*
 * A no-op cart listener. invoke passes its eight arguments unchanged to onSelect, which ignores
 * them and returns Unit, so cart events sent before a real listener is installed are dropped.
 */
package unnamed

object DefaultCartListener : Invoker8<
    String?, /*0*/
    String?, /*1*/
    String?, /*2*/
    Int?, /*3*/
    String?, /*4*/
    String?, /*5*/
    String?,/*6*/
    String?,/*7*/
    Unit> {

    override fun invoke(
        arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: String?, arg6: String?, arg7: String?, arg8: String?
    ) {

        onSelect(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8)
    }

    private fun onSelect(
        type: String?, action: String?, str: String?, num: Int?, skuMixId: String?, value6: String?, str2: String?, collectTitle: String?
    ) = Unit
}
