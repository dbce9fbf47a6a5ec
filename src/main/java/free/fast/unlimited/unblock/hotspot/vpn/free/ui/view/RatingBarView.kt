/*
 * Draws five star images that all start lit; clicking star i lights stars 1 to i, dims the rest
 * and reports i to the listener if one is set.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A row of five stars; touching a star sets the rating to its position and tells the listener.
 */
class RatingBarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnRatingListener {
        fun onRatingChanged(view: Any?, ratingValue: Int)
    }

    private var listener: OnRatingListener? = null

    init {
        // Each star keeps its own 1-based number i, so its click handler needs no index lookup.
        for (i in 1..5) addView(ImageView(context).apply {
            setImageResource(android.R.drawable.btn_star_big_on)
            contentDescription = "$i"
            setOnClickListener { setRating(i) }
        })
    }

    fun setOnRatingListener(listener: OnRatingListener) {
        this.listener = listener
    }

    private fun setRating(rating: Int) {
        // Children are 0-based but ratings 1-based: a rating of 3 lights children 0, 1 and 2 and
        // dims 3 and 4.
        for (i in 0 until childCount) (getChildAt(i) as ImageView)
                .setImageResource(if (i < rating) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
        listener?.onRatingChanged(this, rating)
    }
}
