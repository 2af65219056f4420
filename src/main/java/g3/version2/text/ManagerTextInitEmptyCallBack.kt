/*
 * Singleton () -> Unit whose invoke ignores the call and returns at once.
 */
package g3.version2.text

// No-op callback
internal object InitEmptyCallBack : () -> Unit {
    override fun invoke() {}
}
