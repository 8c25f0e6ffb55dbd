/*
 * Maps one category from JSON onto Kotlin fields through Gson's SerializedName keys.
 */
package com.app.newsapp.Models

import com.google.gson.annotations.SerializedName

/**
 * Only is_Show is var, so it can change after parsing.
 */
data class CategoryModel(
        @SerializedName("Id") val id: Int,
        @SerializedName("Code") val code: String,
        @SerializedName("Name") val name: String = "",
        @SerializedName("Is_Show") var is_Show: Boolean = true
        )
