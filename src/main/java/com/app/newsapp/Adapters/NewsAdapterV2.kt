package com.app.newsapp.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.newsapp.Models.NewsModel
import com.app.newsapp.R

/**
 * Marks the loading row at the end of the list.
 */
class NewsFooter

class MyViewHolder(view: View) : NewsAdapter.MyViewHolder(view)

class MyHeaderItemHolder(view: View) : NewsAdapter.MyViewHolder(view)

/**
 * The network list: the header, the rows, then the footer, which NewsAdapter shows as its loading
 * row (a null entry). Only what is set is counted, so a new adapter is empty. Rows bind as
 * NewsAdapter binds them.
 */
class NewsAdapterV2(private val rows: ArrayList<NewsModel?> = ArrayList()) : NewsAdapter(rows) {
    private val VIEW_TYPE_HEADER = 2
    private val VIEW_TYPE_ROW = 3
    private var items: List<NewsModel?> = ArrayList()

    var header: NewsModel? = null
        set(value) {
            field = value
            update()
        }

    var footer: NewsFooter? = null
        set(value) {
            field = value
            update()
        }

    fun setItems(list: ArrayList<NewsModel?>?) {
        items = ArrayList(list ?: ArrayList())
        update()
    }

    private fun update() {
        rows.clear()
        header?.let { rows.add(it) }
        rows.addAll(items)
        footer?.let { rows.add(null) }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 && header != null -> VIEW_TYPE_HEADER
            rows[position] == null -> super.getItemViewType(position)
            else -> VIEW_TYPE_ROW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_HEADER -> MyHeaderItemHolder(inflater.inflate(R.layout.news_item_row_header, parent, false))
            // qualified: inside this subclass the bare name is NewsAdapter's nested MyViewHolder
            VIEW_TYPE_ROW -> com.app.newsapp.Adapters.MyViewHolder(inflater.inflate(R.layout.news_item_row_small, parent, false))
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
