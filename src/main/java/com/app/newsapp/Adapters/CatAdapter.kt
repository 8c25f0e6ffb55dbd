/*
 * Shows each CategoryModel as a row with its name and a switch. Flipping the switch updates the
 * category object, passes it to DatabaseHandler.updateCat and shows a toast.
 */
package com.app.newsapp.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.app.newsapp.Models.CategoryModel
import com.app.newsapp.R
import com.app.newsapp.helper.DatabaseHandler

import java.util.ArrayList

class CatAdapter(
    private val context: Context,
    private val dataSource: ArrayList<CategoryModel>
) :
    BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val dbHandler = DatabaseHandler(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Get view for row item
        val rowView = inflater.inflate(R.layout.cat_item_row, parent, false)
        val name = rowView.findViewById<TextView>(R.id.Name)

        val isShow = rowView.findViewById<Switch>(R.id.Is_Show)
        val category = getItem(position) as CategoryModel

        name.text = category.name
        // The checked state is set before the listener is attached, so filling in the row does not
        // trigger a database update.
        isShow.isChecked = category.is_Show
        isShow.setOnCheckedChangeListener{ _: CompoundButton , isChecked: Boolean ->
            category.is_Show = isChecked
            dbHandler.updateCat(category)
            // The toast says whether the category is now shown or hidden and asks the user to quit
            // and reopen the app to apply the setting.
            val out = " ${if(isChecked) "Hiện: " else "Ẩn: "}: ${ category.name} " +
                    "\n Vui lòng thoát ứng dụng và mở lại để áp dụng cài đặt này."
            Toast.makeText(context,out, Toast.LENGTH_SHORT).show()
            
        }

        return rowView
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
