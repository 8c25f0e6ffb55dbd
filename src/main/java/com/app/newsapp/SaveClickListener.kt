/*
 * Sets the activity's category to "SAVE" and starts SaveTask on a new thread.
 */
package com.app.newsapp

import android.view.View

class SaveClickListener(val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.cat = "SAVE"
        Thread(SaveTask(this)).start()
    }
}
