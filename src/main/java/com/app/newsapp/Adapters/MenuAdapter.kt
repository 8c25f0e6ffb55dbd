/*
 * Binds each MenuModel to a menu_item_row view in a RecyclerView. It also copies the model's id,
 * key and name into the view holder next to its title text.
 */
package com.app.newsapp.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.newsapp.Models.MenuModel
import com.app.newsapp.R

import java.util.ArrayList

class MenuAdapter(val dataSource: ArrayList<MenuModel>) :
    RecyclerView.Adapter<MenuAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.menu_item_row, parent, false)

        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.txtTitle.text = dataSource[position].name
        // The second line is always set to a single space, which overwrites anything a recycled
        // holder showed.
        holder.txtText2.text = " "
        // The holder keeps the bound item's id, key and name so that code holding only the holder
        // can read them.
        holder.id = dataSource[position].id
        holder.key = dataSource[position].key
        holder.title = dataSource[position].name
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These stay 0 and empty strings until onBindViewHolder fills them from the bound item.
         */
        var id: Int = 0
        var txtTitle: TextView = view.findViewById(R.id.txtTitle)
        var txtText2: TextView = view.findViewById(R.id.txtText2)
        var key: String = ""
        var title: String = ""
    }
}
