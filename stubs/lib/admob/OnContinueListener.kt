/* Stand-in for the ads library's lib.admob.OnContinueListener: the caller's next step after an ad. */
package lib.admob

interface OnContinueListener {
    fun onContinue()
}
