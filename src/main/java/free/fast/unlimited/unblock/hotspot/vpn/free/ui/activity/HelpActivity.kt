/*
 * Shows a help list of eight question-and-answer pairs, read from string resources, in a vertical
 * RecyclerView. The screen uses the activity_about layout, which holds recycle_help. HelpAdapter
 * keeps the list it is given and binds each position's pair into an item_help row through
 * HelpViewHolder. The screen also supplies its ad placement and the AdMob interstitial id taken
 * from IDProvider.
 */
package free.fast.unlimited.unblock.hotspot.vpn.free.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import free.fast.unlimited.unblock.hotspot.vpn.free.R
import free.fast.unlimited.unblock.hotspot.vpn.free.ad.loader.AdLocation
import free.fast.unlimited.unblock.hotspot.vpn.free.model.HelpQuestion
import free.fast.unlimited.unblock.hotspot.vpn.free.util.IDProvider
import free.fast.unlimited.unblock.hotspot.vpn.free.util.inflate
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.item_help.*

class HelpActivity : BaseActivity() {

    override fun getAdPlacement() = AdLocation.PAGE_HELP

    override fun getGoogleInterstitialId(): String {
        return IDProvider.adMobInterstitialHelp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // The order of this list is the display order. The strings are resolved once here, so the
        // text follows the device language at the moment of creation.
        val questions = listOf(
            HelpQuestion(getString(R.string.question1), getString(R.string.answer1)),
            HelpQuestion(getString(R.string.question2), getString(R.string.answer2)),
            HelpQuestion(getString(R.string.question3), getString(R.string.answer3)),
            HelpQuestion(getString(R.string.question4), getString(R.string.answer4)),
            HelpQuestion(getString(R.string.question5), getString(R.string.answer5)),
            HelpQuestion(getString(R.string.question6), getString(R.string.answer6)),
            HelpQuestion(getString(R.string.question7), getString(R.string.answer7)),
            HelpQuestion(getString(R.string.question8), getString(R.string.answer8)))
        recycle_help.layoutManager = LinearLayoutManager(this)
        recycle_help.adapter = HelpAdapter(questions)
    }

    // The item count and binding both read the same list, so replacing or changing it needs the
    // matching adapter notification.
    class HelpAdapter(private val questions: List<HelpQuestion>) : RecyclerView.Adapter<HelpAdapter.HelpViewHolder>() {
        override fun getItemCount() = questions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HelpViewHolder(parent.inflate(R.layout.item_help))

        override fun onBindViewHolder(holder: HelpViewHolder, position: Int) {
            holder.bind(questions[position])
        }

        /**
         * Implementing LayoutContainer makes the synthetic tv_question and tv_answer look up views
         * inside containerView, the inflated item_help row, instead of inside the activity.
         */
        class HelpViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
            fun bind(item: HelpQuestion) {
                tv_question.text = item.question
                tv_answer.text = item.answer
            }
        }
    }
}
