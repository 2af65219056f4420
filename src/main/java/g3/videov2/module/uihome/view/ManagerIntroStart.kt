/*
 * Runs a full-screen startup overlay that shows a timed splash loader, a rate prompt or a
 * seven-page fragment tutorial, chosen by how many entries a persistent cache holds. Construction
 * inflates the layout, wires the click handlers, builds the pager and at once starts the splash
 * timer, whose ticks and finish ask the host activity's listener whether open-app or interstitial
 * ads are ready. The public showIntro and hideSlide switch it onward. hideSlide fades the overlay
 * out, appends a cache entry so later launches take another path, cancels the timer and requests
 * permissions. In the tutorial, each page runs its own countdown that fills the progress bar
 * before the next button unlocks. The view's context must be a UiHomeActivity, since several
 * methods cast to it.
 */
package g3.videov2.module.uihome.view

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.github.florent37.viewanimator.ViewAnimator

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.fragment.intro.IntroAddFrameFragment
import g3.videov2.module.uihome.fragment.intro.IntroAddTextStickerFragment
import g3.videov2.module.uihome.fragment.intro.IntroBoomerangFragment
import g3.videov2.module.uihome.fragment.intro.IntroChooseFragment
import g3.videov2.module.uihome.fragment.intro.IntroEditTimeFragment
import g3.videov2.module.uihome.fragment.intro.IntroSaveGifFragment
import g3.videov2.module.uihome.fragment.intro.IntroWelcomeToFragment
import g3.videov2.module.uihome.template.cache.HawkUtils

import kotlinx.android.synthetic.main.layout_manager_intro.view.*

