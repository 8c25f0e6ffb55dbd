package com.app.newsapp.Models

import java.io.Serializable
import java.util.Date

/**
 * Every field is a String, Boolean or java.util.Date, so the whole object serializes. Created
 * defaults to the construction time, separate from the Date text.
 */
data class NewsModel(
        val Title: String?,
        val Image: String?,
        val ShortDes: String?,
        val Date: String?,
        val Source: String = "",
        val Link: String?,
        val Is_video: Boolean,
        val Is_Album: Boolean,
        val Html: String?,
        val LinkSource: String?,
        val SubCat: String?,
        val ShowMoreInfo: Boolean,
        val SourceImage : String = "",
        val Created : Date = Date()
        ) : Serializable
