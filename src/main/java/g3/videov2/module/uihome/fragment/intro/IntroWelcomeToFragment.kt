package g3.videov2.module.uihome.fragment.intro

import androidx.fragment.app.Fragment
import g3.videov2.module.uihome.R

/**
 * A page of the first-launch intro: one picture.
 */
class IntroWelcomeToFragment : Fragment(R.layout.layout_intro_welcome_image)
