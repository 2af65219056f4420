/*
 * Shows a full-screen settings screen whose values come from a SettingModel stored in Hawk under
 * the key "HAWK_SETTING", or from a fresh SettingModel when nothing is stored yet. onCreate fills
 * the labels, then onClick wires each row. Rows for quality, image count and save folder open a
 * child dialog. Its result updates the label, changes the model and writes the whole model back
 * under the same key. The other rows only forward the tap to the OnSettingInterface callback, so
 * the host activity carries out those actions.
 */
package g3.videov2.module.uihome.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.orhanobut.hawk.Hawk
import com.zeugmasolutions.localehelper.Locales
import com.zeugmasolutions.localehelper.getCurrentLocale

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.appinterface.OnSettingInterface
import g3.videov2.module.uihome.entities.SettingModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import g3.videov2.module.uihome.utils.UtilDialog

import java.io.File
import java.util.Locale

/**
 * When mIsVip is true, onCreate hides the premium row, so its click handler can never fire.
 */
class SettingDialog(private val mActivity: UiHomeActivity, private val mIsVip: Boolean) :
    Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /**
     * Stays null until a host sets it; every use is null-safe. Set it before show(), because
     * onCreate calls onCallAds once at its end and a callback set later misses that call.
     */
    var mOnSettingInterface: OnSettingInterface? = null
    /**
     * Assigned in onCreate, so reading it before the dialog is first shown throws
     * UninitializedPropertyAccessException; the dialog itself never adds anything to it.
     */
    lateinit var mSettingLayoutAds: LinearLayout
    /**
     * In-memory copy that the child-dialog callbacks change field by field and then persist as a
     * whole object.
     */
    private var mSettingModel: SettingModel? = null
    fun setOnSettingInterface(callback: OnSettingInterface) {
        mOnSettingInterface = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.setting_main_activity)
        mSettingLayoutAds = findViewById(R.id.uiSettingLayoutAds)
        // Hawk must be initialised before the get below.
        Hawk.init(mActivity).build()
        mSettingModel = Hawk.get("HAWK_SETTING", SettingModel(mActivity))
        findViewById<TextView>(R.id.uiSettingTvEffectSelect).text = mSettingModel?.mQualityText
        findViewById<TextView>(R.id.uiSettingTvNumberOfImage).text = mSettingModel?.mTotalImage.toString() + ""
        // When no folder has been saved yet, the label keeps the text from the layout.
        if (mSettingModel?.mPathSave != null) {
            findViewById<TextView>(R.id.uiSettingTvSaveFolder).text = mSettingModel?.mPathSave
        }
        if (mIsVip) {
            findViewById<RelativeLayout>(R.id.uiSettingLayoutGetPremium).visibility = View.GONE
        }
        // Labels are filled before listeners are attached, so the first frame already shows the
        // stored values.
        checkTextLanguage()
        onClick()
        // The banner spans the screen width minus 40dp, and its height is 0.21875 of that width.
        // For example, a 1080px-wide screen at density 3 gives 1080 - 120 = 960px wide and 210px
        // high.
        val mWidth =
            (UiHomeAppUtils().getScreenWidth(mActivity) - UiHomeAppUtils().dpToPx(40f, mActivity)).toInt()
        val mHeight = (mWidth * 0.21875).toInt()
        UiHomeAppUtils().resizeViewByPixel(findViewById(R.id.uiSettingImgVipPremium), mWidth, mHeight)
        // Runs last so that mSettingLayoutAds is already bound when the host reacts.
        mOnSettingInterface?.onCallAds()
    }

    private fun onClick() {
        findViewById<LinearLayout>(R.id.uiSettingLayoutLanguage).setOnClickListener {
            // Unlike the other rows, this one uses a plain click listener with no scale animation.
            val log = LanguageDiaLog()
            log.setCallbackLanguage(object : LanguageDiaLog.BottomSheetListener {
                override fun onLanguage(isLanguageVn: Boolean) {
                    // The label follows the choice straight away. Switching the app's locale is
                    // left to the host through onChangeLanguage.
                    setTextLanguage(if (isLanguageVn) Locales.vietnamese else Locales.english)
                    mOnSettingInterface?.onChangeLanguage(isLanguageVn)
                }
            })
            log.show(mActivity.supportFragmentManager, "language")
        }
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.uiSettingLayoutSendFeedback),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSettingInterface?.onClickFeedBack()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.uiSettingLayoutShareApp),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSettingInterface?.onClickShareApp()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.uiSettingLayoutSaveLocation),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    val dialog = ListFolderSaveDialog(mActivity)
                    dialog.setCallbackListFolderSaveListener(object : ListFolderSaveDialog.ListFolderSaveListener {
                        override fun onPathSave(path: String) {
                            // The host is told first, then the label and the stored model both
                            // take the absolute form of the chosen path.
                            mOnSettingInterface?.onClickSaveInFolder(path)
                            findViewById<TextView>(R.id.uiSettingTvSaveFolder).text = File(path).absolutePath
                            if (mSettingModel != null) {
                                mSettingModel?.let {
                                    mSettingModel?.mPathSave = File(path).getAbsolutePath()
                                    // Persists the whole model, so any fields already changed in
                                    // this session are saved again too.
                                    Hawk.put("HAWK_SETTING", it)
                                }
                            }
                        }
                    })
                    dialog.show()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.uiSettingPrivatePolicy),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSettingInterface?.onClickPolicy()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.uiSettingLayoutCheckForUpdate),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSettingInterface?.onClickCheckUpdate()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.uiSettingLayoutFollowFaceBoook),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSettingInterface?.onClickFollowFaceBook()
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.uiSettingLayoutRestore),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSettingInterface?.onClickRestore()
                }
            }
        )
        findViewById<LinearLayout>(R.id.uiSettingLayoutQualityEffect).setOnClickListener {
            val log = QualityEffectDiaLog()
            log.setCallbackQualityEffect(object : QualityEffectDiaLog.QualityEffectListener {
                // Both the numeric value and its title are stored, because onCreate shows the
                // stored title rather than rebuilding it from the value.
                override fun onQualityEffect(title: String, value: Int) {
                    findViewById<TextView>(R.id.uiSettingTvEffectSelect).text = title
                    if (mSettingModel != null) {
                        mSettingModel?.let {
                            mSettingModel?.let {
                                mSettingModel?.mQuality = value
                            }
                            mSettingModel?.mQualityText = title
                            Hawk.put("HAWK_SETTING", it)
                        }
                    }
                }
            })
            log.show(mActivity.supportFragmentManager, "qualityeffect")
        }
        // This row uses the id uiSetingLayoutNumberOfImage, which differs from the other row ids.
        findViewById<RelativeLayout>(R.id.uiSetingLayoutNumberOfImage).setOnClickListener {
            val log = NumberOfImageSizeDiaLog()
            log.setCallbackNumBerOfImage(object : NumberOfImageSizeDiaLog.NumberOfImageListener {
                // Only the count is stored; the label shows the same number as text.
                override fun onNumberOfImage(num: Int) {
                    findViewById<TextView>(R.id.uiSettingTvNumberOfImage).text = num.toString() + ""
                    if (mSettingModel != null) {
                        mSettingModel?.let {
                            mSettingModel?.mTotalImage = num
                            Hawk.put("HAWK_SETTING", it)
                        }
                    }
                }
            })
            log.show(mActivity.supportFragmentManager, "numberofimage")
        }
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<RelativeLayout>(R.id.uiSettingLayoutGetPremium),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Dismissal is posted 200ms later, so onPremiumClick runs while the dialog is
                    // still showing.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({ this@SettingDialog.dismiss() }, 200)
                    mOnSettingInterface?.onPremiumClick()
                }
            }
        )
    }

    /**
     * Reads the locale that the activity currently uses, so the label matches the running language
     * each time the dialog is created.
     */
    private fun checkTextLanguage() {
        setTextLanguage(mActivity.getCurrentLocale())
    }

    /**
     * Only an exact match with Locales.vietnamese shows the Vietnamese label; any other locale
     * shows the English one.
     */
    private fun setTextLanguage(local: Locale) {
        if (local == Locales.vietnamese) {
            findViewById<TextView>(R.id.uiSettingTvLanguage).text =
                mActivity.getString(R.string.setting_string_vietnam)
        } else {
            findViewById<TextView>(R.id.uiSettingTvLanguage).text =
                mActivity.getString(R.string.setting_string_english)
        }
    }
}
