package com.app.newsapp.Models

/**
 * Only Is_Show can change, and it starts true, so a new category is shown until it is switched
 * off.
 */
data class CategoryModel(
        val Id: Int,
        val Code: String,
        val Name: String = "",
        var Is_Show: Boolean = true
        )
