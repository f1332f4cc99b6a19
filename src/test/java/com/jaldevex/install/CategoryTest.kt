/*
 * Exercises the type selector on the app tab of the main screen in Robolectric. Each test launches
 * the app fresh and waits for the tab's list fragment to show rows. Opening the selector makes the
 * type buttons clickable. Picking a type closes the selector and sets the header text, and a
 * different type swaps in a new list fragment whose rows load in the background. The list is
 * therefore looked up again after every step rather than kept.
 */
package com.jaldevex.install

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import app.api.HomeGameListFragment
import app.install.core.ui.filter.SelectTypeFragment
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.widget.LineWrapRadioGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    /**
     * Every test starts here. It launches the app, switches to the app tab and waits until the
     * tab's list fragment has rows.
     */
    private fun openTab(): Pair<MainActivity, SelectTypeFragment> {
        val main = AppDriver.launch()
        main.findViewById<TextView>(R.id.tv_tab_app).performClick()
        val tab = main.gameListFragment!!
        assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(Screen.list(list(tab))).isNotEmpty() })
        return main to tab
    }

    /**
     * The list is a child fragment in fl_select_list. It is nullable and re-fetched each call,
     * because picking a different type replaces the fragment.
     */
    private fun list(tab: SelectTypeFragment) =
        tab.childFragmentManager.findFragmentById(R.id.fl_select_list) as HomeGameListFragment?

    private fun names(tab: SelectTypeFragment) = Screen.rows<GameItemData>(Screen.list(list(tab))).map { it.name }

    /**
     * Only an ACTION_DOWN is sent through the activity at x = 10, with no matching up event. The
     * test relies on the down alone closing the selector.
     */
    private fun touchDown(main: MainActivity, y: Float) {
        val now = SystemClock.uptimeMillis()
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, y, 0))
    }

    @Test
    fun typeSelectorPicksTheListTypeAndATapBelowClosesIt() {
        val (main, tab) = openTab()
        val view = tab.requireView()
        // The list shows without a retry prompt over it.
        assertTrue(Screen.ready(list(tab)!!))
        assertEquals(null, Screen.text(view, "加载失败，点击重试"))
        assertEquals("星海远征", names(tab)[0])
        // The default type's first page holds 10 rows. After a scroll to the end the picked type
        // holds 20, so each further page adds 10.
        assertEquals(10, names(tab).size)

        view.findViewById<View>(R.id.ll_select_type).performClick()
        assertTrue(tab.isTypeListShown())
        // Gives the open selector half a second of main-looper time before a type button is
        // clicked.
        AppDriver.settle(500)
        view.findViewById<RadioButton>(R.id.rb_type_2).performClick()
        assertFalse(tab.isTypeListShown())
        assertEquals("最热", view.findViewById<TextView>(R.id.tv_select_type).text.toString())
        // The picked type's rows arrive in the background, so the test waits for the new first row
        // instead of asserting at once.
        assertTrue(AppDriver.waitFor { names(tab).firstOrNull() == "消消乐园" })
        assertTrue(Screen.ready(list(tab)!!))

        // The list of the picked type pages on.
        Screen.scrollToEnd(Screen.list(list(tab))!!)
        assertTrue(AppDriver.waitFor { names(tab).size == 20 })

        view.findViewById<View>(R.id.ll_select_type).performClick()
        AppDriver.settle(500)
        assertTrue(tab.isTypeListShown())
        // A touch on the list below the open selector closes it.
        touchDown(main, main.window.decorView.height - 10f)
        assertFalse(tab.isTypeListShown())
    }

    @Test
    fun typeSelectorStateLocksButtonsWhileClosedAndKeepsTheListForTheSameType() {
        val (_, tab) = openTab()
        val view = tab.requireView()
        val buttons = view.findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
        val header = view.findViewById<TextView>(R.id.tv_select_type)
        // These are the clickable flags of the first three type buttons. They accept clicks only
        // while the selector is open.
        fun clickable() = (0 until 3).map { buttons.getChildAt(it).isClickable }
        assertFalse(tab.isTypeListShown())
        assertEquals(listOf(false, false, false), clickable())
        // compoundDrawables[2] is the header's right-hand icon. Opening swaps it for a different
        // drawable with the same bounds, so the header's layout does not shift.
        val closedIcon = header.compoundDrawables[2]

        view.findViewById<View>(R.id.ll_select_type).performClick()
        assertEquals(listOf(true, true, true), clickable())
        assertNotSame(closedIcon, header.compoundDrawables[2])
        assertEquals(closedIcon.bounds, header.compoundDrawables[2].bounds)

        // Picking the type already shown only closes the selector.
        val shownList = list(tab)
        // rb_type_0 is the type already shown. The click only closes the selector and keeps the
        // same list fragment and header text.
        view.findViewById<RadioButton>(R.id.rb_type_0).performClick()
        assertFalse(tab.isTypeListShown())
        assertEquals(listOf(false, false, false), clickable())
        assertSame(shownList, list(tab))
        assertEquals("推荐", header.text.toString())

        view.findViewById<View>(R.id.ll_select_type).performClick()
        view.findViewById<RadioButton>(R.id.rb_type_1).performClick()
        assertTrue(view.findViewById<RadioButton>(R.id.rb_type_1).isChecked)
        assertFalse(view.findViewById<RadioButton>(R.id.rb_type_0).isChecked)
        // A different type replaces the list fragment right away, while its first row is only
        // awaited below.
        assertNotSame(shownList, list(tab))
        assertTrue(AppDriver.waitFor { names(tab).firstOrNull() == "龙之谷新世界" })
    }
}
