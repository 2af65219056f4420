package g3.version2.text

import g3.version2.text.animsticker.TypeAnimTextCombo
import g3.version2.text.animsticker.TypeAnimTextIn
import g3.version2.text.animsticker.TypeAnimTextOut
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

/**
 * The lists the text animation pages show: "None" first, then every animation of the kind with a
 * title made from its name (SLIDE_LEFT_TO_RIGHT_IN shows as "Slide left to right").
 */
class ConfigDataText(mainEditorActivity: MainEditorActivity) {

    class DataTextAnimation<T>(val type: T?, val title: String)

    private val none = mainEditorActivity.getString(R.string.txt_animation_none)

    val animationIn: ArrayList<DataTextAnimation<TypeAnimTextIn>> =
        list(TypeAnimTextIn.values(), TypeAnimTextIn.NONE_IN, "_IN")

    val animationOut: ArrayList<DataTextAnimation<TypeAnimTextOut>> =
        list(TypeAnimTextOut.values(), TypeAnimTextOut.NONE_OUT, "_OUT")

    val animationCombo: ArrayList<DataTextAnimation<TypeAnimTextCombo>> =
        list(TypeAnimTextCombo.values(), TypeAnimTextCombo.NONE, "_COMBO")

    private fun <T : Enum<T>> list(values: Array<T>, noneType: T, suffix: String): ArrayList<DataTextAnimation<T>> {
        val result = arrayListOf(DataTextAnimation(noneType, none))
        values.filter { it != noneType }.forEach {
            val words = it.name.removeSuffix(suffix).replace('_', ' ').lowercase()
            result.add(DataTextAnimation(it, words.replaceFirstChar { c -> c.uppercase() }))
        }
        return result
    }
}
