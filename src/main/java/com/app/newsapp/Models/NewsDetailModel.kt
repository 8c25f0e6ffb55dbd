/*
 * Holds a detail reply's Html and source link, keyed for Gson.
 */
package com.app.newsapp.Models

import com.google.gson.annotations.SerializedName

data class NewsDetailModel(@SerializedName("Html") val html: String, @SerializedName("Link_Source") val link_Source:String = "")
