/*
 * Shows a category screen with a cover header and two paged lists. Data flows from doRequest
 * through GetCategoryDetailRequest to initDate, which loads the icon (or a bundled image) into
 * initCover. initCover sizes the cover and posts HANDLE_IMG, and MHandler then starts BuildBmp on
 * a worker thread. BuildBmp stores a blurred strip in bmp and posts INIT_POINT, and initPoint
 * draws the round close button from that strip. The app bar offset listener also calls initPoint
 * so the button follows collapsing, while handler and bmp are shared with the worker under a lock
 * on the activity.
 */
package com.calmevel.zilihj.component.light.findpage

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.CommonBaseActivity
import com.calmevel.zilihj.component.ui.PullDownToCloseLayout
import com.calmevel.zilihj.img.ImageUtils
import com.calmevel.zilihj.net.BaseRequest
import com.calmevel.zilihj.net.HttpUtils
import com.calmevel.zilihj.responseentity.Category
import com.calmevel.zilihj.responseentity.CategoryResponse
import com.calmevel.zilihj.util.GAUtils
import com.calmevel.zilihj.util.LogUtil
import com.calmevel.zilihj.util.Utils
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

class CategoryActivity : CommonBaseActivity(), View.OnClickListener, PullDownToCloseLayout.Callback {


