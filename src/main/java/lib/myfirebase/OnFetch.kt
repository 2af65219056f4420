package lib.myfirebase

/** Result of MyFirebase.initFirebaseRemote: the remote-config value of the key, or a failed fetch. */
interface OnFetch {
    fun OnSuccess(data: String)
    fun OnFail()
}
