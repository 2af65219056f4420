package g3.module.pickimage.appinterface

import g3.module.pickimage.entities.MyImageModel

/**
 * Told of the photo taken with the camera in single-photo mode.
 */
interface PickImageClickInterface {
    fun onClickSelect(image: MyImageModel)
}
