package g3.videov2.module.uihome.activity

/**
 * Tab-selection callback that discards the selected tab name.
 */
private object IgnoreTabSelected : (String) -> Unit {
    override fun invoke(tabSelected: String) {
        // The selected tab is ignored.
    }
}
