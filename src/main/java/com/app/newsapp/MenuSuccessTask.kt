package com.app.newsapp

import com.app.newsapp.Adapters.MenuAdapter
import com.app.newsapp.Models.MenuModel

/**
 * Runs on the main thread: the drawer list shows the given menus.
 */
class MenuSuccessTask(private val activity: MainActivity, private val menus: ArrayList<MenuModel>) : Runnable {
    override fun run() {
        activity.recyclerView!!.adapter = MenuAdapter(menus)
    }
}

/**
 * The fallback menu (saved news alone) fills the drawer the same way.
 */
typealias MenuFallbackTask = MenuSuccessTask
