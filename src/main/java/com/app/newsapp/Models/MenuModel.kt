/*
 * Maps a menu entry's Id, Key, Name and Icon from JSON via Gson.
 */
package com.app.newsapp.Models

import com.google.gson.annotations.SerializedName

/**
 * id is var; the other fields are fixed once built.
 */
data class MenuModel(
        @SerializedName("Id") var id: Int,
        @SerializedName("Key") val key: String,
        @SerializedName("Name") val name: String,
        @SerializedName("Icon") val icon: String
        )
