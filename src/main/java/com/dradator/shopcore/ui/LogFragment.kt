/*
 * Lists console messages from the shared ConsoleLogStore in a RecyclerView, with a tab row that
 * sets the adapter's filter. onViewCreated builds the tabs and creates the adapter. It loads the
 * store's current messages and scrolls to the newest one. After that, message events with code 7
 * or 8 reload the whole list from the store. logAdapter is assigned only in onViewCreated, so
 * events that arrive before then would reach an unset field.
 */
package com.dradator.shopcore.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenratia.cdfbeauty.R
import com.google.android.material.tabs.TabLayout
import com.dradator.shopcore.manager.ConsoleLogStore
import com.dradator.shopcore.model.MessageEvent
import console.ConsoleLogAdapter

class LogFragment: BaseFragment() {
    lateinit var recyclerView: RecyclerView
    internal lateinit var logAdapter: ConsoleLogAdapter
    lateinit var tabLayout: TabLayout
    /**
     * The order of the titles matters, because a selected tab's position is passed straight to the
     * adapter as its filter: 0 for "All" through 4 for "Error".
     */
    var tabTitles = arrayOf<String>("All", "Log", "Info", "Warn", "Error")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.shop_core_fragment_log, container, false)
        recyclerView = v.findViewById(R.id.fl_recycler)
        tabLayout = v.findViewById(R.id.fl_tl)
        return v
    }

    /**
     * Codes 7 and 8 both trigger the same full reload from the store. A null event or any other
     * code reaches only the base handler.
     */
    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        if (event?.code == 7) {
            logAdapter.setMessages(ConsoleLogStore.getInstance().messages)
        } else if (event?.code == 8) {
            logAdapter.setMessages(ConsoleLogStore.getInstance().messages)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.setTabTextColors(
            ContextCompat.getColor(requireContext(), R.color.shop_core_text_color_title),
            ContextCompat.getColor(requireContext(), R.color.shop_core_main_color)
        )

        for (title in tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title))
        }

        // The listener reads logAdapter only when a tab is tapped, so assigning the adapter a few
        // lines later works. Reselecting the current tab leaves the filter as it is.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    val category = it.position
                    logAdapter.filter = category
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        logAdapter = ConsoleLogAdapter(requireContext())
        recyclerView.adapter = logAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        logAdapter.setMessages(ConsoleLogStore.getInstance().messages)

        // The scroll target is the last index: with 10 stored messages it scrolls to position 9.
        // An empty store skips the scroll.
        if (ConsoleLogStore.getInstance().messages.size > 0) {
            recyclerView.scrollToPosition(ConsoleLogStore.getInstance().messages.size - 1)
        }
    }
}
