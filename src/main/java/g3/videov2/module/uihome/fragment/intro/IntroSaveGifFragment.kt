package g3.videov2.module.uihome.fragment.intro

import androidx.fragment.app.Fragment
import g3.videov2.module.uihome.R

/**
 * A page of the first-launch intro: one picture.
 */
class IntroSaveGifFragment : Fragment(R.layout.layout_intro_save_gif_image)
