package com.app.newsapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.newsapp.Adapters.MenuAdapter
import com.app.newsapp.Adapters.MyHeaderItemHolder
import com.app.newsapp.Adapters.MyViewHolder
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import newsbackend.NewsBackend
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part: the back end stand-in, and the content provider that Android would create from
 * the manifest (Robolectric creates none).
 */
fun startHost() {
    NewsBackend.start()
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.app.newsapp.com.squareup.picasso")
}

/**
 * Lets the main looper's clock run with the wall clock until the condition holds: the app also
 * works on threads of its own.
 */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** MainActivity, started with the given intent, once its first list has been filled. */
fun startMain(intent: Intent? = null): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    waitUntil { activity.findViewById<View>(R.id.llProgressBar).visibility == View.GONE }
    return activity
}

/** The shown view whose text is the given one, or null. */
fun Activity.shownText(text: String): TextView? {
    fun find(view: View): TextView? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    return find(window.decorView)
}

/** The row at the position, scrolled into view and laid out. */
fun RecyclerView.holderAt(position: Int): RecyclerView.ViewHolder {
    scrollToPosition(position)
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!
}

/** The news list's rows as they show, one line each: the header, the rows, the footer. */
fun MainActivity.shownRows(): List<String> {
    val list = recyclerViewNews!!
    return (0 until list.adapter!!.itemCount).map { position ->
        when (val holder = list.holderAt(position)) {
            is MyHeaderItemHolder -> "header " + holder.txtTile.text
            is MyViewHolder -> holder.txtTile.text.toString()
            else -> "footer"
        }
    }
}

/** The drawer's entries, once the menu has come. */
fun MainActivity.drawerNames(): List<String> {
    val drawer = findViewById<RecyclerView>(R.id.list_view_inside_nav)
    waitUntil { drawer.adapter != null }
    return (drawer.adapter as MenuAdapter).dataSource.map { it.name }
}

/** Runs the block while the back end's article with the link carries the property. */
fun withArticle(link: String, key: String, value: String, block: () -> Unit) {
    val article = NewsBackend.data.getAsJsonArray("news").map { it.asJsonObject }.first { it.get("Link").asString == link }
    article.addProperty(key, value)
    try {
        block()
    } finally {
        article.remove(key)
    }
}