class ManagerIntroStart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    // Pages are created once here and handed out as the same instances by the adapter, so their
    // order fixes page positions.
    private val listFragment: ArrayList<Fragment> = ArrayList()
    // Tutorial progress in percent for squareProgressBar1. It grows across pages and is not reset
    // when a page changes.
    private var progressTutorial = 0
    // Length of one page's countdown in milliseconds. countTime resets it to 500 on each call and
    // may raise it to 1000.
    private var totalMax: Int = 500
    // Persisted list whose size counts how many times hideSlide has run. That size decides the
    // first-launch, rate and normal paths.
    private val hawkUtils: HawkUtils<Boolean>
    private val keyName = "folderCacheTutorial"
    // Set by showIntro. When true, countTime skips the page countdown and unlocks the next button
    // immediately.
    var isInter = false
    // Set by showIntro. When true, the last page and the later button close the overlay directly
    // instead of asking for an interstitial.
    var isOpenAds = false
    // Gates the next button. It is cleared on every page change and set again when that page's
    // countdown ends.
    private var isClickStart = false
    // Splash timer. It is kept so showSplash and hideSlide can cancel a running one before
    // starting another or closing.
    var countTimeOpenAds: CountDownTimer? = null
    // Splash length on first launch. showSplash also uses this exact value to tell the
    // first-launch call apart from others.
    var maxTimeIsEmpty = 3000L
    var maxTimeCheckOpenApp = 10000L
    var progressOpenAds = 0
    var pagerAdapter: FrameViewPagerAdapter? = null

    // Order matters: the layout must be inflated before any view reference, and the pager must
    // exist before the splash path runs.
    init {
        hawkUtils = HawkUtils<Boolean>(keyName)
        LayoutInflater.from(context).inflate(R.layout.layout_manager_intro, this, true)
        listener()
        initFragment()
        initViewPager()
        checkViewTutorial()
        loadAds()
    }

    fun isShowView(): Boolean {
        // Reports whether the overlay is still up. hideSlide sets it to GONE only after its
        // delayed fade ends.
        return rootViewTutorial.visibility == View.VISIBLE
    }

    // No cached entry: first launch, splash only; one entry: show the rate view
    private fun checkViewTutorial() {
        // With no entries, this is the first launch: a 3000 ms splash. With one entry, the rate
        // view shows over a 10000 ms splash. With two or more, a plain 10000 ms splash runs.
        val listDataCacheIntro = hawkUtils.listAllDataCache
        if (listDataCacheIntro.isEmpty()) {
            llViewSlide.visibility = View.GONE
            llViewLoading.visibility = View.GONE
            llViewRateSplash.visibility = View.GONE
            showSplash(maxTimeIsEmpty, true)
        } else {
            if (listDataCacheIntro.size == 1) {
                llViewSlide.visibility = View.GONE
                llViewLoading.visibility = View.GONE
                llViewRateSplash.visibility = View.VISIBLE
                showSplash(maxTimeCheckOpenApp, true, true)
            } else {
                showSplash()
            }
        }
    }

    // Reveals the tutorial pages. If exactly one cache entry exists, it shows the rate view
    // instead.
    private fun showViewIntro() {
        Log.d("LOC_VP_ADSS", "showViewIntro")
        llViewLoading.visibility = View.GONE
        llViewSlide.visibility = View.VISIBLE
        val listDataCacheIntro = hawkUtils.listAllDataCache
        if (listDataCacheIntro.size == 1) {
            llViewLoading.visibility = View.GONE
            llViewSlide.visibility = View.GONE
            llViewRateSplash.visibility = View.VISIBLE
        }
    }

    fun showIntro(isInter: Boolean, isOpenAds: Boolean) {
        this.isInter = isInter
        this.isOpenAds = isOpenAds
        if (isOpenAds) {
            // With open-app ads, the switch waits 500 ms on the calling thread's Looper. Otherwise
            // it happens at once.
            Handler().postDelayed({
                showViewIntro()
            }, 500)
        } else {
            showViewIntro()
        }
    }

    // These overloads let Java callers omit trailing arguments. The defaults give a 10000 ms
    // splash that is neither first-launch nor rate.
    @JvmOverloads
    fun showSplash(
        time: Long = maxTimeCheckOpenApp,
        isFirstTime: Boolean = false,
        isShowRate: Boolean = false
    ) {
        val listDataCacheIntro = hawkUtils.listAllDataCache
        // An empty cache with any length other than 3000 ms closes at once. So does one entry when
        // the rate view is not wanted. Every other case restarts the loading timer.
        if (listDataCacheIntro.isEmpty() && time != maxTimeIsEmpty) {
            hideSlide()
        } else {
            if (listDataCacheIntro.size == 1 && !isShowRate) {
                hideSlide()
            } else {
                llViewSlide.visibility = View.GONE
                llViewLoading.visibility = View.VISIBLE
                // A running timer is cancelled first so two timers never push progressOpenAds at
                // once.
                if (countTimeOpenAds != null) {
                    countTimeOpenAds!!.cancel()
                }
                reloadTimeOpenAds(time, isFirstTime)
            }
        }
    }

    fun loadAds() {
        InstanceConnectLibWithAds.loadAdsNative(
            llViewAdsIntro,
            InstanceConnectLibWithAds.native180,
            1,
            false
        )
    }

    private fun checkAdsTutorial() {
        (context as UiHomeActivity).mOnHomeListener?.onCheckInterstitialAds()
    }

    // The parameter shadows the field of the same name and holds the requested splash length.
    private fun reloadTimeOpenAds(maxTimeIsEmpty: Long, isFirstTime: Boolean) {
        progressOpenAds = 0
        val bonus = 100L
        // Integer math spreads about 100 percent over the ticks. 3000 ms gives 30 ticks of 3, and
        // 10000 ms gives 100 ticks of 1. The length must be at least 100 ms, or the divisor
        // becomes zero.
        val progressAdd = bonus / (maxTimeIsEmpty / bonus)
        countTimeOpenAds =
            object : CountDownTimer(maxTimeIsEmpty, 100) {
                override fun onTick(millisUntilFinished: Long) {
                    progressOpenAds += progressAdd.toInt()
                    loadingSplash.setPercentage(progressOpenAds.toFloat())
                    (context as UiHomeActivity).mOnHomeListener?.checkLoadOpenAdsAndInter(
                        false,
                        isFirstTime
                    )
                }

                override fun onFinish() {
                    loadingSplash.setPercentage(100f)
                    (context as UiHomeActivity).mOnHomeListener?.checkLoadOpenAdsAndInter(
                        true,
                        isFirstTime
                    )
                }
            }
        countTimeOpenAds!!.start()
    }


    fun hideSlide() {
        // The loader is forced to full first. After 300 ms the overlay fades over 400 ms and is
        // then removed from layout.
        loadingSplash.setPercentage(100f)
        Handler(Looper.getMainLooper()).postDelayed({
            if (rootViewTutorial.visibility == View.VISIBLE) {
                ViewAnimator.animate(rootViewTutorial)
                    .alpha(1f, 0f)
                    .duration(400)
                    .start()
                    .onStop {
                        rootViewTutorial.visibility = View.GONE
                    }
            }
        }, 300)
        // Each call grows the cache by one entry, so two closes move later launches from the rate
        // path to the plain splash.
        hawkUtils.addCacheItem(true)

        if (countTimeOpenAds != null) {
            countTimeOpenAds!!.cancel()
        }
        val context = context as UiHomeActivity
        // Permissions are requested only after the splash timer has been cancelled.
        context.runOnUiThread {
            context.requestMultiplePermissionWithListener()
        }
    }

    // Counts finished page countdowns. When it reaches the page count, the bar is forced to 100.
    private var indexFrame = 0

    private fun initFragment() {
        listFragment.clear()
        listFragment.add(IntroWelcomeToFragment())
        listFragment.add(IntroChooseFragment())
        listFragment.add(IntroBoomerangFragment())
        listFragment.add(IntroEditTimeFragment())
        listFragment.add(IntroAddTextStickerFragment())
        listFragment.add(IntroAddFrameFragment())
        listFragment.add(IntroSaveGifFragment())
    }

    private fun initViewPager() {
        pagerAdapter = FrameViewPagerAdapter(
            (context as FragmentActivity).supportFragmentManager,
            listFragment
        )
        viewPagerIntro.adapter = pagerAdapter
        // Swipes are disabled, so pages change only through txtNextIntro.
        viewPagerIntro.isUserInputEnabled = false
        viewPagerIntro.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                isClickStart = false
                changeTitlePage(position)
                countTime()
                // The native ad container is shown from the fourth page onward.
                if (position >= 3) {
                    llViewAdsIntro.visibility = View.VISIBLE
                } else {
                    llViewAdsIntro.visibility = View.GONE
                }
            }
        })
    }

    private fun countTime() {
        // The tick interval comes from the previous totalMax before it is reset. With 7 pages and
        // 500 ms, that is 3500 / 100 = 35 ms, so about 14 ticks of 1 each run per page.
        var curTime = totalMax * listFragment.size
        totalMax = 500
        var pro = 1
        var bonus = curTime / 100.toFloat()
        if (isInter) {
            // 100 / 7 = 14, so page 3 jumps straight to 14 * 3 + 1 = 43.
            pro = 100 / (listFragment.size)
            progressTutorial = pro * viewPagerIntro.currentItem + 1
            squareProgressBar1.progress = progressTutorial
            txtNextIntro.alpha = 1f
            isClickStart = true
            return
        }
        if (!isInter && !isOpenAds) {
            // Without ads, the page takes 1000 ms with 70 ms ticks. That is still about 14 steps
            // per page, only slower.
            totalMax = 1000
            bonus = (1000 * (listFragment.size) / 100).toFloat()
        }
        object : CountDownTimer(totalMax.toLong(), bonus.toLong()) {
            override fun onTick(millisUntilFinished: Long) {
                progressTutorial += pro
                squareProgressBar1.progress = progressTutorial
            }

            override fun onFinish() {
                indexFrame++
                isClickStart = true
                txtNextIntro.alpha = 1f
                // Page timers are not cancelled on page change, so this count and progressTutorial
                // may include timers from pages already left.
                if (indexFrame == listFragment.size) {
                    progressTutorial = 100
                    squareProgressBar1.progress = progressTutorial
                }
            }
        }.start()
    }

    private fun changeTitlePage(position: Int) {
        // The button is dimmed until the countdown ends. Position 6 has no branch and keeps the
        // previous title.
        txtNextIntro.alpha = 0.5f
        when (position) {
            0 -> {
                txtTitleInTro.text = context.resources.getString(R.string.title_intro_choose)
            }

            1 -> {
                txtTitleInTro.text = String.format(
                    context.resources.getString(R.string.title_intro_boomerang),
                    context.resources.getString(R.string.main_name_app)
                )
            }

            2 -> {
                txtTitleInTro.text = context.resources.getString(R.string.title_intro_edit)
            }

            3 -> {
                txtTitleInTro.text = context.resources.getString(R.string.title_intro_addtext)
            }

            4 -> {
                txtTitleInTro.text = context.resources.getString(R.string.title_intro_frame)
            }

            5 -> {
                txtTitleInTro.text = context.resources.getString(R.string.title_intro_save_gif)
            }
        }
    }

    private var introListener: IntroListener? = null
    private fun listener() {
        // Setting a click listener makes these containers clickable, so taps on them are not
        // passed to views underneath.
        llViewSlide.setOnClickListener {
            System.out.print(false)
        }
        llViewLoading.setOnClickListener {
            System.out.print(false)
        }
        llViewRateSplash.setOnClickListener {
            System.out.print(false)
        }
        // The later button ends the tutorial the same way as finishing the last page.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnLater, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                if (isOpenAds) {
                    hideSlide()
                } else {
                    checkAdsTutorial()
                }
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnRateNow, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                (context as UiHomeActivity).mOnHomeListener?.onClickBtnRateUs()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(txtNextIntro, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                if (isClickStart) {
                    val nextPosition = viewPagerIntro.currentItem + 1
                    // The pager advances only while a next page exists. A tap on the last page
                    // falls through to the close logic below.
                    if (nextPosition <= listFragment.size - 1) {
                        viewPagerIntro.setCurrentItem(viewPagerIntro.currentItem + 1, true)
                    }
                    if (viewPagerIntro.currentItem >= 3) {
                        llViewAdsIntro.visibility = View.VISIBLE
                        if (nextPosition > listFragment.size - 1) {
                            if (isOpenAds) {
                                hideSlide()
                            } else {
                                checkAdsTutorial()
                            }
                        }
                    }
                }
            }

        })
    }

    // Stores the callback in introListener.
    fun setIntroListener(callBack: IntroListener) {
        introListener = callBack
    }

    interface IntroListener {
        fun onNext()
    }

    // The adapter is tied to the activity's lifecycle and returns the prebuilt instances instead
    // of creating new ones.
    inner class FrameViewPagerAdapter(
        fragmentManager: FragmentManager,
        var fragments: List<Fragment>
    ) : FragmentStateAdapter(fragmentManager, (context as UiHomeActivity).lifecycle) {

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Item IDs come from each fragment's hashCode, and containsItem matches them the same way,
         * so the two must stay consistent.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            return fragments.any { it.hashCode().toLong() == itemId }
        }
    }
}
