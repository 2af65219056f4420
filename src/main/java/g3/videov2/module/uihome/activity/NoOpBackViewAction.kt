package g3.videov2.module.uihome.activity

/**
 * Passed to onBackView where no follow-up action is needed.
 */
internal object NoOpBackViewAction : () -> Unit {
    override fun invoke() {
        // No-op back view action.
    }
}
