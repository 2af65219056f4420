/*
 * Builds and toggles the bottom button menus of the editor screen and prepares six EditorTransform
 * panels. The constructor looks up four container FrameLayouts in the activity and creates the
 * panels, all placed in the detail-function container. Each of showManagerTransform and
 * showManagerBackground inflates its button row on first use, posts that work to the second bottom
 * layer, adds the row there and routes button taps to the caller's lambdas. Later calls only make
 * the row visible again, and the hide methods set it to GONE on the UI thread.
 */
package g3.version2

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import g3.version2.editor.EditorTransform
import g3.version2.editor.TransformAdapter
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

open class BaseManagerUI(val mainEditorActivity: MainEditorActivity) {

    /**
     * Filled once in init from the activity's layout. A missing view leaves the field null, and
     * every later use goes through safe calls.
     */
    var layoutCenter: FrameLayout? = null
    var layoutParentMainFunctionBottomLayer1: FrameLayout? = null
    var layoutParentMainFunctionBottomLayer2: FrameLayout? = null
    var layoutParentForDetailFunction: FrameLayout? = null

    /**
     * Null until the first show call's posted runnable has inflated the row. The show methods use
     * null to mean that the row has not been built yet.
     */
    var layoutButtonChildEditorTransform: LinearLayout? = null
    var layoutButtonChildBackground: LinearLayout? = null

    /**
     * Three transform panels for editor items, differing only in TransformAdapter type and title.
     * The sticker panels below mirror them.
     */
    var editorTransformIn: EditorTransform? = null
    var editorTransformOut: EditorTransform? = null
    var editorTransformCombo: EditorTransform? = null

    var stickerTransformIn: EditorTransform? = null
    var stickerTransformOut: EditorTransform? = null
    var stickerTransformCombo: EditorTransform? = null

    /**
     * layoutParentForDetailFunction must be looked up before the EditorTransform objects are
     * created, because each one receives it as its container.
     */
    init {
        layoutCenter = mainEditorActivity.findViewById(R.id.layoutCenter) as FrameLayout?
        layoutParentMainFunctionBottomLayer1 =
            mainEditorActivity.findViewById(R.id.layoutParentMainFunctionBottomLayer1) as FrameLayout?
        layoutParentMainFunctionBottomLayer2 =
            mainEditorActivity.findViewById(R.id.layoutParentMainFunctionBottomLayer2) as FrameLayout?
        layoutParentForDetailFunction =
            mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction) as FrameLayout?
        editorTransformIn = EditorTransform(
            mainEditorActivity,
            TransformAdapter.TRANSFORM_IN,
            layoutParentForDetailFunction,
            R.string.title_editor_transform_in,
            R.layout.layout_editor_transform
        )
        editorTransformOut = EditorTransform(
            mainEditorActivity,
            TransformAdapter.TRANSFORM_OUT,
            layoutParentForDetailFunction,
            R.string.title_editor_transform_out,
            R.layout.layout_editor_transform
        )
        editorTransformCombo = EditorTransform(
            mainEditorActivity,
            TransformAdapter.TRANSFORM_COMBO,
            layoutParentForDetailFunction,
            R.string.title_editor_transform_combo,
            R.layout.layout_editor_transform
        )

