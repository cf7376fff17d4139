/*
 * Uploads the bitmap held in the companion object to the configured API as a JPEG multipart form,
 * then requests a score for the returned uuid and opens ResultActivity with the first result whose
 * top ancestor is named "Plantae". onCreate starts the upload on a worker thread with a progress
 * listener attached, the worker calls requestScore, and requestScore posts its view work back with
 * runOnUiThread. IO or JSON failures on either worker lead to showNetworkError, whose button
 * restarts MainActivity. Back presses are ignored until exitAllowed is set, and two repeating
 * animators run until onDestroy cancels them.
 */
package org.talrerix.plantidentifier

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

import progress.upload.request.body.ProgressRequestBodies

class AnalyzeActivity : AppCompatActivity() {

    private var analyzeController: AnalyzeProgressListener? = null
    /**
     * Gate for onBackPressed: back presses do nothing until this is true, and it resets after one
     * press goes through.
     */
    private var exitAllowed = false
    /**
     * Kept so onDestroy can cancel both animators, which repeat Int.MAX_VALUE times.
     */
    private var pulseAnimators = arrayOf<ValueAnimator>()
    private val httpClient = OkHttpClient()

    fun getHttpClient() = httpClient

    /**
     * Reads "api url" from the private "main" preferences and uses the built-in fallback when that
     * key is unset.
     */
    fun getApiUrl() = getSharedPreferences("main", Context.MODE_PRIVATE).getString("api url", "https://api.example/plantidapifallback")

    /**
     * Sends GET {apiUrl}/{uuid}/score on a new thread and expects a JSON object that holds a
     * "results" array.
     */
    fun requestScore(uuid: String) {

        val request = Request.Builder().url("${getApiUrl()}/$uuid/score").build()
        Thread(Runnable {
            try {
                // execute() blocks until the response arrives, which is why this runs on its own
                // thread.
                val response = getHttpClient().newCall(request).execute()
                val responseBody = response.body()
                if (responseBody != null) {
                    val scoreInfo = responseBody.string()
                    Log.i("xxxxxx get info", scoreInfo)
                    val results = JSONObject(scoreInfo).getJSONArray("results")
                    // View updates, the dialog and the delayed start must happen on the UI thread.
                    runOnUiThread {
                        val analyzeView = findViewById<AnalyzeView>(R.id.analyzeView)
                        // Fills the progress view to 1 once the score has arrived.
                        analyzeView.animateProgress(1f)

                        // The first result whose top ancestor is the plant kingdom is shown
                        var found = false
                        for (i in 0..results.length() - 1) {
                            val element = results.getJSONObject(i)
                            val taxon = element.getJSONObject("taxon")
                            // Entry 0 of "ancestors" is taken as the top ancestor of the taxon.
                            val name = taxon.getJSONArray("ancestors").getJSONObject(0).getString("name")
                            if (name == "Plantae") {
                                found = true
                                // Gives the chosen element to ResultActivity before that activity
                                // is started.
                                ResultActivity.setResultJson(element)
                                break
                            }
                        }

                        if (found) {
                            val goToResultActivity = Intent(this@AnalyzeActivity, ResultActivity::class.java)
                            // Waits 1000 ms, then starts ResultActivity and finishes this activity
                            // so it leaves the back stack.
                            Handler().postDelayed({
                                startActivity(goToResultActivity)
                                finish()
                            }, 1000)
                        }
                        else {
                            // The dialog can't be cancelled, so the button is the only way out: it
                            // sets exitAllowed first, so the guarded onBackPressed actually
                            // leaves.
                            AlertDialog.Builder(this@AnalyzeActivity)
                                .setCancelable(false)
                                .setTitle("This might not be a plant...")
                                .setMessage("We will try to do it better next time.")
                                .setPositiveButton("Try again", DialogInterface.OnClickListener { dialogInterface, i ->
                                    setExitAllowed(true)
                                    onBackPressed()
                                })
                                .show()
                        }
                    }
                }
            } catch (e: IOException) {
                // Still on the worker thread; showNetworkError moves to the UI thread itself.
                Log.e("xxxxxx get result", e.message)
                showNetworkError()
            } catch (e: JSONException) {
                Log.e("xxxxxx get result", e.toString())
                showNetworkError()
            }
        }).start()
    }

    fun setExitAllowed(value: Boolean) {
        exitAllowed = value
    }

