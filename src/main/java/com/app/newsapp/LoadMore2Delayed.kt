package com.app.newsapp

/**
 * Posted by loadMore2 with its delay; the page is fetched on a worker thread.
 */
class LoadMore2Delayed(private val activity: MainActivity) : Runnable {
    override fun run() {
        Thread(LoadMore2Task(activity)).start()
    }
}
