package com.app.newsapp.Models

/**
 * Only Id can be reassigned after construction. Key, Name and Icon stay fixed.
 */
data class MenuModel(
        var Id: Int,
        val Key: String,
        val Name: String,
        val Icon: String
        )
