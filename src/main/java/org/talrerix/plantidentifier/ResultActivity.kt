/*
 * Shows one plant identification result. onCreate first shows the bitmap held by AnalyzeActivity.
 * parseResult then reads the JSON passed in through the companion's setResultJson into the score,
 * name and photo URL fields, and bindResultViews fills the text views, loads the Wikipedia page
 * for the scientific name and adds one image per photo. setResultJson must be called before the
 * activity starts; with the default empty object every name stays blank and the score stays 0.
 * parseResult must run before bindResultViews, because the views and the image loop read the
 * fields that parseResult fills.
 */
package org.talrerix.plantidentifier

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_result.*
import kotlinx.android.synthetic.main.activity_result.commonName as commonNameView
import kotlinx.android.synthetic.main.activity_result.familyName as familyNameView
import kotlinx.android.synthetic.main.activity_result.scientificName as scientificNameView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class ResultActivity : AppCompatActivity() {
    /**
     * When a key is absent from the JSON, each of these fields keeps its initial value: 0.0 for
     * the score and "" for the names.
     */
    private var combinedScore = 0.0
    private var commonName = ""
    private var scientificName = ""
    private var familyName = ""
    private var genusName = ""

    /**
     * imageUrls holds medium-size photo URLs and originalImageUrls holds full-size ones.
     * parseResult appends to both for the same photo or to neither, so index i points to the same
     * photo in both lists.
     */
    private var imageUrls: MutableList<String> = mutableListOf()
    val originalImageUrls: MutableList<String> = mutableListOf()

    /**
     * Uppercases the first character and every character that follows a space, and leaves all
     * other characters as they are, e.g. "rosa canina" becomes "Rosa Canina". An empty string
     * returns "".
     */
    fun capitalizeWords(target:String):String{
        var tmpStr = ""
        for (i in target.indices)
        {
            val c = if (i == 0 || target[i-1] == ' ')
                target[i].toUpperCase()
            else
                target[i]
            tmpStr += c
        }
        return tmpStr
    }

    companion object {
        /**
         * Held in the companion, so the value is shared by every instance and stays set after the
         * activity is finished.
         */
        private var resultJson: JSONObject = JSONObject()

        fun setResultJson(json: JSONObject) {
            resultJson = json
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        imageMain.clipToOutline = true
        imageMain.setImageBitmap(AnalyzeActivity.getSharedBitmap())
        // Opens the full-screen preview with a shared-element transition named "imagePreview". The
        // drawable is handed over through the companion before startActivity, so it is already set
        // when the preview opens.
        imageMain.setOnClickListener({
            val intent = Intent(this, ImagePreviewActivity::class.java)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageMain, "imagePreview")
            (ImagePreviewActivity.Companion).setPendingDrawable(imageMain.drawable)
            startActivity(intent, options.toBundle())
        })

        // JavaScript must be enabled because injectWebScript runs the asset script through a
        // javascript: URL.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true

        parseResult()
        bindResultViews()
    }

    private fun injectWebScript() {
        // Any failure while reading the asset gives null, in which case no script is run and the
        // view's alpha is left unchanged.
        val jsFileContents = try {
            assets.open("webext.js").bufferedReader().use { it.readText() }

        } catch (e: Exception) {
            null
        }
        if (jsFileContents != null) {
            // Newlines are removed so the script fits into one javascript: URL. The script is
            // wrapped in parentheses and called, so the asset has to contain a function
            // expression.
            val injectableJavaScript = jsFileContents.replace("\n", "")
            Log.i("xxxxxx webext", injectableJavaScript)

            webView.loadUrl("javascript:($injectableJavaScript)()")
            webView.alpha = 1f
        }
    }

    fun backTouched(view: View) {
        onBackPressed()
    }

    fun openInBrowser(view: View) {
        // Builds the same URL that bindResultViews loads, e.g. "Rosa canina" becomes .../wiki/rosa
        // canina.
        val url = "https://en.wikipedia.org/wiki/${scientificName.toLowerCase()}"
        val uri = Uri.parse(url)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    @Throws(IOException::class)
    fun saveTouched(view: View) {
        val db = GalleryDbHelper(applicationContext)
        val item = GalleryItem()

        item.commonName = commonName
        item.scientificName = scientificName
        item.family = familyName
        item.genus = genusName
        // The score is stored as text, e.g. 87.5 becomes "87.5".
        item.score = combinedScore.toString()
        val bitmap = AnalyzeActivity.getSharedBitmap()
        item.saveImage(bitmap, applicationContext)

        // Only the medium-size URLs are saved; the full-size URLs are not stored.
        item.images = imageUrls
        db.saveItem(item)

        val intent = Intent(this, MainActivity::class.java)
        // Using CLEAR_TASK together with NEW_TASK removes the current task's activities, so
        // MainActivity becomes the root and pressing Back does not return to this result.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun parseResult() {
        // score
        try {
            combinedScore = resultJson.getDouble("combined_score")
        } catch (e: JSONException) {
            // score not found
        }
        // A score above 50 adds one to the "success" count in the "main" preferences. This runs on
        // every onCreate, so it also runs again when the activity is recreated.
        if (combinedScore > 50) {
            val sharedPref = getSharedPreferences("main", Context.MODE_PRIVATE)
            val successCount = sharedPref.getInt("success", 0)
            val editor = sharedPref.edit()
            editor.putInt("success", successCount + 1)
            editor.apply()
        }
        Log.i("xxxxxx score", combinedScore.toString())

        // taxon infos
        val taxon = try {
            resultJson.getJSONObject("taxon")
        } catch (e: JSONException) {
            // taxon not found
            JSONObject()
        }

        try{
            commonName = taxon.getString("preferred_common_name")
        }catch (e: JSONException){
            // not found
        }
        try{
            scientificName = taxon.getString("name")
        }catch (e: JSONException){
            // not found
            }

        // When there is no common name, the scientific name is used for the common-name view and
        // for the saved item.
        if(commonName == ""){
            commonName = scientificName
        }

        Log.i("xxxxxx name", scientificName)
        Log.i("xxxxxx common name", commonName)

        // taxon ancestors
        val ancestorJSON = try {
            taxon.getJSONArray("ancestors")
        } catch (e: JSONException) {
            JSONArray()
        }
        // If several ancestors share the rank "family" or "genus", the last one in the array
        // overwrites the earlier ones.
        for (i in 0 until ancestorJSON.length()) {
            val data = ancestorJSON.getJSONObject(i)
            val rank = data.getString("rank")
            if (rank == "family") {
                try {
                    familyName = data.getString("name")
                } catch (e: JSONException) {
                    // not found
                }
                Log.i("xxxxxx family", familyName)
            }
            if (rank == "genus") {
                try {
                    genusName = data.getString("name")
                } catch (e: JSONException) {
                    // not found
                }
                Log.i("xxxxxx genus", genusName)
            }
        }

        // taxon photos
        val photosJSON = try {
            taxon.getJSONArray("taxon_photos")
        } catch (e: JSONException) {
            JSONArray()
        }
        // A photo that lacks either URL is skipped completely, which keeps imageUrls and
        // originalImageUrls aligned by index.
        for (i in 0 until photosJSON.length()) {
            try{
            val originalUrl = photosJSON.getJSONObject(i).getJSONObject("photo").getString("original_url")
            imageUrls.add(photosJSON.getJSONObject(i).getJSONObject("photo").getString("medium_url"))
            originalImageUrls.add(originalUrl)
            }catch (e: JSONException){
                // not found
            }
        }
        Log.i("xxxxxx photo", imageUrls.size.toString())
    }

    fun bindResultViews() {
        // Formats the score to two decimals, e.g. 87.456 becomes "Accuracy score: 87.46%". The
        // decimal separator follows the default locale.
        accuracyScore.text ="Accuracy score: " + "%.2f".format(combinedScore) + "%"
        familyNameView.text ="family | " + capitalizeWords(familyName)
        genus.text ="genus | " + capitalizeWords(genusName)
        scientificNameView.text = capitalizeWords(scientificName)
        commonNameView.text = capitalizeWords(commonName)


        val url = "https://en.wikipedia.org/wiki/${scientificName.toLowerCase()}"
        // onPageFinished injects the script after every page that finishes loading, including
        // pages the user navigates to from the first one.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                injectWebScript()
            }
        }
        webView.loadUrl(url)
        Log.i("xxxxxx url", url)

        for (i in 0 until imageUrls.size) {
            val iv = ImageView(this)
            // Each image is a square whose side equals the scroll view's layout width, and each
            // has a 10-pixel bottom margin.
            val width = scrollView.layoutParams.width
            val lp = LinearLayout.LayoutParams(width, width)
            lp.setMargins(0, 0, 0, 10)
            iv.layoutParams = lp
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            Picasso.get().load(imageUrls[i]).into(iv)
            scrollViewContent.addView(iv)
            // Clicking an image opens the preview with the full-size URL at the same index i,
            // which depends on the two lists staying aligned.
            iv.setOnClickListener({
                val intent = Intent(this, ImagePreviewActivity::class.java)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, iv, "imagePreview")
                (ImagePreviewActivity.Companion).setPendingDrawable(iv.drawable)
                (ImagePreviewActivity.Companion).setPendingImageUrl(originalImageUrls[i])
                startActivity(intent, options.toBundle())
            })

        }
    }
}
