/*
 * Stateless singleton action whose invoke does nothing at all.
 */
package g3.videov2.direct.activity

object RestoreNoopAction : () -> Unit {
    override fun invoke() {}
}
