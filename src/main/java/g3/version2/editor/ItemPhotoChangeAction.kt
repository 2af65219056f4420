/*
 * A no-op action with no parameters; invoking it does nothing.
 */
package g3.version2.editor

val itemPhotoChangeAction: () -> Unit = {

}
