/*
 * Default handler that takes an item photo and two flags, then ignores all three.
 */
package g3.version2

import g3.version2.photos.ItemPhoto

internal val onAutoScrollToItemPhoto: (ItemPhoto, Boolean, Boolean) -> Unit = { _, _, _ -> }
