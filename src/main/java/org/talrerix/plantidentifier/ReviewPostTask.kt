/*
 * Runs one blocking OkHttp call for the given request and closes the response unread; an
 * IOException is swallowed, so failures stay silent.
 */
package org.talrerix.plantidentifier

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

internal class ReviewPostTask(val request: Request) : Runnable {
    override fun run() {
        try {
            val client = OkHttpClient()
            client.newCall(request).execute().close()
            return
        }
        catch(e: IOException) {
            return
        }
    }
}