    /**
     * Called from worker threads, because isNetworkAvailable does a blocking lookup before the
     * dialog is posted to the UI thread.
     */
    fun showNetworkError() {
        var message = "No internet connection. Please try again later."
        val details = "This image will be saved and you can try to identify later."
        if (isNetworkAvailable()) {
            // A host that resolves means the device is online, so the failure is reported as the
            // server's side.
            message = "Server maintenance. Please try again later."
        }
        runOnUiThread {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(message)
                .setMessage(details)
                .setPositiveButton("Got it", DialogInterface.OnClickListener {
                        dialogInterface, i ->
                    val intent = Intent(this@AnalyzeActivity, MainActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK clears the current task, so MainActivity
                    // becomes its root and back can't return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                })
                .show()
        }
    }

    // A host that resolves counts as a working internet connection
    fun isNetworkAvailable(): Boolean {
        try {
            val ipAddr = InetAddress.getByName("google.com")
            if (ipAddr.equals("") == true) {
                return false
            }
            else {
                return true
            }
        } catch (e: Exception) {
            // Any lookup failure, such as an unknown host, counts as offline.
            return false
        }
    }

    /**
     * Each allowed back press uses up the permission, so the next one is ignored again.
     */
    override fun onBackPressed() {
        if (exitAllowed) {
            exitAllowed = false
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analyze)

        val analyzeView = findViewById<AnalyzeView>(R.id.analyzeView)
        // The listener wraps the view, and once it is attached to the request body, upload
        // progress moves the view.
        analyzeController = AnalyzeProgressListener(analyzeView)
        // Resets the progress view to 0 before the upload starts.
        findViewById<AnalyzeView>(R.id.analyzeView).progress = 0f
        findViewById<AnalyzeView>(R.id.analyzeView).invalidate()

        // Callers set this with setSharedBitmap before launching. When it is null, nothing is
        // uploaded and only the animations run.
        val bitmap = pendingBitmap

        if (bitmap != null) {
            findViewById<ImageView>(R.id.imageView).setImageBitmap(bitmap)

            val baos = ByteArrayOutputStream()
            // Encodes the image as JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)

            val imageBytes = baos.toByteArray()

            // Wraps the JPEG body so the listener gets progress while the bytes are written.
            val fileBody = ProgressRequestBodies.withListener(RequestBody.create(MediaType.parse("image/jpeg"), imageBytes), analyzeController)
            // Builds a multipart form with a single part, field "file", with the file name
            // "file.jpeg".
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "file.jpeg", fileBody)
                .build()

            val request = Request.Builder().url(getApiUrl()).post(requestBody).build()
            Thread(Runnable {
                try {
                    val response = getHttpClient().newCall(request).execute()
                    val dataResponse = response.body()
                    if (dataResponse != null) {
                        val json = dataResponse.string()
                        Log.i("xxxxxx upload complete", json)
                        // The upload reply must contain "uuid". If it is missing, a JSONException
                        // is thrown and the network error dialog is shown.
                        val uuid = JSONObject(json).getString("uuid")
                        requestScore(uuid)
                    }
                } catch (e: IOException) {
                    Log.e("xxxxxx upload error", e.message)
                    showNetworkError()
                } catch (e: JSONException) {
                    Log.e("xxxxxx upload error", e.toString())
                    showNetworkError()
                }

            }).start()
        }

        // Scales the image from 1 to 1.5 and back, 7000 ms each way, because of REVERSE mode.
        val valueAnimator = ValueAnimator.ofFloat(1f, 1.5f)
        valueAnimator.interpolator = AccelerateDecelerateInterpolator()
        valueAnimator.repeatCount = Int.MAX_VALUE
        valueAnimator.duration = 7000
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        valueAnimator.addUpdateListener { animation ->
            runOnUiThread {
                findViewById<ImageView>(R.id.imageView).setScaleX(animation.animatedValue as Float)
                findViewById<ImageView>(R.id.imageView).setScaleY(animation.animatedValue as Float)
                findViewById<ImageView>(R.id.imageView).invalidate()
            }
        }
        valueAnimator.start()
        // Fades the label from 1 through 0.7 to 0.2 in 300 ms. With the default restart mode, each
        // cycle jumps back to full opacity.
        val textBlinkAnimator = ValueAnimator.ofFloat(1f, 0.7f, 0.2f)
        textBlinkAnimator.interpolator = AccelerateDecelerateInterpolator()
        textBlinkAnimator.repeatCount = Int.MAX_VALUE
        textBlinkAnimator.duration = 300
        textBlinkAnimator.addUpdateListener { animation ->
            runOnUiThread {
                findViewById<TextView>(R.id.analyzeText).setAlpha(animation.animatedValue as Float)
                findViewById<TextView>(R.id.analyzeText).invalidate()
            }
        }
        textBlinkAnimator.start()
        pulseAnimators = arrayOf(valueAnimator, textBlinkAnimator)
    }

    override fun onDestroy() {
        // Cancels both animators so they don't keep updating views after the activity is
        // destroyed.
        pulseAnimators.forEach { it.cancel() }
        super.onDestroy()
    }

    companion object {
        /**
         * Kept in the companion so the bitmap stays available across activity instances until it
         * is replaced.
         */
        private var pendingBitmap: Bitmap? = null

        fun setSharedBitmap(bitmap: Bitmap?) {
            pendingBitmap = bitmap
        }

        fun getSharedBitmap(): Bitmap? {
            return pendingBitmap
        }
    }
}
