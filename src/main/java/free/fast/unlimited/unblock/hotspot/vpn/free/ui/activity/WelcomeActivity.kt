/*
 * Runs a three-page first-launch intro in a full-screen ViewPager that ends by going to
 * HomeActivity or starting a subscription purchase. onCreate records a trial time and attaches
 * IntroPagerAdapter, which builds each page once and keeps it in pageViews. PageChangeListener
 * keeps a two-dot indicator in step with the visible page. Pages 0 and 1 share one image layout.
 * Page 2 lists VIP and free features through VipTipAdapter and FreeTipAdapter and holds the
 * purchase, skip and privacy-policy controls.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import free.fast.unlimited.unblock.hotspot.vpn.free.App
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.util.BillingManager
import free.fast.unlimited.unblock.hotspot.vpn.free.util.PrefsUtil
import free.fast.unlimited.unblock.hotspot.vpn.free.util.inflate
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.android.synthetic.main.view_splash_img_pager.view.*
import kotlinx.android.synthetic.main.view_splash_intro_pager.view.*
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.startActivity

class WelcomeActivity  : BaseActivity() {

    /**
     * Cache of built pages keyed by pager position. instantiateItem fills it and nothing clears
     * it, so a page removed by destroyItem comes back later with its text, list adapters and click
     * listeners already in place.
     */
    private val pageViews = SparseArray<View>()

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_FULLSCREEN is passed as both the value and the mask, so only that one window flag
        // changes.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)
        // Stores the current time as the trial time on each creation of this activity, so a later
        // creation replaces any earlier stored value.
        PrefsUtil.setTrialTime(System.currentTimeMillis(), this@WelcomeActivity)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = IntroPagerAdapter()
        viewPager.addOnPageChangeListener(PageChangeListener())
    }

    override fun getAdPlacement(): AdLocation {
        return AdLocation.PAGE_WELCOME
    }

    /**
     * Returning false gives this screen no action bar: BaseActivity hides its toolbar.
     */
    override fun hasActionBar(): Boolean {
        return false
    }

    /**
     * Only onPageSelected acts; the other two callbacks are empty because the interface requires
     * them.
     */
    inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        /**
         * Maps the selected page to the dot row: page 0 turns the first dot blue and the second
         * gray, page 1 swaps them, and page 2 hides the row.
         */
        override fun onPageSelected(position: Int) {
            when (position) {
                0 -> {
                    pointLl.visibility = View.VISIBLE
                    firstPointView.backgroundResource = R.drawable.point_blue_bg
                    secondPointView.backgroundResource = R.drawable.point_gray_bg
                }
                1 -> {
                    pointLl.visibility = View.VISIBLE
                    firstPointView.backgroundResource = R.drawable.point_gray_bg
                    secondPointView.backgroundResource = R.drawable.point_blue_bg
                }
                2 -> {
                    // INVISIBLE rather than GONE keeps the row's space, so the surrounding views
                    // do not shift. The dot colors stay as they were, because selecting page 0 or
                    // 1 sets both again.
                    pointLl.visibility = View.INVISIBLE
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Supplies exactly three pages, so positions 0 to 2 are the only ones instantiateItem handles.
     */
    inner class IntroPagerAdapter : PagerAdapter() {
        private val pageCount = 3

        override fun getCount(): Int {
            return pageCount
        }

        /**
         * instantiateItem returns the page view itself as the key object, so the key and the view
         * are the same instance.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Returns the cached view for the position if one exists. Otherwise it inflates and fills
         * the view and stores it in pageViews, then attaches it to the container.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var view:View? = pageViews.get(position)
            if (view == null) {
                when (position) {
                    0 -> {
                        // Pages 0 and 1 use the same layout and differ only in background color,
                        // image and tip string.
                        view = container.inflate(R.layout.view_splash_img_pager)
                        view.backgroundColorResource = R.color.first_splash_bg
                        view.bgIv.setImageDrawable(view.resources.getDrawable(R.drawable.first_splash))
                        view.welcomeTv.text = getString(R.string.welcome)
                        view.welcomeTipTv.text = getString(R.string.welcome_tip1)
                    }
                    1 -> {
                        view = container.inflate(R.layout.view_splash_img_pager)
                        view.backgroundColorResource = R.color.second_splash_bg
                        view.bgIv.setImageDrawable(view.resources.getDrawable(R.drawable.second_splash))
                        view.welcomeTv.text = getString(R.string.welcome)
                        view.welcomeTipTv.text = getString(R.string.welcome_tip2)
                    }
                    2 -> {
                        view = container.inflate(R.layout.view_splash_intro_pager)

                        view.vipTipLv.adapter = VipTipAdapter(listOf(
                                getString(R.string.welcome_vip_1),
                                getString(R.string.welcome_vip_2),
                                getString(R.string.welcome_vip_3),
                                getString(R.string.welcome_vip_4),
                                getString(R.string.welcome_vip_5),
                                getString(R.string.welcome_vip_6),
                                getString(R.string.welcome_vip_7)
                        ))

                        view.freeTipLv.adapter = FreeTipAdapter(listOf(
                                getString(R.string.welcome_free_1),
                                getString(R.string.welcome_free_2),
                                getString(R.string.welcome_free_3),
                                getString(R.string.welcome_free_4),
                                getString(R.string.welcome_free_5)
                        ))

                        // This button and sevenTv below start the same purchase flow with the same
                        // product id and log the same analytics event, so the two entry points are
                        // not told apart.
                        view.tryBtn.setOnClickListener {
                            BillingManager.launchPurchaseFlow(this@WelcomeActivity, "monthly.subscription")
                            (application as App).analytics.logEvent("subscribe_from_introduce_page", Bundle())
                        }

                        view.laterTv.setOnClickListener {
                            // Calling finish() after starting HomeActivity takes the intro off the
                            // back stack, so Back from the home screen does not return here.
                            startActivity<HomeActivity>()
                            finish()
                        }

                        view.sevenTv.setOnClickListener {
                            BillingManager.launchPurchaseFlow(this@WelcomeActivity, "monthly.subscription")
                            (application as App).analytics.logEvent("subscribe_from_introduce_page", Bundle())
                        }
                        val policyTv = view.policyTv
                        // Uses the text already set in the layout, so the span range below depends
                        // on that string.
                        val text = policyTv.text
                        val spanText = SpannableString(text)
                        // Makes characters at indices 4 to 9 clickable (the end index 10 is
                        // exclusive). A tap opens the policy URL in an app that handles
                        // ACTION_VIEW, or shows a toast when no such app resolves.
                        spanText.setSpan(object : ClickableSpan() {
                            override fun onClick(view: View) {
                                val action = Intent.ACTION_VIEW
                                val data = Uri.parse("http://www.provider.example/policy/privacyPolicy.html")
                                val intent = Intent(action, data)
                                if (intent.resolveActivity(this@WelcomeActivity.packageManager) != null)
                                    startActivity(intent)
                                else
                                    Toast.makeText(this@WelcomeActivity, R.string.no_browser_response, Toast.LENGTH_SHORT).show()
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                // Drops the default link underline; the color for the same range
                                // comes from the ForegroundColorSpan below.
                                ds.isUnderlineText = false
                            }
                        }, 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spanText.setSpan(ForegroundColorSpan(view.resources.getColor(R.color.orange)),
                                4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        policyTv.text = spanText
                        // Without LinkMovementMethod the TextView does not pass taps on to the
                        // ClickableSpan.
                        policyTv.movementMethod = LinkMovementMethod.getInstance()
                    }
                }
                pageViews.append(position, view)
            }
            container.addView(view)
            return view!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Only detaches the view; the instance stays in pageViews and is reused when the page
            // is instantiated again.
            container.removeView(obj as View?)
        }
    }

    /**
     * Lists the VIP feature strings on page 2, copying the given list into its own ArrayList.
     */
    inner class VipTipAdapter(list: List<String>) : BaseAdapter() {

        private val items = ArrayList<String>()

        init {
            items.clear()
            items.addAll(list)
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return getItemText(position)
        }

        /**
         * The row id equals the position; the items never change after construction, so ids stay
         * fixed.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        fun getItemText(position: Int): String {
            return items[position]
        }

        /**
         * Applies the view holder pattern. A new row is inflated from item1_weicome, and its
         * TextView is looked up once and kept in the view's tag. A recycled convertView reuses
         * that holder, so each call only sets the text.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder1
            if (convertView == null) {
                view = parent.inflate(R.layout.item1_weicome)
                holder = ViewHolder1()
                holder.textView = view.findViewById<TextView>(R.id.tv_name)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder1
            }
            // If the row layout has no tv_name, the row is returned without text instead of
            // failing.
            if (holder.textView != null) {
                holder.textView!!.text = items[position]
            }
            return view
        }

        inner class ViewHolder1 {
            var textView: TextView? = null
        }
    }

    /**
     * Works like VipTipAdapter but for the free feature strings; rows come from item2_weicome and
     * the text goes into tv_name2.
     */
    inner class FreeTipAdapter(list: List<String>) : BaseAdapter() {

        private val items = ArrayList<String>()

        init {
            items.clear()
            items.addAll(list)
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return getItemText(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        fun getItemText(position: Int): String {
            return items[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder2
            if (convertView == null) {
                view = parent.inflate(R.layout.item2_weicome)
                holder = ViewHolder2()
                holder.textView = view.findViewById<TextView>(R.id.tv_name2)
                view.tag = holder
            } else {
                view = convertView
                // ListView only hands back rows this adapter created, so the tag holds a
                // ViewHolder2.
                holder = convertView.tag as ViewHolder2
            }
            if (holder.textView != null) {
                holder.textView!!.text = items[position]
            }
            return view
        }

        /**
         * Keeps the row's TextView so that getView skips findViewById on recycled rows.
         */
        inner class ViewHolder2 {
            var textView: TextView? = null
        }
    }
}
