/*
 * Shows a full-screen subscription offer dialog and fills in its trial and price texts from
 * subscription details loaded through InApp. onCreate binds the views and sets placeholder text.
 * Once InApp init succeeds, an async query returns offer details. The first pricing phase of those
 * details is turned into readable strings by the two converters and written to the views on the UI
 * thread. Every close goes through the overridden dismiss, which starts another InApp init before
 * the dialog goes away.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import g3.moduleadsmanager.AdsManager
import g3.videoeditor.InApp
import g3.videoeditor.R
import g3.videoeditor.util.makeLinks
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import lib.myfirebase.MyFirebase
import mylibsutil.util.T
import mylibsutil.util.UtilDialog
import mylibsutil.util.UtilLib

/**
 * activity is kept apart from context because string lookups, InApp, link actions and the
 * analytics event all use it.
 */
class PopupVip(context : Context, private val activity: Activity) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    lateinit var mBtnClosePopupVip: ImageView
    lateinit var mBtnTrialFree7Day: RelativeLayout
    lateinit var mPopupVipBgTop: RelativeLayout
    lateinit var mTxtPrivacy: TextView
    lateinit var mTxtDayFree: TextView
    lateinit var mTxtPrice: TextView
    lateinit var tvPrivacyAndRule: TextView

    /**
     * Null until onCreate assigns it, so the trial button reaches it through a safe call.
     */
    var inApp: InApp? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)

        setCancelable(true)
        setContentView(R.layout.popup_vip)
        mPopupVipBgTop = findViewById(R.id.popupVipBgTop)
        mBtnClosePopupVip = findViewById(R.id.btnClosePopupVip)
        mBtnTrialFree7Day = findViewById(R.id.btnTrialFree7Day)
        mTxtPrivacy = findViewById(R.id.txtPrivacy)
        mTxtDayFree = findViewById(R.id.txtDayFree)
        mTxtPrice = findViewById(R.id.txtPrice)
        tvPrivacyAndRule = findViewById(R.id.tvPrivacyAndRule)

        // Placeholder price text built from the price and day7 resources, replaced once the offer
        // query returns.
        val stringFormat : String = String.format(
            activity.getString(R.string.only_2_00_after_trial_for_year), activity.getString(
            R.string.price), activity.getString(R.string.day7))
        mTxtPrice.text = stringFormat

        // Closing here runs the overridden dismiss below, not only the base one.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(mBtnClosePopupVip, object: OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent) {
                dismiss()
            }
        })



        // The policy link shows PopupConfirmGoOut first and passes it a lambda that opens the
        // privacy policy URL.
        tvPrivacyAndRule.makeLinks(
            Pair(activity.getString(R.string.policy_rule), View.OnClickListener {
                PopupConfirmGoOut(activity){
                    UtilLib.getInstance().actionView(activity,activity.resources.getString(
                        R.string.url_privacy_policy))

                }.show()
            })
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(mBtnTrialFree7Day, object: OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent) {
                inApp?.launchBilling()
            }

        })
        mTxtPrivacy.setOnClickListener {
            PopupConfirmGoOut(activity){
                UtilLib.getInstance().actionView(activity,activity.resources.getString(
                    R.string.url_privacy_policy))
            }.show()
        }


        inApp = InApp()
        inApp?.init(activity, {
                inApp?.querySkuDetailsAsync { p0 ->
                    activity.runOnUiThread {
                        run {
                            val freeTrialPeriodValue = convertTextFreeTrialPeriod(
                                p0.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].billingPeriod
                            )
                            val subscriptionPeriod = convertTextSubscriptionPeriod(
                                p0.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].billingPeriod
                            )
                            val formattedPrice =
                                p0.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
                            // Both converters read the same billingPeriod. For "P7D" the trial
                            // text is day7 and the period is empty. For "P1Y" the trial is empty,
                            // so mTxtDayFree is hidden, and the period is year1.
                            if (freeTrialPeriodValue.isNotEmpty()) {
                                mTxtDayFree.text = String.format(activity.getString(R.string.free_try_7_days), freeTrialPeriodValue)
                            } else {
                                mTxtDayFree.visibility = View.GONE
                            }

                            mTxtPrice.text = String.format(
                                activity.getString(R.string.only_2_00_after_trial_for_year),
                                formattedPrice,
                                subscriptionPeriod
                            )
                        }
                    }

                }
            },
            {
                // The second init callback shows a message and closes the dialog; the third
                // callback only closes it.
                T.show(R.string.message_connect_inapp_fail)
                dismiss()
            },
            { dismiss() })
    }

    override fun show() {
        super.show()
        // The event is sent after super.show(), once per call.
        MyFirebase.sendEvent(activity,"SHOW_POPUP_VIP")
    }

    private fun convertTextFreeTrialPeriod(freeTrialPeriod: String): String {
        // Only P3D and P7D map to text; any other period returns an empty string, which hides the
        // trial label.
        if (freeTrialPeriod == "P3D")
            return activity.getString(R.string.day3)
        else if (freeTrialPeriod == "P7D")
            return activity.getString(R.string.day7)
        return ""
    }

    private fun convertTextSubscriptionPeriod(subscriptionPeriod: String): String {
        // Any period outside these five gives an empty string, leaving that slot of the price
        // format blank.
        return when (subscriptionPeriod) {
            "P1W" -> activity.getString(R.string.week1)
            "P1M" -> activity.getString(R.string.month1)
            "P3M" -> activity.getString(R.string.month3)
            "P6M" -> activity.getString(R.string.month6)
            "P1Y" -> activity.getString(R.string.year1)
            else ->  ""
        }
    }
    override fun dismiss() {
        // Each dismiss initialises a fresh InApp, including dismisses started by the init
        // callbacks; only its third callback acts, setting isPremium on AdsManager.
        InApp().init(activity, {}, {}, {
            AdsManager.getInstance().isPremium = true })
        super.dismiss()
    }
}
