/*
 * Shows the logo for one second, then forwards the same article extras that the notification uses
 * to MainActivity and closes itself.
 */
package com.app.newsapp

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class SplashScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)

        val dataCategory = intent.getStringExtra("app_category")
        val dataCategoryName = intent.getStringExtra("app_category_name")
        val dataTitle = intent.getStringExtra("app_title")
        val dataLink = intent.getStringExtra("app_link")
        // Read as a string and forwarded as a Boolean, the type MainActivity receives from
        // notifications. A missing extra or any string other than "true" gives false.
        val dataIsVideo = intent.getStringExtra("app_isvideo") == "true"
        val dataImage = intent.getStringExtra("app_link_image")
        val dataSubcat = intent.getStringExtra("app_subcat")
        val dataDate = intent.getStringExtra("app_date")
        val dataDes = intent.getStringExtra("app_shortdes")

        val logoImageView = findViewById<ImageView>(R.id.splash_logo)
        logoImageView.setImageResource(R.drawable.icon_notify)

        val data = Intent(this, MainActivity::class.java)
        data.putExtra("app_category", dataCategory)
        data.putExtra("app_category_name", dataCategoryName)
        data.putExtra("app_title", dataTitle)
        data.putExtra("app_link", dataLink)
        data.putExtra("app_isvideo", dataIsVideo)
        data.putExtra("app_link_image", dataImage)
        data.putExtra("app_subcat", dataSubcat)
        data.putExtra("app_date", dataDate)
        data.putExtra("app_shortdes", dataDes)
        // Created on the main thread, so the callback runs there. Calling finish() after
        // startActivity removes the splash from the back stack, so Back does not return to it.
        Handler().postDelayed({
            startActivity(data)
            finish()
        }, 1000)
    }

}
