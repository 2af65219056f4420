package lib.managerstorage

/** Result of ManagerStorage.getStringFromUrl, delivered on the main thread. */
interface OnGetStringFromUrlListener {
    fun OnSuccessListener(json: String)
    fun OnFailListener()
}
