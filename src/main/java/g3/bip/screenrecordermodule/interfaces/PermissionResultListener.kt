package g3.bip.screenrecordermodule.interfaces

interface PermissionResultListener {
    fun onPermissionResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)
}
