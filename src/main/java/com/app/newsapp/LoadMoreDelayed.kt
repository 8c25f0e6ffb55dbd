package com.app.newsapp

/**
 * Posted by loadMore with its delay; the page is fetched on a worker thread.
 */
class LoadMoreDelayed(private val activity: MainActivity) : Runnable {
    override fun run() {
        Thread(LoadMoreTask(activity)).start()
    }
}