    companion object {
        /**
         * Message what codes that MHandler dispatches on; they are only compared, never
         * reassigned.
         */
        private var HANDLE_IMG = 17
        private var INIT_POINT = 18

        /**
         * Passes the id and name as extras that init reads back. The screen event is reported here
         * only for a non-empty name; otherwise initDate reports it once the server name arrives.
         */
        fun startActivity(activity: Activity, categotyId: String, name: String) {
            var intent = Intent(activity, CategoryActivity::class.java)
            intent.putExtra("category_id", categotyId)
            if (!TextUtils.isEmpty(name)) {
                GAUtils.onScreen("/tags/$name")
            }
            intent.putExtra("name", name)
            activity.startActivity(intent)
            // Slide-up entry, paired with the slide-down exit set in finish.
            activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change)
        }

    }

    private var point: ImageView? = null

    private var spacePoint: ImageView? = null

    private var title: TextView? = null

    private var cover: ImageView? = null

    private var closeLayout: PullDownToCloseLayout? = null

    /**
     * Index order matters: 0 is the recent-publish page and 1 the recent-hot page, matching reset
     * and onClick.
     */
    private val fragments = ArrayList<Fragment>(2)

    private var recentPublish: TextView? = null

    private var recentHot: TextView? = null

    private var viewPager: ViewPager? = null


    /**
     * Header box in pixels: maxW is the screen width and maxH is 256dp. The cover is scaled to
     * cover this box, and BuildBmp rescales the source to exactly this size.
     */
    private val maxH = Utils.dip2px(256f).toFloat()
    private val maxW = Utils.getScreenWidth().toFloat()

    private var bmpW = 0f
    private var bmpH = 0f

    /**
     * Set to null in onDestroy under the activity lock; BuildBmp checks it to learn the screen is
     * gone.
     */
    private var handler: Handler? = null

    private var lis: GlideLis? = null

    /**
     * Unblurred cover, read by the BuildBmp worker thread.
     */
    private var sourceBitmap: Bitmap? = null

    /**
     * Blurred strip under the close button, written by BuildBmp and recycled in onDestroy, both
     * under synchronized on the activity.
     */
    private var bmp: Bitmap? = null

    private var appBarLayout: AppBarLayout? = null

    /**
     * How far the app bar has collapsed, as a non-negative pixel count; initPoint starts its crop
     * offset/2 rows into bmp.
     */
    private var offset = 0

    /**
     * Side length of the round button in pixels, and also the width of the blurred strip.
     */
    private val size = Utils.dip2px(32f)
    private var templateId: String? = null
    private var name: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags and portrait lock are set before super.onCreate and setContentView.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        Utils.dealStatusBarWithDifferentBrand(this, 0)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages so no handler step runs against the blurred bitmap recycled just below.
        handler!!.removeMessages(HANDLE_IMG)
        handler!!.removeMessages(INIT_POINT)
        // Same monitor as BuildBmp, so the worker either stores its bitmap before this block (then
        // recycled here) or sees a null handler and recycles its own.
        synchronized(this) {
            handler?.let { handler = null }
            sourceBitmap?.let {
                sourceBitmap = null
            }
            bmp?.let {
                it.recycle()
                bmp = null
            }
        }

    }


    private fun init() {
        name = intent.getStringExtra("name")
        handler = MHandler(this)
        appBarLayout = findViewById<View>(R.id.appbar_layout) as AppBarLayout
        // verticalOffset is zero or negative; it is negated and redrawn only on change. Example:
        // -40 gives offset 40, and the button is re-cropped 20 rows down.
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (offset != -verticalOffset) {
                offset = -verticalOffset
                initPoint()
            }
        })
        templateId = intent.getStringExtra("category_id")
        cover = findViewById<View>(R.id.image_view) as ImageView
        closeLayout = findViewById<View>(R.id.close_layout) as PullDownToCloseLayout
        closeLayout!!.setCallback(this)
        point = findViewById<View>(R.id.down) as AppCompatImageView
        point!!.setOnClickListener(this)
        spacePoint = findViewById<View>(R.id.space_point) as ImageView
        spacePoint!!.setOnClickListener(this)
        title = findViewById<View>(R.id.title) as TextView
        recentPublish = findViewById<View>(R.id.recent_publish) as TextView
        recentPublish!!.setOnClickListener(this)
        recentHot = findViewById<View>(R.id.recent_hot) as TextView
        recentHot!!.setOnClickListener(this)
        viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        initViewPager()
        // Sent after all views are bound, because onSuccess writes the title and cover.
        doRequest()
    }


    private fun initViewPager() {
        // Keeps both pages alive while switching.
        viewPager!!.offscreenPageLimit = 2
        fragments.add(FragmentCategoryRecentPublish())
        fragments.add(FragmentCategoryRecentHot())
        viewPager!!.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var lastOffset = 0
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // A zero fraction means the pager has settled; onPageSelected sets the final
                // alphas through reset.
                if (positionOffset == 0f) {
                    return
                }
                startAnimation(recentPublish, recentHot, if (lastOffset > positionOffset) 1 - positionOffset else positionOffset)
                lastOffset = positionOffsetPixels
            }

            override fun onPageSelected(position: Int) {
                reset(position)
            }

        })
        viewPager!!.setCurrentItem(0)
    }

    private fun reset(position: Int) {
        // The selected tab is fully opaque and the other is dimmed to 0.2.
        recentPublish!!.alpha = if (position == 0) 1f else 0.2f
        recentHot!!.alpha = if (position == 1) 1f else 0.2f
    }

    /**
     * Zero-duration animators set alpha at once. As offset runs from 0 to 1, start goes from 0.2
     * to 1 and end from 1 to 0.2; 0.5 gives 0.6 for both.
     */
    private fun startAnimation(start: TextView?, end: TextView?, offset: Float) {
        ObjectAnimator.ofFloat(start, "alpha", start!!.alpha, 0.2f + offset * 0.8f).setDuration(0).start()
        ObjectAnimator.ofFloat(end, "alpha", end!!.alpha, 1 - offset * 0.8f).setDuration(0).start()
    }


    private fun doRequest() {
        // Without both extras nothing is requested and the header stays empty.
        templateId ?: return
        name ?: return
        HttpUtils.getInstance().post(GetCategoryDetailRequest(this, templateId!!, name!!))

    }


    /**
     * Sends categoryId when one is given, otherwise looks the category up by name. The error
     * callbacks are empty, so a failure leaves the header blank.
     */
    private class GetCategoryDetailRequest(categoryActivity: CategoryActivity, categoryId: String, name: String) : BaseRequest<CategoryActivity, CategoryResponse>(categoryActivity) {
        init {
            if (TextUtils.isEmpty(categoryId)) {
                putParam("name", name)
            } else {
                putParam("categoryId", categoryId)
            }
        }

        override fun onCodeError(categoryResponse: CategoryResponse) {

        }

        override fun onSuccess(baseResponse: CategoryResponse) {
            // Forwards the category to initDate on the main object.
            getMainObject()!!.initDate(baseResponse.data)

        }

        override fun onError(msg: String) {


        }

        override fun getClazz(): Class<CategoryResponse>? {
            return CategoryResponse::class.java
        }

        override fun getUrl(): String {
            return "/zi/category/get"
        }
    }


    private fun initDate(data: Category?) {
        data ?: return
        // Kept in a field; it reaches the activity only through a SoftReference.
        lis = GlideLis(this)
        if (!TextUtils.isEmpty(data.icon)) {
            Glide.with(applicationContext).load(Utils.getTempImgUrl(data.icon)).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(lis)
        } else {
            // With no icon, the bundled default cover goes through the same initCover path.
            initCover(BitmapFactory.decodeResource(resources, R.drawable.png_tag_default_cover))
        }
        title!!.text = data.name
        // Reports here only when the launch name was empty, so each visit is reported once.
        if (TextUtils.isEmpty(name)) {
            GAUtils.onScreen("/tags/${data.name}")
        }
    }

    /**
     * Requests the original size so initCover does all the scaling itself.
     */
    private class GlideLis(act: CategoryActivity) : SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
        private var sr = SoftReference<CategoryActivity>(act)

        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
            resource?.let {
                val activity = sr.get()
                activity?.initCover(resource)
            }

        }

    }

    private fun initCover(resource: Bitmap) {
        // A load can finish after the screen starts closing; it is then ignored.
        if (isFinishing) {
            return
        }
        bmpW = resource.width.toFloat()
        bmpH = resource.height.toFloat()
        val layoutParams = cover!!.layoutParams as ViewGroup.MarginLayoutParams
        val d1 = bmpW / bmpH
        val d2 = maxW / maxH
        // Scale the cover to fill the header and center the overflowing side
        if (d1 < d2) {
            // Example: width 1080 and maxH 768 give d2 about 1.41. A 1000x1000 bitmap (d1 1)
            // becomes 1080x1080 with topMargin -156; a 2000x1000 bitmap (d1 2) takes the else
            // branch and becomes 1536x768 with leftMargin -228.
            LogUtil.e("<")
            layoutParams.width = maxW.toInt()
            layoutParams.height = ((maxW * bmpH) / bmpW).toInt()
            layoutParams.topMargin = (-(layoutParams.height - maxH) / 2).toInt()
        } else if (d1 == d2) {
            LogUtil.e("=")
            layoutParams.width = maxW.toInt()
            layoutParams.height = maxH.toInt()
        } else {
            LogUtil.e(">")
            layoutParams.height = (maxH).toInt()
            layoutParams.width = ((bmpW * maxH) / bmpH).toInt()
            layoutParams.leftMargin = (-(layoutParams.width - maxW) / 2).toInt()
        }
        LogUtil.e("$d1===$d2")
        LogUtil.e("${layoutParams.width}-${layoutParams.height}-${layoutParams.topMargin}-${layoutParams.leftMargin}")
        LogUtil.e("$bmpW-$bmpH-$maxW-$maxH")
        cover!!.layoutParams = layoutParams
        cover!!.setImageBitmap(resource)
        // Stored before posting HANDLE_IMG, because BuildBmp reads it.
        sourceBitmap = resource
        handler!!.sendEmptyMessage(HANDLE_IMG)
    }

    /**
     * Built in init on the main thread, so messages run there; the WeakReference lets the activity
     * be collected.
     */
    private class MHandler(activity: CategoryActivity) : Handler() {
        private var w = WeakReference<CategoryActivity>(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = w.get() ?: return
            if (msg.what == HANDLE_IMG) {
                val location = IntArray(2)
                // The button's window position becomes the crop origin inside the header-sized
                // bitmap.
                activity.point!!.getLocationInWindow(location)
                BuildBmp(activity, location, activity.size).start()
            } else if (msg.what == INIT_POINT) {
                activity.initPoint()
            }
        }

    }

    // Blurs the strip of the cover lying under the close button, off the main thread
    private class BuildBmp(activity: CategoryActivity, private var location: IntArray, private var size: Int) : Thread() {
        private var w = WeakReference<CategoryActivity>(activity)

        override fun run() {
            val activity = w.get() ?: return
            val source = activity.sourceBitmap ?: return
            // Scales to the header box rather than to the cover's overflowing size, then cuts a
            // column size pixels wide from the button position down to the header bottom.
            var bitmap = Bitmap.createScaledBitmap(source, activity.maxW.toInt(), activity.maxH.toInt(), true)
            bitmap = Bitmap.createBitmap(bitmap, location[0], location[1], size, activity.maxH.toInt() - location[1])
            val blurred = ImageUtils.doBlur(bitmap, 100, true)
            synchronized(activity) {
                if (activity.handler == null) {
                    blurred?.recycle()
                } else {
                    activity.bmp = blurred
                }
            }
            // Asks the main thread to redraw the button from the new strip.
            activity.handler?.sendEmptyMessage(INIT_POINT)
        }
    }

    // Draws the round close button from the blurred strip at the current scroll offset
    private fun initPoint() {
        bmp?.let {
            // The crop starts offset/2 rows down at the strip's left edge, so the background moves
            // as the bar collapses; offset 40 starts at row 20.
            var dstBmp = Bitmap.createBitmap(it, 0, offset / 2, size, size)
            var output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            canvas.drawARGB(0, 0, 0, 0)
            // The shader fills a circle of radius size/2, leaving the square's corners
            // transparent.
            paint.shader = (BitmapShader(dstBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP))
            canvas.drawCircle((size / 2).toFloat(), (size / 2).toFloat(), (size / 2).toFloat(), paint)
            point!!.setImageBitmap(output)
        }
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both button views close the screen.
            R.id.down, R.id.space_point -> finish()
            R.id.recent_hot -> viewPager!!.setCurrentItem(1)
            R.id.recent_publish -> viewPager!!.setCurrentItem(0)
        }
    }

    override fun onPull(progress: Float) {

    }

    /**
     * A finished pull-down gesture closes the screen.
     */
    override fun onPullComplete() {
        finish()
    }

    override fun onPullCancel() {

    }

    override fun onPullStart() {

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()

    }

    /**
     * Each close path ends here, so the slide-down exit animation is applied.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_anim_not_change, R.anim.activity_anim_top_to_bottom)
    }

}