        // The sticker panels reuse the same title strings and layout as the editor panels. Only
        // the TransformAdapter type tells them apart.
        stickerTransformIn = EditorTransform(
            mainEditorActivity,
            TransformAdapter.STICKER_TRANSFORM_IN,
            layoutParentForDetailFunction,
            R.string.title_editor_transform_in,
            R.layout.layout_editor_transform
        )
        stickerTransformOut = EditorTransform(
            mainEditorActivity,
            TransformAdapter.STICKER_TRANSFORM_OUT,
            layoutParentForDetailFunction,
            R.string.title_editor_transform_out,
            R.layout.layout_editor_transform
        )
        stickerTransformCombo = EditorTransform(
            mainEditorActivity,
            TransformAdapter.STICKER_TRANSFORM_COMBO,
            layoutParentForDetailFunction,
            R.string.title_editor_transform_combo,
            R.layout.layout_editor_transform
        )
    }

    /**
     * Menu Transform: close - in - out - combo.
     * The button layout is inflated once, later calls only show it again.
     */
    fun showManagerTransform(
        mainEditorActivity: MainEditorActivity,
        filterInSelected: () -> Unit,
        filterOutSelected: () -> Unit,
        comboSelected: () -> Unit,
    ) {
        // First call builds the row, later calls take the else branch and only show it again.
        if (layoutButtonChildEditorTransform == null) {
            // Inflation runs later through the layer's message queue, not inside this call. If the
            // layer is null, nothing is posted and the field stays null, so the next call tries
            // again.
            layoutParentMainFunctionBottomLayer2?.post {
                layoutButtonChildEditorTransform =
                    View.inflate(
                        mainEditorActivity,
                        R.layout.layout_button_child_editor_transform,
                        null
                    ) as LinearLayout?

                // swallow clicks so they don't reach the views underneath
                layoutButtonChildEditorTransform?.setOnClickListener { }
                // Adding the row makes it the newest child of layer 2, stacked above earlier
                // children.
                layoutParentMainFunctionBottomLayer2?.addView(layoutButtonChildEditorTransform!!)
                // One listener serves all four buttons and picks the action from the tapped view's
                // id. An id not listed falls into the empty else branch.
                val buttonCallback = object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        when (v!!.id) {
                            R.id.btnCloseLayer2 -> {
                                // Close hides only this row, directly, without the runOnUiThread
                                // and requestLayout that hideManagerTransform adds.
                                layoutButtonChildEditorTransform?.visibility = View.GONE
                            }

                            R.id.btnEditorTransformIn -> {
                                filterInSelected()
                            }

                            R.id.btnEditorTransformOut -> {
                                filterOutSelected()
                            }

                            R.id.btnEditorTransformCombo -> {
                                comboSelected()
                            }

                            else -> {
                            }
                        }
                    }
                }

                // The inflated layout must contain each of the four ids as a LinearLayout.
                // Otherwise the !! below throws while the posted runnable runs.
                val mainTransformClose = layoutButtonChildEditorTransform?.findViewById(
                    R.id.btnCloseLayer2
                ) as LinearLayout?
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    mainTransformClose!!,
                    buttonCallback
                )

                val mainTransformIn = layoutButtonChildEditorTransform?.findViewById(
                    R.id.btnEditorTransformIn
                ) as LinearLayout?
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    mainTransformIn!!,
                    buttonCallback
                )

                val mainTransformOut = layoutButtonChildEditorTransform?.findViewById(
                    R.id.btnEditorTransformOut
                ) as LinearLayout?
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    mainTransformOut!!,
                    buttonCallback
                )

                val mainTransformCombo = layoutButtonChildEditorTransform?.findViewById(
                    R.id.btnEditorTransformCombo
                ) as LinearLayout?
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    mainTransformCombo!!,
                    buttonCallback
                )
            }

        } else {
            // Sets visibility on the calling thread, with no post or runOnUiThread.
            layoutButtonChildEditorTransform?.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the row through the stored field, so it does nothing before the row has been inflated.
     */
    fun hideLayoutButtonChildEditorTransform() {
        mainEditorActivity.runOnUiThread {
            layoutButtonChildEditorTransform?.visibility = View.GONE
        }
    }

    /**
     * Unlike hideLayoutButtonChildEditorTransform, finds the row by the
     * layoutButtonChildEditorTransform id inside layer 2. This only works if the inflated root
     * carries that id and has been added.
     */
    fun hideManagerTransform() {
        mainEditorActivity.runOnUiThread {
            val layoutMenu = layoutParentMainFunctionBottomLayer2?.findViewById(
                R.id.layoutButtonChildEditorTransform
            ) as LinearLayout?
            layoutMenu?.visibility = View.GONE
            // Asks layer 2 to measure again now that a child has gone.
            layoutParentMainFunctionBottomLayer2?.requestLayout()
        }
    }


    /*
     * Menu Background: close - color - image - blur
     */
    fun showManagerBackground(
        mainEditorActivity: MainEditorActivity,
        onColor: () -> Unit,
        onPhoto: () -> Unit,
        onBlur: () -> Unit
    ) {
        // Same lazy pattern as the transform menu: build on the first call, show on later ones.
        if (layoutButtonChildBackground == null) {
            // Posted like the transform row, so the field is set only when the runnable runs.
            layoutParentMainFunctionBottomLayer2?.post {
                layoutButtonChildBackground =
                    View.inflate(
                        mainEditorActivity,
                        R.layout.layout_button_child_background,
                        null
                    ) as LinearLayout?

                // swallow clicks so they don't reach the views underneath
                layoutButtonChildBackground?.setOnClickListener { }
                // Both rows can be children of layer 2 at once. Each show or hide call changes
                // only its own row.
                layoutParentMainFunctionBottomLayer2?.addView(layoutButtonChildBackground!!)
                val buttonCallback = object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        when (v!!.id) {
                            // Unlike the transform menu, Close goes through hideManagerBackground,
                            // which hides the row by id and asks for a new layout.
                            R.id.btnClose -> {
                                hideManagerBackground()
                            }

                            R.id.btnBackgroundColor -> {
                                onColor()
                            }

                            R.id.btnBackgroundImage -> {
                                onPhoto()
                            }

                            R.id.btnBackgroundBlur -> {
                                onBlur()
                            }

                            else -> {
                            }
                        }
                    }
                }
                // Each of the four ids must exist as a LinearLayout in
                // layout_button_child_background, or the !! throws.
                val mainBackgroundClose = layoutButtonChildBackground?.findViewById(
                    R.id.btnClose
                ) as LinearLayout?
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    mainBackgroundClose!!,
                    buttonCallback
                )

                val mainBackgroundColor = layoutButtonChildBackground?.findViewById(
                    R.id.btnBackgroundColor
                ) as LinearLayout?
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    mainBackgroundColor!!,
                    buttonCallback
                )
                val mainBackgroundImage = layoutButtonChildBackground?.findViewById(
                    R.id.btnBackgroundImage
                ) as LinearLayout?
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    mainBackgroundImage!!,
                    buttonCallback
                )

                val mainBackgroundBlur = layoutButtonChildBackground?.findViewById(
                    R.id.btnBackgroundBlur
                ) as LinearLayout?
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
                    mainBackgroundBlur!!,
                    buttonCallback
                )

            }

        } else {
            // Shows the already added row again on the calling thread.
            layoutButtonChildBackground?.visibility = View.VISIBLE
        }
    }

    /**
     * Finds the background row by its layoutButtonChildBackground id. Before it has been inflated
     * and added, the lookup returns null and nothing changes.
     */
    fun hideManagerBackground() {
        mainEditorActivity.runOnUiThread {
            val layoutMenu = layoutParentMainFunctionBottomLayer2?.findViewById(
                R.id.layoutButtonChildBackground
            ) as LinearLayout?
            layoutMenu?.visibility = View.GONE
            // Asks layer 2 to lay out again after the row is hidden.
            layoutParentMainFunctionBottomLayer2?.requestLayout()
        }
    }


}
