package com.app.newsapp.Models

/**
 * Link_Source defaults to an empty string, so an instance can be built from Html alone.
 */
data class NewsDetailModel(val Html: String, val Link_Source:String = "")
