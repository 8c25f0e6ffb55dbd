package com.app.newsapp

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

/**
 * The back snackbar's "Thoát" action: finishes every activity of the app's task.
 */
class ExitClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        var context = v.context
        while (context !is Activity) {
            context = (context as ContextWrapper).baseContext
        }
        context.finishAffinity()
    }
}
