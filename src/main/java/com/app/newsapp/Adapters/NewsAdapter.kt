/*
 * Feeds a RecyclerView with news rows and loading rows from one list, where a null entry marks a
 * loading row. getItemViewType picks the type for each position, and onCreateViewHolder inflates
 * the matching layout and holder. onBindViewHolder then sends item holders to populateItemRows,
 * which fills in the text, date, video badge and image and copies the article's links into the
 * holder.
 */
package com.app.newsapp.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.newsapp.Models.NewsModel
import com.app.newsapp.R
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.ArrayList

open class NewsAdapter(val dataSource: ArrayList<NewsModel?>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These type codes are compared with the result of getItemViewType. Any code other than
     * VIEW_TYPE_ITEM gets the loading layout.
     */
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_ITEM) {
            val itemView = inflater
                .inflate(R.layout.news_item_row_small, parent, false)
            MyViewHolder(itemView)
        } else {
            val itemView = inflater
                .inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch is by holder class, which matches the view type chosen in onCreateViewHolder.
        if (viewHolder is MyViewHolder) {
            populateItemRows(viewHolder, position)
        } else if (viewHolder is LoadingViewHolder) {
            showLoadingView(viewHolder, position)
        }
    }

    // A null entry stands for the loading row
    override fun getItemViewType(position: Int): Int {
        return if (dataSource[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM


    }

    private fun populateItemRows(holder: MyViewHolder, position: Int) {

        // The entry must be non-null here. Only item-type positions reach this method, because
        // null positions become loading rows.
        val news = dataSource[position]!!

        holder.txtTile.text = news.title
        holder.txtDes.text = news.shortDes
        holder.txtSubCat.text = news.subCat
        // The pattern gives a two-digit day, month and year, then 24-hour time; a 9:05 pm time
        // shows as 21:05.
        val dateFormat = SimpleDateFormat("dd/MM/yy HH:mm")
        holder.txtDate.text = dateFormat.format(news.created)

        // GONE rather than INVISIBLE means the badge takes no space on non-video rows. Both
        // branches set the visibility because holders are reused.
        if (news.is_video) {
            holder.txtIsVideo.visibility = View.VISIBLE
        } else {
            holder.txtIsVideo.visibility = View.GONE
        }
        // Picasso loads the image off the main thread and puts it into the ImageView once it
        // arrives.
        Picasso.get().load(news.image).into(holder.image)

        // link, image, sourceImage, linkSource and source must be non-null, or the !! throws. Only
        // html may stay null.
        holder.link = news.link!!
        holder.linkImage = news.image!!
        holder.html = news.html
        holder.sourceImage = news.sourceImage!!
        holder.linkSource = news.linkSource!!
        holder.source = news.source!!
    }

    private fun showLoadingView(viewHolder: LoadingViewHolder, position: Int) {
    }


    open class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var image: ImageView = view.findViewById(R.id.imageView3)
        var txtTile: TextView = view.findViewById(R.id.txtTitle)
        var txtDes: TextView = view.findViewById(R.id.txtDes)
        var txtSubCat: TextView = view.findViewById(R.id.txtCat)
        var txtDate: TextView = view.findViewById(R.id.txtDate)
        var txtIsVideo: TextView = view.findViewById(R.id.txtIsVideo)

        var link: String = ""
        var html: String? = ""
        var linkSource: String = ""
        var source: String = ""
        var linkImage: String = ""

        var sourceImage: String = ""

        companion object {
            val SubCat = "SUB_CAT"
        }

        init {
            view.setOnClickListener {

            }
        }


    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }


}
