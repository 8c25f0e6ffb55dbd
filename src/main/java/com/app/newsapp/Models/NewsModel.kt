/*
 * Holds one news item mapped from JSON by Gson; being Serializable, Java serialization can write
 * it whole.
 */
package com.app.newsapp.Models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

/**
 * Most text fields are nullable, so missing keys need handling; the Kotlin constructor defaults
 * source and sourceImage to empty and created to its build time, while date stays raw text.
 */
data class NewsModel(
        @SerializedName("Title") val title: String?,
        @SerializedName("Image") val image: String?,
        @SerializedName("ShortDes") val shortDes: String?,
        @SerializedName("Date") val date: String?,
        @SerializedName("Source") val source: String = "",
        @SerializedName("Link") val link: String?,
        @SerializedName("Is_video") val is_video: Boolean,
        @SerializedName("Is_Album") val is_Album: Boolean,
        @SerializedName("Html") val html: String?,
        @SerializedName("LinkSource") val linkSource: String?,
        @SerializedName("SubCat") val subCat: String?,
        @SerializedName("ShowMoreInfo") val showMoreInfo: Boolean,
        @SerializedName("SourceImage") val sourceImage: String = "",
        @SerializedName("Created") val created: Date = Date()
        ) : Serializable
