package com.app.newsapp.Contants

import java.net.URLEncoder

class Contant {
    companion object {
        const val SERVERLISTCATURL = "http://api.newsapp.example/baomoimanager/getcat?app_id=YOUR_APP_ID"
        const val SERVERCATURL = "http://api.newsapp.example/manager/getcat?app_id=YOUR_APP_ID"
        /**
         * The placeholders {0}, {1} and {2} are positional and take the link, the size and the
         * video flag, in that order.
         */
        const val SERVERDETAILURL = "http://api.newsapp.example/baomoi/getdetail2?link={0}&Ssize={1}&isVideo={2}&app_id=YOUR_APP_ID"
        const val UrlGetMaster = "http://api.newsapp.example/baomoi/getmaster2?cat={0}&page={1}&app_id=YOUR_APP_ID"
        /**
         * Builds the same query as SERVERDETAILURL, with the link URL-encoded so that its own query
         * stays in it. A Boolean is written as text, so size 2 with isVideo false gives
         * "&Ssize=2&isVideo=false".
         */
        fun getUrlDetail(Link:String,Cat:String,size:Int,isVideo:Boolean):String{
           return "http://api.newsapp.example/baomoi/getdetail2?link="+URLEncoder.encode(Link, "UTF-8")+"&Ssize="+size+"&isVideo="+isVideo+"&app_id=YOUR_APP_ID"
        }
        /**
         * Both values go into the query as given, so Cat "abc" and Page "2" give "cat=abc&page=2".
         */
        fun getUrlMaster(Cat:String,Page:String):String{
            return "http://api.newsapp.example/baomoi/getmaster2?cat="+Cat+"&page="+Page+"&app_id=YOUR_APP_ID"
        }
    }


}
