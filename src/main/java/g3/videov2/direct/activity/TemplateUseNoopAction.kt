/*
 * Stateless no-argument action whose invoke does nothing at all.
 */
package g3.videov2.direct.activity

object TemplateUseNoopAction : () -> Unit {
    override fun invoke() {}
}
