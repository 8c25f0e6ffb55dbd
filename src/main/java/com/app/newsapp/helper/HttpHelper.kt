package com.app.newsapp.helper

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Synchronous GET. A failed fetch gives "", which callers test for and Gson reads as null.
 */
object HttpHelper {
    private val client = OkHttpClient()

    fun GetStringByUrl(url: String): String {
        val request = Request.Builder().url(url).build()
        try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return ""
                }
                return response.body?.string() ?: ""
            }
        } catch (e: IOException) {
            return ""
        }
    }
}
