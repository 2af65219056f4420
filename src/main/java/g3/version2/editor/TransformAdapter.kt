/*
 * Supplies the rows of a picker for animated transform effects, one row per constant of the enum
 * family chosen by typeTransform. Row count, row title and preview GIF are all found by using the
 * adapter position as an index into that enum's values() array. Construction fills six EnumMaps
 * from enum constant to string resource id, and getTitle reads them while binding. Row 0 always
 * uses the origin layout and shows a fixed icon; every other row gets a localized title and a GIF
 * that Glide loads from a URL built from the constant's string form. Selection styling follows
 * indexSelected1 and indexUnSelect, which are read here but declared outside this class.
 */
package g3.version2.editor

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import g3.version2.WidthHeight
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.apdapter.BaseAdapter
import g3.videoeditor.apdapter.BaseViewHolder
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut

import java.util.EnumMap

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils

/**
 * mainEditorActivity is the Glide lifecycle owner and the source of strings and drawables.
 * typeTransform is one of the companion constants and, being a val, fixes the enum family for the
 * adapter's whole life. widthHeightItem is mutable and is applied to the card on every bind, so
 * assigning a new value affects every row bound after that.
 */
class TransformAdapter(
    private val mainEditorActivity: MainEditorActivity,
    val typeTransform: Int,

    var widthHeightItem: WidthHeight

) : BaseAdapter() {

    /**
     * Values accepted for typeTransform. Every when over typeTransform in this class handles 0 to
     * 4 explicitly and sends anything else, including 5 and any unlisted number, to the sticker
     * combo branch. Any other value therefore behaves exactly like STICKER_TRANSFORM_COMBO.
     */
    companion object {
        const val TRANSFORM_IN = 0
        const val TRANSFORM_OUT = 1
        const val TRANSFORM_COMBO = 2
        const val STICKER_TRANSFORM_IN = 3
        const val STICKER_TRANSFORM_OUT = 4
        const val STICKER_TRANSFORM_COMBO = 5
    }

    /**
     * Row kinds returned by getItemViewType: 0 selects the origin layout and 1 the transform
     * layout.
     */
    private var VIEW_TYPE_ORIGIN = 0
    private val VIEW_TYPE_OVERLAY = 1

    /**
     * Set to VIEW_TYPE_ORIGIN here and again in init. onCreateViewHolder never reads this
     * property, because its own viewType parameter shadows it.
     */
    var viewType = VIEW_TYPE_ORIGIN

    /**
     * Tables from enum constant to string resource id, one per video family. Each stays null until
     * init runs its fill function. getTitle unwraps both the map and the looked-up id with !!, so
     * a constant with no entry throws when its row is bound.
     */
    private var hasMapTitleTransformIn: EnumMap<TypeTransformIn, Int>? = null
    private var hasMapTitleTransformOut: EnumMap<TypeTransformOut, Int>? = null
    private var hasMapTitleTransformCombo: EnumMap<TypeTransformCombo, Int>? = null

    /**
     * The same kind of table for the three sticker families, filled by the initTitleSticker
     * functions.
     */
    private var hasMapTitleStickerTransformIn: EnumMap<StickerTypeTransformIn, Int>? = null
    private var hasMapTitleStickerTransformOut: EnumMap<StickerTypeTransformOut, Int>? = null
    private var hasMapTitleStickerTransformCombo: EnumMap<StickerTypeTransformCombo, Int>? =
        null

    /**
     * Builds all six title maps whatever typeTransform is, so getTitle can rely on every map being
     * non-null after construction. The six calls do not depend on each other and could run in any
     * order.
     */
    init {

        viewType = VIEW_TYPE_ORIGIN

        initTitleTransformIn()
        initTitleTransformOut()
        initTitleTransformCombo()

        initTitleStickerTransformIn()
        initTitleStickerTransformOut()
        initTitleStickerTransformCombo()
    }

    /**
     * Only position 0 gets the origin type; every later position, from 1 up to getItemCount() - 1,
     * gets the overlay type. The first constant of the chosen enum is therefore never shown as a
     * transform row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_ORIGIN
        } else {
            VIEW_TYPE_OVERLAY
        }
    }

    /**
     * Inflates with attachToRoot false, so viewGroup only supplies layout params and the list
     * attaches the view itself. Both layouts feed the same ViewHolder class, so every id that
     * onBindViewHolder touches for a row kind must exist in the layout picked here.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {

        // Here viewType is the parameter that comes from getItemViewType, not the property of the
        // same name.
        val view: View = if (viewType == VIEW_TYPE_ORIGIN) {
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_editor_overlay_origin,
                viewGroup,
                false
            )
        } else {
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_transiton, viewGroup, false)
        }

        return ViewHolder(view)
    }

    /**
     * Each bind resizes the card, reinstalls the touch handler, fills content by row kind, applies
     * selection styling and finally hides the download and VIP badges. Rows are recycled, so any
     * visual state set in one branch must be undone in another. That is why the image is cleared
     * and the title border is set again on every pass.
     */
    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder

        // The size comes from widthHeightItem on every bind, not from the layout XML. Rebinding
        // after widthHeightItem is replaced resizes the rows.
        holder.rootView.layoutParams.width = widthHeightItem.width
        holder.rootView.layoutParams.height = widthHeightItem.height

        // A new listener is installed on every bind, and it captures the position value passed to
        // this bind. A tap first notifies onItemClick, if one is set, then calls setIndexSelected1
        // with that same position.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            holder.rootView,
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View, event: MotionEvent) {
                    if (onItemClick != null) {
                        onItemClick!!.OnItemClick(position)
                    }
                    // Runs even when onItemClick is null, so a tap updates the selection whether
                    // or not anyone is listening.
                    setIndexSelected1(position)
                }
            })

        // Origin row: only the icon is sized here. Its title text and image come from the layout
        // and from the selection branches below.
        if (position == 0) {

            // Square icon of half the item width, truncated to Int. A width of 200 gives 100 by
            // 100; a width of 201 gives 100.5, truncated to 100.
            val xitemOrigin = (widthHeightItem.width * 0.5f).toInt()
            holder.imageView.layoutParams.width = xitemOrigin
            holder.imageView.layoutParams.height = xitemOrigin

        } else {
            // getTitle indexes the same enum array as the URL built below, so the title and the
            // preview always refer to the same constant.
            holder.txtTitle.text = getTitle(position)

            // Clears what a recycled row was showing, so the previous row's image does not stay
            // visible while the new GIF loads.
            holder.imageView.setImageBitmap(null)

            val url: String

            // The position is used directly as an index into values(). It stays in range because
            // getItemCount returns that same array's size for the same typeTransform.
            when (typeTransform) {
                TRANSFORM_IN -> {

                    val transformIn = TypeTransformIn.values()[position]

                    // %s uses the constant's toString(), which for an enum is its declared name
                    // unless the enum overrides it. The file on the server must be named after
                    // that string. For example, the constant at position 3 of TypeTransformIn
                    // becomes SERVER, then this folder path, then that constant's string, then
                    // .gif.
                    url = String.format(
                        g3.videoeditor.AppConst.SERVER + "assets.example/Video/Transform/TransformIn/%s.gif",
                        transformIn
                    )
                }
                // Each family reads from its own folder. The three sticker families share a parent
                // folder separate from the video families.
                TRANSFORM_OUT -> {

                    val typeTransformOut = TypeTransformOut.values()[position]
                    url = String.format(
                        g3.videoeditor.AppConst.SERVER + "assets.example/Video/Transform/TransformOut/%s.gif",
                        typeTransformOut
                    )
                }
                TRANSFORM_COMBO -> {

                    val combo = TypeTransformCombo.values()[position]
                    url = String.format(
                        g3.videoeditor.AppConst.SERVER + "assets.example/Video/Transform/TransformCombo/%s.gif",
                        combo
                    )
                }

                STICKER_TRANSFORM_IN -> {

                    val stickerTypeTransformIn = StickerTypeTransformIn.values()[position]

                    url = String.format(
                        g3.videoeditor.AppConst.SERVER + "assets.example/Video/StickerTransform/TransformIn/%s.gif",
                        stickerTypeTransformIn
                    )
                }
                STICKER_TRANSFORM_OUT -> {

                    val stickerTypeTransformOut = StickerTypeTransformOut.values()[position]
                    url = String.format(
                        g3.videoeditor.AppConst.SERVER + "assets.example/Video/StickerTransform/TransformOut/%s.gif",
                        stickerTypeTransformOut
                    )
                }
                else -> {
                    // Default branch: covers STICKER_TRANSFORM_COMBO and any other typeTransform
                    // value.
                    val combo = StickerTypeTransformCombo.values()[position]
                    url = String.format(
                        g3.videoeditor.AppConst.SERVER + "assets.example/Video/StickerTransform/TransformCombo/%s.gif",
                        combo
                    )
                }
            }

            // Logs the preview URL on every bind of a non-origin row.
            Log.d(tag, "url = $url")
            if (url.isNotEmpty()) {
                // Glide.with on the activity ties the request to that activity's lifecycle. asGif
                // decodes the response as an animated GifDrawable. into(imageView) replaces any
                // earlier request still running for that view, which keeps a recycled row from
                // showing a late result meant for its previous position.
                Glide.with(mainEditorActivity)
                    .asGif()
                    .load(url)
                    .listener(object : RequestListener<GifDrawable> {
                        // Returning false lets Glide carry on with its normal failure handling for
                        // the target instead of treating the failure as handled here.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<GifDrawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        // Returning false lets Glide put the GifDrawable into the ImageView as
                        // usual; this listener only observes the load.
                        override fun onResourceReady(
                            resource: GifDrawable,
                            model: Any,
                            target: Target<GifDrawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .into(holder.imageView)
            }
        }

        // Selected row: white text on the selected border. This runs after the content branch, so
        // it overrides the layout's default title styling.
        if (indexSelected1 == position) {

            holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
            holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))

            // The selected origin row also gets the selected origin icon and its background. The
            // border and text colour are set again here with the same values as just above.
            if (indexSelected1 == 0) {

                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        mainEditorActivity,
                        R.drawable.ic_none_origin_selected
                    )
                )

                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_selected)
                holder.frameItemOrigin.setBackgroundResource(R.drawable.bg_item_overlay_origin)
                holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
            }
        } else {
            // Unselected rows get the plain border. For row 0 this branch does not restore the
            // icon or frame background; that happens only through the indexUnSelect path below.
            holder.txtTitle.setBackgroundResource(R.drawable.border_text_item)
            holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
        }

        // indexUnSelect marks one position to reset on its next bind. For row 0 the reset means
        // the origin border, the none-transition background and the unselected origin icon. For
        // other positions the else branch above has already reset the title.
        if (indexUnSelect == position) {

            if (indexUnSelect == 0) {
                holder.txtTitle.setBackgroundResource(R.drawable.border_text_item_origin)
                holder.txtTitle.setTextColor(Color.parseColor("#FFFFFF"))
                holder.frameItemOrigin.setBackgroundResource(R.drawable.bg_view_none_transition)

                holder.imageView.setImageDrawable(
                    ExtraUtils.getDrawable(
                        mainEditorActivity,
                        R.drawable.ic_none_origin_unselect
                    )
                )

            }
            // Cleared after one use, so later rebinds of the same position, for example while
            // scrolling, do not repeat the reset.
            indexUnSelect = -1
        }

        if (indexUnSelect == position) {
            indexUnSelect = -1
        }

        // Both badges are hidden on every bind, so a recycled row never keeps a badge from an
        // earlier use.
        holder.layoutIconDownload.visibility = View.GONE
        holder.layoutIconVip.visibility = View.GONE
    }

    /**
     * The row count is the full size of the chosen enum. With N constants the list has N rows: row
     * 0 is the origin tile and rows 1 to N-1 show constants 1 to N-1.
     */
    override fun getItemCount(): Int {

        return when (typeTransform) {
            TRANSFORM_IN -> {
                TypeTransformIn.values().size
            }
            TRANSFORM_OUT -> {
                TypeTransformOut.values().size
            }
            TRANSFORM_COMBO -> {
                TypeTransformCombo.values().size
            }

            STICKER_TRANSFORM_IN -> {
                StickerTypeTransformIn.values().size
            }
            STICKER_TRANSFORM_OUT -> {
                StickerTypeTransformOut.values().size
            }

            else -> {
                StickerTypeTransformCombo.values().size
            }
        }
    }

    /**
     * Holds the views of both layouts; the ids come from several modules' R classes. For every
     * row, onBindViewHolder uses rootView, imageView, txtTitle and the two badge layouts without
     * null checks, and for row 0 it also uses frameItemOrigin. Each layout must provide the views
     * its row kind uses.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle = view.findViewById<TextView>(g3.module.pickimage.R.id.txtTitle)
        val rootView = view.findViewById<CardView>(videotogif.gifconverter.R.id.rootView)
        val viewSelect = view.findViewById<FrameLayout>(R.id.viewSelect)
        val layoutIconDownload: LinearLayout = view.findViewById(videotogif.gifconverter.R.id.layoutIconDownload)
        val layoutIconVip = view.findViewById<LinearLayout>(R.id.layoutIconVip)
        val progressBarDownload: ProgressBar = view.findViewById(R.id.progressBarDownload)
        val imageView = view.findViewById<ImageView>(videotogif.gifconverter.R.id.imageView)
        val iconDownload = view.findViewById<ImageView>(R.id.iconDownload)
        val loading: LottieAnimationView = view.findViewById(videotogif.gifconverter.R.id.loading)
        val frameItemOrigin: FrameLayout = view.findViewById(videotogif.gifconverter.R.id.frameItemOrigin)
    }

    /**
     * Resolves the title of a non-origin row. It takes the constant at position from the family's
     * values(), looks up that constant's string resource id in the map filled in init, and loads
     * the localized text from the activity. onBindViewHolder never calls it for position 0.
     */
    private fun getTitle(position: Int): String {

        return when (typeTransform) {
            TRANSFORM_IN -> {
                val transformIn = TypeTransformIn.values()[position]
                // Both !! throw if init has not run or if this constant has no entry. Any new
                // constant that can appear at a non-zero position therefore needs a line in
                // initTitleTransformIn.
                mainEditorActivity.getString(hasMapTitleTransformIn!![transformIn]!!)
            }
            TRANSFORM_OUT -> {
                val typeTransformOut = TypeTransformOut.values()[position]
                mainEditorActivity.getString(hasMapTitleTransformOut!![typeTransformOut]!!)
            }
            TRANSFORM_COMBO -> {
                val combo = TypeTransformCombo.values()[position]
                mainEditorActivity.getString(hasMapTitleTransformCombo!![combo]!!)
            }
            STICKER_TRANSFORM_IN -> {
                val stickerTypeTransformIn = StickerTypeTransformIn.values()[position]
                mainEditorActivity.getString(hasMapTitleStickerTransformIn!![stickerTypeTransformIn]!!)
            }
            STICKER_TRANSFORM_OUT -> {
                val stickerTypeTransformOut = StickerTypeTransformOut.values()[position]
                mainEditorActivity.getString(hasMapTitleStickerTransformOut!![stickerTypeTransformOut]!!)
            }
            else -> {
                // Default branch reads the sticker combo map, in line with the default used in
                // getItemCount and onBindViewHolder.
                val combo = StickerTypeTransformCombo.values()[position]
                mainEditorActivity.getString(hasMapTitleStickerTransformCombo!![combo]!!)
            }
        }
    }

    /**
     * Fills the transform-in table. Every TypeTransformIn constant that can appear at a position
     * above 0 needs a key here, or getTitle throws. A fresh EnumMap is assigned first, so calling
     * this again drops the earlier entries. EnumMap keeps its keys in enum order, so the order of
     * these lines does not matter.
     */
    private fun initTitleTransformIn() {
        hasMapTitleTransformIn = EnumMap(TypeTransformIn::class.java)

        hasMapTitleTransformIn!!.clear()

        hasMapTitleTransformIn!![TypeTransformIn.MOVE_LEFT_TO_RIGHT] =
            R.string.str_transform_in_MOVE_LEFT_TO_RIGHT
        hasMapTitleTransformIn!![TypeTransformIn.MOVE_RIGHT_TO_LEFT] =
            R.string.str_transform_in_MOVE_RIGHT_TO_LEFT
        hasMapTitleTransformIn!![TypeTransformIn.MOVE_TOP_TO_BOTTOM] =
            R.string.str_transform_in_MOVE_TOP_TO_BOTTOM
        hasMapTitleTransformIn!![TypeTransformIn.MOVE_BOTTOM_TO_TOP] =
            R.string.str_transform_in_MOVE_BOTTOM_TO_TOP
        hasMapTitleTransformIn!![TypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM] =
            R.string.str_transform_in_MOVE_LEFT_TOP_TO_RIGHT_BOTTOM
        hasMapTitleTransformIn!![TypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM] =
            R.string.str_transform_in_MOVE_RIGHT_TOP_LEFT_BOTTOM
        hasMapTitleTransformIn!![TypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP] =
            R.string.str_transform_in_MOVE_LEFT_BOTTOM_TO_RIGHT_TOP
        hasMapTitleTransformIn!![TypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP] =
            R.string.str_transform_in_MOVE_RIGHT_BOTTOM_TO_LEFT_TOP
        hasMapTitleTransformIn!![TypeTransformIn.MINI_ZOOM_IN] =
            R.string.str_transform_in_MINI_ZOOM_IN
        hasMapTitleTransformIn!![TypeTransformIn.ZOOM_IN] = R.string.str_transform_in_ZOOM_IN
        hasMapTitleTransformIn!![TypeTransformIn.ZOOM_OUT] = R.string.str_transform_in_ZOOM_OUT
        hasMapTitleTransformIn!![TypeTransformIn.ZOOM_IN_VERTICAL] =
            R.string.str_transform_in_ZOOM_IN_VERTICAL
        hasMapTitleTransformIn!![TypeTransformIn.ZOOM_IN_HORIZONTAL] =
            R.string.str_transform_in_ZOOM_IN_HORIZONTAL
        hasMapTitleTransformIn!![TypeTransformIn.ZOOM_OUT_VERTICAL] =
            R.string.str_transform_in_ZOOM_OUT_VERTICAL
        hasMapTitleTransformIn!![TypeTransformIn.ZOOM_OUT_HORIZONTAL] =
            R.string.str_transform_in_ZOOM_OUT_HORIZONTAL
        hasMapTitleTransformIn!![TypeTransformIn.ROTATE_IN] =
            R.string.str_transform_in_MIX__ZOOM_IN__ROTATE_IN
        hasMapTitleTransformIn!![TypeTransformIn.ROTATE_OUT] =
            R.string.str_transform_in_MIX__ZOOM_OUT__ROTATE_OUT
        hasMapTitleTransformIn!![TypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN] =
            R.string.str_transform_in_MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN
        hasMapTitleTransformIn!![TypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT] =
            R.string.str_transform_in_MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT
        hasMapTitleTransformIn!![TypeTransformIn.SHAKE_DOWN] =
            R.string.str_transform_in_MIX_SHAKE_MOVE_DOWN
        hasMapTitleTransformIn!![TypeTransformIn.FADE_IN] = R.string.str_transform_in_FADE_IN
        hasMapTitleTransformIn!![TypeTransformIn.SPIN_LEFT] = R.string.str_transform_in_ROLL_LEFT
        hasMapTitleTransformIn!![TypeTransformIn.SPIN_RIGHT] = R.string.str_transform_in_ROLL_RIGHT
        hasMapTitleTransformIn!![TypeTransformIn.SLIDE_UP] = R.string.str_transform_in_SLIDE_UP
        hasMapTitleTransformIn!![TypeTransformIn.SLIDE_DOWN] = R.string.str_transform_in_SLIDE_DOWN
        hasMapTitleTransformIn!![TypeTransformIn.SPIN_UP_1] = R.string.str_transform_in_SPIN_UP_1
        hasMapTitleTransformIn!![TypeTransformIn.SPIN_UP_2] = R.string.str_transform_in_SPIN_UP_2
        hasMapTitleTransformIn!![TypeTransformIn.WIPER] = R.string.str_transform_in_WIPER
        hasMapTitleTransformIn!![TypeTransformIn.SWING_BOTTOM] =
            R.string.str_transform_in_SWING_BOTTOM
        hasMapTitleTransformIn!![TypeTransformIn.PUZZLE] = R.string.str_transform_in_PUZZLE
        hasMapTitleTransformIn!![TypeTransformIn.SWING_TOP] = R.string.str_transform_in_SWING_TOP
        hasMapTitleTransformIn!![TypeTransformIn.SWING_LEFT] =
            R.string.str_transform_in_SWING_LEFT
        hasMapTitleTransformIn!![TypeTransformIn.SWING_RIGHT] =
            R.string.str_transform_in_SWING_RIGHT
        hasMapTitleTransformIn!![TypeTransformIn.SWING_TOP_LEFT] =
            R.string.str_transform_in_SWING_TOP_LEFT
        hasMapTitleTransformIn!![TypeTransformIn.SWING_TOP_RIGHT] =
            R.string.str_transform_in_SWING_TOP_RIGHT
        hasMapTitleTransformIn!![TypeTransformIn.SWING_BOTTOM_LEFT] =
            R.string.str_transform_in_SWING_BOTTOM_LEFT
        hasMapTitleTransformIn!![TypeTransformIn.SWING_BOTTOM_RIGHT] =
            R.string.str_transform_in_SWING_BOTTOM_RIGHT
    }

    /**
     * Transform-out table, under the same rule: one key for each TypeTransformOut constant shown
     * at a non-zero position. A fresh map is assigned on each call.
     */
    private fun initTitleTransformOut() {
        hasMapTitleTransformOut = EnumMap(TypeTransformOut::class.java)

        hasMapTitleTransformOut!!.clear()
        hasMapTitleTransformOut!![TypeTransformOut.NONE] = R.string.str_transform_out_NONE
        hasMapTitleTransformOut!![TypeTransformOut.MOVE_LEFT_TO_RIGHT] =
            R.string.str_transform_out_MOVE_LEFT_TO_RIGHT
        hasMapTitleTransformOut!![TypeTransformOut.MOVE_RIGHT_TO_LEFT] =
            R.string.str_transform_out_MOVE_RIGHT_TO_LEFT
        hasMapTitleTransformOut!![TypeTransformOut.MOVE_TOP_TO_BOTTOM] =
            R.string.str_transform_out_MOVE_TOP_TO_BOTTOM
        hasMapTitleTransformOut!![TypeTransformOut.MOVE_BOTTOM_TO_TOP] =
            R.string.str_transform_out_MOVE_BOTTOM_TO_TOP
        hasMapTitleTransformOut!![TypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM] =
            R.string.str_transform_out_MOVE_LEFT_TOP_TO_RIGHT_BOTTOM
        hasMapTitleTransformOut!![TypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM] =
            R.string.str_transform_out_MOVE_RIGHT_TOP_TO_LEFT_BOTTOM
        hasMapTitleTransformOut!![TypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP] =
            R.string.str_transform_out_MOVE_LEFT_BOTTOM_TO_RIGHT_TOP
        hasMapTitleTransformOut!![TypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP] =
            R.string.str_transform_out_MOVE_RIGHT_BOTTOM_TO_LEFT_TOP
        hasMapTitleTransformOut!![TypeTransformOut.ZOOM_IN] = R.string.str_transform_out_ZOOM_IN
        hasMapTitleTransformOut!![TypeTransformOut.ZOOM_OUT] =
            R.string.str_transform_out_ZOOM_OUT
        hasMapTitleTransformOut!![TypeTransformOut.ZOOM_IN_VERTICAL] =
            R.string.str_transform_out_ZOOM_IN_VERTICAL
        hasMapTitleTransformOut!![TypeTransformOut.ZOOM_IN_HORIZONTAL] =
            R.string.str_transform_out_ZOOM_IN_HORIZONTAL
        hasMapTitleTransformOut!![TypeTransformOut.ZOOM_OUT_VERTICAL] =
            R.string.str_transform_out_ZOOM_OUT_VERTICAL
        hasMapTitleTransformOut!![TypeTransformOut.ZOOM_OUT_HORIZONTAL] =
            R.string.str_transform_out_ZOOM_OUT_HORIZONTAL
        hasMapTitleTransformOut!![TypeTransformOut.MIX__ZOOM_IN__ROTATE_IN] =
            R.string.str_transform_out_MIX__ZOOM_IN__ROTATE_IN
        hasMapTitleTransformOut!![TypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT] =
            R.string.str_transform_out_MIX__ZOOM_OUT__ROTATE_OUT
        hasMapTitleTransformOut!![TypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN] =
            R.string.str_transform_out_MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN
        hasMapTitleTransformOut!![TypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT] =
            R.string.str_transform_out_MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT
        hasMapTitleTransformOut!![TypeTransformOut.FADE_OUT] =
            R.string.str_transform_out_FADE_OUT
    }

    /**
     * Combo table for TypeTransformCombo. Only coverage matters: each constant shown at a non-zero
     * position needs a key, and the order of insertion does not affect lookup.
     */
    private fun initTitleTransformCombo() {
        hasMapTitleTransformCombo = EnumMap(TypeTransformCombo::class.java)

        hasMapTitleTransformCombo!!.clear()
        hasMapTitleTransformCombo!![TypeTransformCombo.NONE] = R.string.str_transform_combo_NONE
        hasMapTitleTransformCombo!![TypeTransformCombo.BEND_ZOOM] =
            R.string.str_transform_combo_BEND_ZOOM
        hasMapTitleTransformCombo!![TypeTransformCombo.BLINDS] =
            R.string.str_transform_combo_BLINDS
        hasMapTitleTransformCombo!![TypeTransformCombo.SLIP_AND_SLIDE_1] =
            R.string.str_transform_combo_SLIP_AND_SLIDE_1
        hasMapTitleTransformCombo!![TypeTransformCombo.SLIP_AND_SLIDE_2] =
            R.string.str_transform_combo_SLIP_AND_SLIDE_2
        hasMapTitleTransformCombo!![TypeTransformCombo.DISTORT_RIGHT] =
            R.string.str_transform_combo_DISTORT_RIGHT
        hasMapTitleTransformCombo!![TypeTransformCombo.DISTORT_LEFT] =
            R.string.str_transform_combo_DISTORT_LEFT
        hasMapTitleTransformCombo!![TypeTransformCombo.SPIN_IN] =
            R.string.str_transform_combo_SPIN_IN
        hasMapTitleTransformCombo!![TypeTransformCombo.SPIN_OUT] =
            R.string.str_transform_combo_SPIN_OUT
        hasMapTitleTransformCombo!![TypeTransformCombo.REVOLVING_CHECKER_1] =
            R.string.str_transform_combo_REVOLVING_CHECKER_1
        hasMapTitleTransformCombo!![TypeTransformCombo.REVOLVING_CHECKER_2] =
            R.string.str_transform_combo_REVOLVING_CHECKER_2
        hasMapTitleTransformCombo!![TypeTransformCombo.BISECT_DOMINO_1] =
            R.string.str_transform_combo_BISECT_DOMINO_1
        hasMapTitleTransformCombo!![TypeTransformCombo.BISECT_DOMINO_2] =
            R.string.str_transform_combo_BISECT_DOMINO_2
        hasMapTitleTransformCombo!![TypeTransformCombo.CHECKER_SLIDE_1] =
            R.string.str_transform_combo_CHECKER_SLIDE_1
        hasMapTitleTransformCombo!![TypeTransformCombo.CHECKER_SLIDE_2] =
            R.string.str_transform_combo_CHECKER_SLIDE_2
        hasMapTitleTransformCombo!![TypeTransformCombo.SLIDING_DOORS_2] =
            R.string.str_transform_combo_SLIDING_DOORS_2
        hasMapTitleTransformCombo!![TypeTransformCombo.SPINNING_TOP_1] =
            R.string.str_transform_combo_SPINNING_TOP_1
        hasMapTitleTransformCombo!![TypeTransformCombo.SPINNING_TOP_2] =
            R.string.str_transform_combo_SPINNING_TOP_2
        hasMapTitleTransformCombo!![TypeTransformCombo.SPLIT_UP_DOWN_1] =
            R.string.str_transform_combo_SPLIT_UP_DOWN_1
        hasMapTitleTransformCombo!![TypeTransformCombo.SPLIT_UP_DOWN_2] =
            R.string.str_transform_combo_SPLIT_UP_DOWN_2
        hasMapTitleTransformCombo!![TypeTransformCombo.TRISECT_1] =
            R.string.str_transform_combo_TRISECT_1
        hasMapTitleTransformCombo!![TypeTransformCombo.TRISECT_2] =
            R.string.str_transform_combo_TRISECT_2
        hasMapTitleTransformCombo!![TypeTransformCombo.PENDULUM_1] =
            R.string.str_transform_combo_PENDULUM_1
        hasMapTitleTransformCombo!![TypeTransformCombo.PENDULUM_2] =
            R.string.str_transform_combo_PENDULUM_2
        hasMapTitleTransformCombo!![TypeTransformCombo.TRAIN_1] =
            R.string.str_transform_combo_TRAIN_1
        hasMapTitleTransformCombo!![TypeTransformCombo.TRAIN_2] =
            R.string.str_transform_combo_TRAIN_2
        hasMapTitleTransformCombo!![TypeTransformCombo.TRAIN_3] =
            R.string.str_transform_combo_TRAIN_3
        hasMapTitleTransformCombo!![TypeTransformCombo.TRAIN_4] =
            R.string.str_transform_combo_TRAIN_4
        hasMapTitleTransformCombo!![TypeTransformCombo.BISECT_1] =
            R.string.str_transform_combo_BISECT_1
        hasMapTitleTransformCombo!![TypeTransformCombo.BISECT_2] =
            R.string.str_transform_combo_BISECT_2
        hasMapTitleTransformCombo!![TypeTransformCombo.SPIN] =
            R.string.str_transform_combo_SPIN
        hasMapTitleTransformCombo!![TypeTransformCombo.ROTATE_FADE] =
            R.string.str_transform_combo_ROTATE_FADE
        hasMapTitleTransformCombo!![TypeTransformCombo.YO_YO_1] =
            R.string.str_transform_combo_YO_YO_1
        hasMapTitleTransformCombo!![TypeTransformCombo.YO_YO_2] =
            R.string.str_transform_combo_YO_YO_2
        hasMapTitleTransformCombo!![TypeTransformCombo.SMALLER] =
            R.string.str_transform_combo_SMALLER
        hasMapTitleTransformCombo!![TypeTransformCombo.ZOOM_SPIN] =
            R.string.str_transform_combo_ZOOM_SPIN
        hasMapTitleTransformCombo!![TypeTransformCombo.BOUNCE_2] =
            R.string.str_transform_combo_BOUNCE_2
        hasMapTitleTransformCombo!![TypeTransformCombo.PUZZLE] =
            R.string.str_transform_combo_PUZZLE
        hasMapTitleTransformCombo!![TypeTransformCombo.SWAY_OUT] =
            R.string.str_transform_combo_SWAY_OUT
        hasMapTitleTransformCombo!![TypeTransformCombo.SWAY_IN] =
            R.string.str_transform_combo_SWAY_IN
        hasMapTitleTransformCombo!![TypeTransformCombo.ZOOM_1] =
            R.string.str_transform_combo_ZOOM_1
        hasMapTitleTransformCombo!![TypeTransformCombo.ZOOM_2] =
            R.string.str_transform_combo_ZOOM_2
        hasMapTitleTransformCombo!![TypeTransformCombo.BOUNCE_1] =
            R.string.str_transform_combo_BOUNCE_1
        hasMapTitleTransformCombo!![TypeTransformCombo.PIRATE_SHIP_1] =
            R.string.str_transform_combo_PIRATE_SHIP_1
        hasMapTitleTransformCombo!![TypeTransformCombo.PIRATE_SHIP_2] =
            R.string.str_transform_combo_PIRATE_SHIP_2
        hasMapTitleTransformCombo!![TypeTransformCombo.PIRATE_SHIP_3] =
            R.string.str_transform_combo_PIRATE_SHIP_3
        hasMapTitleTransformCombo!![TypeTransformCombo.PIRATE_SHIP_4] =
            R.string.str_transform_combo_PIRATE_SHIP_4
        hasMapTitleTransformCombo!![TypeTransformCombo.ZOOM_ROLL] =
            R.string.str_transform_combo_ZOOM_ROLL
        hasMapTitleTransformCombo!![TypeTransformCombo.SPIN_RISE] =
            R.string.str_transform_combo_SPIN_RISE
        hasMapTitleTransformCombo!![TypeTransformCombo.RISE_SPIN] =
            R.string.str_transform_combo_RISE_SPIN
        hasMapTitleTransformCombo!![TypeTransformCombo.ROLL_IN_OUT_1] =
            R.string.str_transform_combo_ROLL_IN_OUT_1
        hasMapTitleTransformCombo!![TypeTransformCombo.ROLL_IN_OUT_2] =
            R.string.str_transform_combo_ROLL_IN_OUT_2
        hasMapTitleTransformCombo!![TypeTransformCombo.SPIN_FALL] =
            R.string.str_transform_combo_SPIN_FALL
        hasMapTitleTransformCombo!![TypeTransformCombo.FALL_SPIN] =
            R.string.str_transform_combo_FALL_SPIN
        hasMapTitleTransformCombo!![TypeTransformCombo.FALL_BOTTOM_LEFT] =
            R.string.str_transform_combo_FALL_BOTTOM_LEFT
        hasMapTitleTransformCombo!![TypeTransformCombo.FALL_BOTTOM_RIGHT] =
            R.string.str_transform_combo_FALL_BOTTOM_RIGHT
        hasMapTitleTransformCombo!![TypeTransformCombo.FALL_LEFT] =
            R.string.str_transform_combo_FALL_LEFT
        hasMapTitleTransformCombo!![TypeTransformCombo.FALL_RIGHT] =
            R.string.str_transform_combo_FALL_RIGHT
        hasMapTitleTransformCombo!![TypeTransformCombo.WOBBLE] =
            R.string.str_transform_combo_WOBBLE
        hasMapTitleTransformCombo!![TypeTransformCombo.PAN_LEFT] =
            R.string.str_transform_combo_PAN_LEFT
        hasMapTitleTransformCombo!![TypeTransformCombo.PAN_RIGHT] =
            R.string.str_transform_combo_PAN_RIGHT
        hasMapTitleTransformCombo!![TypeTransformCombo.LEFT_ZOOM] =
            R.string.str_transform_combo_LEFT_ZOOM
        hasMapTitleTransformCombo!![TypeTransformCombo.RIGHT_ZOOM] =
            R.string.str_transform_combo_RIGHT_ZOOM
        hasMapTitleTransformCombo!![TypeTransformCombo.JUMP_ROTATE] =
            R.string.str_transform_combo_JUMP_ROTATE
        hasMapTitleTransformCombo!![TypeTransformCombo.ANGLE_1] =
            R.string.str_transform_combo_ANGLE_1
        hasMapTitleTransformCombo!![TypeTransformCombo.ANGLE_2] =
            R.string.str_transform_combo_ANGLE_2
        hasMapTitleTransformCombo!![TypeTransformCombo.FLIP_1] =
            R.string.str_transform_combo_FLIP_1
        hasMapTitleTransformCombo!![TypeTransformCombo.FLIP_2] =
            R.string.str_transform_combo_FLIP_2
        hasMapTitleTransformCombo!![TypeTransformCombo.FLIP_3] =
            R.string.str_transform_combo_FLIP_3
        hasMapTitleTransformCombo!![TypeTransformCombo.FLIP_4] =
            R.string.str_transform_combo_FLIP_4
        hasMapTitleTransformCombo!![TypeTransformCombo.FLIP_5] =
            R.string.str_transform_combo_FLIP_5
        hasMapTitleTransformCombo!![TypeTransformCombo.WALTZER_1] =
            R.string.str_transform_combo_WALTZER_1
        hasMapTitleTransformCombo!![TypeTransformCombo.WALTZER_2] =
            R.string.str_transform_combo_WALTZER_2
        hasMapTitleTransformCombo!![TypeTransformCombo.WALTZER_3] =
            R.string.str_transform_combo_WALTZER_3
        hasMapTitleTransformCombo!![TypeTransformCombo.WALTZER_4] =
            R.string.str_transform_combo_WALTZER_4
        hasMapTitleTransformCombo!![TypeTransformCombo.ROLLER_COASTER_1] =
            R.string.str_transform_combo_ROLLER_COASTER_1
        hasMapTitleTransformCombo!![TypeTransformCombo.ROLLER_COASTER_2] =
            R.string.str_transform_combo_ROLLER_COASTER_2
        hasMapTitleTransformCombo!![TypeTransformCombo.ZOOM_IN_CENTER] =
            R.string.str_transform_combo_ZOOM_IN_CENTER
        hasMapTitleTransformCombo!![TypeTransformCombo.ZOOM_OUT_CENTER] =
            R.string.str_transform_combo_ZOOM_OUT_CENTER
        hasMapTitleTransformCombo!![TypeTransformCombo.ZOOM_IN_ROTATE_CENTER] =
            R.string.str_transform_combo_ZOOM_IN_OUT_CENTER
        hasMapTitleTransformCombo!![TypeTransformCombo.ZOOM_OUT_ROTATE_CENTER] =
            R.string.str_transform_combo_ZOOM_OUT_IN_CENTER
        hasMapTitleTransformCombo!![TypeTransformCombo.MOVE_RIGHT_CENTER] =
            R.string.str_transform_combo_MOVE_RIGHT_CENTER
        hasMapTitleTransformCombo!![TypeTransformCombo.MOVE_LEFT_CENTER] =
            R.string.str_transform_combo_MOVE_LEFT_CENTER
        hasMapTitleTransformCombo!![TypeTransformCombo.MOVE_UP_CENTER] =
            R.string.str_transform_combo_MOVE_UP_CENTER
        hasMapTitleTransformCombo!![TypeTransformCombo.MOVE_DOWN_CENTER] =
            R.string.str_transform_combo_MOVE_DOWN_CENTER
    }

    /**
     * Sticker transform-in table, read by getTitle when typeTransform is STICKER_TRANSFORM_IN.
     * Each StickerTypeTransformIn constant beyond the first needs an entry.
     */
    private fun initTitleStickerTransformIn() {
        hasMapTitleStickerTransformIn = EnumMap(StickerTypeTransformIn::class.java)

        hasMapTitleStickerTransformIn!!.clear()

        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.NONE] =
            R.string.str_sticker_transform_in_NONE

        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MOVE_LEFT_TO_RIGHT] =
            R.string.str_sticker_transform_in_MOVE_LEFT_TO_RIGHT
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MOVE_RIGHT_TO_LEFT] =
            R.string.str_sticker_transform_in_MOVE_RIGHT_TO_LEFT
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MOVE_TOP_TO_BOTTOM] =
            R.string.str_sticker_transform_in_MOVE_TOP_TO_BOTTOM
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MOVE_BOTTOM_TO_TOP] =
            R.string.str_sticker_transform_in_MOVE_BOTTOM_TO_TOP
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM] =
            R.string.str_sticker_transform_in_MOVE_LEFT_TOP_TO_RIGHT_BOTTOM
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MOVE_RIGHT_TOP_LEFT_BOTTOM] =
            R.string.str_sticker_transform_in_MOVE_RIGHT_TOP_LEFT_BOTTOM
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP] =
            R.string.str_sticker_transform_in_MOVE_LEFT_BOTTOM_TO_RIGHT_TOP
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP] =
            R.string.str_sticker_transform_in_MOVE_RIGHT_BOTTOM_TO_LEFT_TOP

        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.ZOOM_IN] =
            R.string.str_sticker_transform_in_ZOOM_IN
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.ZOOM_OUT] =
            R.string.str_sticker_transform_in_ZOOM_OUT
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.ZOOM_IN_VERTICAL] =
            R.string.str_sticker_transform_in_ZOOM_IN_VERTICAL
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.ZOOM_IN_HORIZONTAL] =
            R.string.str_sticker_transform_in_ZOOM_IN_HORIZONTAL
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.ZOOM_OUT_VERTICAL] =
            R.string.str_sticker_transform_in_ZOOM_OUT_VERTICAL
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.ZOOM_OUT_HORIZONTAL] =
            R.string.str_sticker_transform_in_ZOOM_OUT_HORIZONTAL

        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MIX__ZOOM_IN__ROTATE_IN] =
            R.string.str_sticker_transform_in_MIX__ZOOM_IN__ROTATE_IN
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MIX__ZOOM_OUT__ROTATE_OUT] =
            R.string.str_sticker_transform_in_MIX__ZOOM_OUT__ROTATE_OUT

        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN] =
            R.string.str_sticker_transform_in_MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN
        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT] =
            R.string.str_sticker_transform_in_MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT

        hasMapTitleStickerTransformIn!![StickerTypeTransformIn.ALPHA_ZERO_TO_SHOW] =
            R.string.str_sticker_transform_in_ALPHA_ZERO_TO_SHOW
    }

    /**
     * Sticker transform-out table, read when typeTransform is STICKER_TRANSFORM_OUT. A missing
     * entry throws in getTitle when that constant's row is bound.
     */
    private fun initTitleStickerTransformOut() {
        hasMapTitleStickerTransformOut = EnumMap(StickerTypeTransformOut::class.java)

        hasMapTitleStickerTransformOut!!.clear()

        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.NONE] =
            R.string.str_sticker_transform_out_NONE

        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MOVE_LEFT_TO_RIGHT] =
            R.string.str_sticker_transform_out_MOVE_LEFT_TO_RIGHT
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MOVE_RIGHT_TO_LEFT] =
            R.string.str_sticker_transform_out_MOVE_RIGHT_TO_LEFT
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MOVE_TOP_TO_BOTTOM] =
            R.string.str_sticker_transform_out_MOVE_TOP_TO_BOTTOM
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MOVE_BOTTOM_TO_TOP] =
            R.string.str_sticker_transform_out_MOVE_BOTTOM_TO_TOP
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MOVE_LEFT_TOP_TO_RIGHT_BOTTOM] =
            R.string.str_sticker_transform_out_MOVE_LEFT_TOP_TO_RIGHT_BOTTOM
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MOVE_RIGHT_TOP_TO_LEFT_BOTTOM] =
            R.string.str_sticker_transform_out_MOVE_RIGHT_TOP_TO_LEFT_BOTTOM
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MOVE_LEFT_BOTTOM_TO_RIGHT_TOP] =
            R.string.str_sticker_transform_out_MOVE_LEFT_BOTTOM_TO_RIGHT_TOP
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MOVE_RIGHT_BOTTOM_TO_LEFT_TOP] =
            R.string.str_sticker_transform_out_MOVE_RIGHT_BOTTOM_TO_LEFT_TOP

        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.ZOOM_IN] =
            R.string.str_sticker_transform_out_ZOOM_IN
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.ZOOM_OUT] =
            R.string.str_sticker_transform_out_ZOOM_OUT
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.ZOOM_IN_VERTICAL] =
            R.string.str_sticker_transform_out_ZOOM_IN_VERTICAL
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.ZOOM_IN_HORIZONTAL] =
            R.string.str_sticker_transform_out_ZOOM_IN_HORIZONTAL
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.ZOOM_OUT_VERTICAL] =
            R.string.str_sticker_transform_out_ZOOM_OUT_VERTICAL
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.ZOOM_OUT_HORIZONTAL] =
            R.string.str_sticker_transform_out_ZOOM_OUT_HORIZONTAL
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MIX__ZOOM_IN__ROTATE_IN] =
            R.string.str_sticker_transform_out_MIX__ZOOM_IN__ROTATE_IN
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT] =
            R.string.str_sticker_transform_out_MIX__ZOOM_OUT__ROTATE_OUT

        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN] =
            R.string.str_sticker_transform_out_MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN
        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT] =
            R.string.str_sticker_transform_out_MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT

        hasMapTitleStickerTransformOut!![StickerTypeTransformOut.ALPHA_ZERO_TO_SHOW] =
            R.string.str_sticker_transform_out_ALPHA_ZERO_TO_SHOW
    }

    /**
     * Sticker combo table, read for STICKER_TRANSFORM_COMBO and for any typeTransform value
     * outside 0 to 4. Every StickerTypeTransformCombo constant beyond the first needs an entry.
     */
    private fun initTitleStickerTransformCombo() {
        hasMapTitleStickerTransformCombo = EnumMap(StickerTypeTransformCombo::class.java)

        hasMapTitleStickerTransformCombo!!.clear()

        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.NONE] =
            R.string.str_sticker_transform_combo_NONE
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.JIGGLE] =
            R.string.str_sticker_transform_combo_JIGGLE
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.WIPER] =
            R.string.str_sticker_transform_combo_WIPER
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.SCROLL_UP] =
            R.string.str_sticker_transform_combo_SCROLL_UP
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.SCROLL_LEFT] =
            R.string.str_sticker_transform_combo_SCROLL_LEFT
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.WOBBLE] =
            R.string.str_sticker_transform_combo_WOBBLE
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.ROTATE] =
            R.string.str_sticker_transform_combo_ROTATE
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.FLIP] =
            R.string.str_sticker_transform_combo_FLIP
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.JUMP] =
            R.string.str_sticker_transform_combo_JUMP
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.PULSE] =
            R.string.str_sticker_transform_combo_PULSE
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.FLASH] =
            R.string.str_sticker_transform_combo_FLASH
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.SHAKE_1] =
            R.string.str_sticker_transform_combo_SHAKE_1
        hasMapTitleStickerTransformCombo!![StickerTypeTransformCombo.SWING] =
            R.string.str_sticker_transform_combo_SWING
    }
}
