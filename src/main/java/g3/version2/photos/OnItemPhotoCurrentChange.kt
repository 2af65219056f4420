package g3.version2.photos

/**
 * Global listener for the current photo changing; does nothing until reassigned.
 */
var onItemPhotoCurrentChange: ((ItemPhoto) -> Unit) = {}
