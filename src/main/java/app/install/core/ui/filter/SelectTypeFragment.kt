package app.install.core.ui.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.api.HomeGameListFragment
import com.jaldevex.install.widget.LineWrapRadioGroup
import com.suixininstall.tool.R
import unnamed.FilterClickListener

/**
 * The app tab: a type selector (推荐/最新/最热) over the paged game list of that type. The header
 * opens and closes the selector; picking a type closes it and loads that list.
 */
class SelectTypeFragment : Fragment() {
    @JvmField
    var expanded = false
    private var type = 0

    fun isTypeListShown() = expanded

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ll_select_type).setOnClickListener(FilterClickListener(3, this))
        val group = view.findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
        for (i in TYPES.indices) {
            group.getChildAt(i).setOnClickListener(FilterClickListener(i, this))
        }
        // The buttons only take taps while the selector is open.
        group.setChildClickable(false)
        showList()
    }

    private fun showList() {
        val list = HomeGameListFragment().apply {
            arguments = Bundle().apply {
                putString("group", "game")
                putString("type", TYPES[type])
            }
        }
        childFragmentManager.beginTransaction().replace(R.id.fl_select_list, list).commitNow()
        // Posted, as the home lists do, so the list starts once its view exists.
        requireView().post { list.startInitialize() }
    }

    companion object {
        private val TYPES = arrayOf("pro", "new", "hot")

        @JvmStatic
        fun selectType(fragment: SelectTypeFragment, type: Int) {
            val view = fragment.requireView()
            val button = view.findViewById<LineWrapRadioGroup>(R.id.rg_select_type).getChildAt(type) as RadioButton
            button.isChecked = true
            view.findViewById<TextView>(R.id.tv_select_type).text = button.text
            if (fragment.expanded) {
                view.findViewById<View>(R.id.ll_select_type).callOnClick()
            }
            if (type != fragment.type) {
                fragment.type = type
                fragment.showList()
            }
        }
    }
}
