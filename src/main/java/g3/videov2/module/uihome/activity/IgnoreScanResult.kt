package g3.videov2.module.uihome.activity

/**
 * Consumer for the scan's completion signal; the empty string is discarded.
 */
internal object IgnoreScanResult : (String) -> Unit {
    override fun invoke(result: String) {
        // The emitted value carries no data.
    }
}
