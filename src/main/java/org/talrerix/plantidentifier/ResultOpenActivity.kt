/*
 * Shows one identification result held in the shared companion field `result`. The labels are
 * filled with capitalized names and the score. A WebView loads the Wikipedia page for the
 * scientific name and runs the `webext.js` asset once the page finishes. One square image is added
 * per entry of `result.images`. Tapping the main image or any added image passes its drawable to
 * ImagePreviewActivity through setPendingDrawable, then starts it with the shared-element name
 * "imagePreview".
 */
package org.talrerix.plantidentifier

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.squareup.picasso.Picasso
import java.io.File
import org.talrerix.plantidentifier.ViewIds.Ids as ViewIds

class ResultOpenActivity : AppCompatActivity() {

    companion object {
        /**
         * Read directly by onCreate, so the caller must assign it before starting the activity;
         * otherwise the empty default GalleryItem is shown.
         */
        var result = GalleryItem()
    }

    /**
     * If the asset cannot be read, nothing is injected and the WebView's alpha is not raised to 1.
     */
    private fun injectWebExtension()
    {
        var webExtension : String?
        try {
            webExtension =
                assets.open("webext.js").bufferedReader().use {
                    it.readText()
                }
        }
        catch( e: Exception ) {
            webExtension = null
        }
        if ( webExtension != null ) {
            // Newlines are stripped so the whole script fits on one line inside the javascript:
            // URL built below.
            webExtension = webExtension.replace( "\n", "" )
            Log.i( "xxxxxx webext", webExtension )

            // Wrapping the text as "(...)()" runs the script as an immediately invoked function in
            // the loaded page.
            findViewById< WebView >( ViewIds.webView ).loadUrl( "javascript:(" + webExtension + ")()" )

            // show page once extension injected
            findViewById< WebView >( ViewIds.webView ).alpha = 1.0f
        }
    }

    /**
     * Uppercases the first character and every character right after a space, leaving the rest
     * unchanged, so "rosa canina" becomes "Rosa Canina". An empty string gives an empty range and
     * returns "".
     */
    fun capitalizeWords( str: String ) : String {
        var newStr = ""
        for ( i in 0..str.length-1 ) {
            // 1st char || char after previous is a space
            if ( i == 0 || ( i > 0 && str[i-1] == ' ' ) ) {
                newStr += Character.toUpperCase( str[i] )
            }
            else
                newStr += str[i]
        }
        return newStr
    }

    fun backTouched( view: View ) {
        onBackPressed()
    }

    fun populateResult() {
        // Formats the score to two decimals and appends a literal percent sign, so 87.456 becomes
        // "Accuracy score: 87.46%".
        findViewById< TextView >( ViewIds.accuracyScore ).text = String.format("Accuracy score: %.2f", result.score.toDouble()) + "%"
        findViewById< TextView >( ViewIds.familyName ).text = "family | " + capitalizeWords( result.family )
        findViewById< TextView >( ViewIds.genus ).text = "genus | " + capitalizeWords( result.genus )
        findViewById< TextView >( ViewIds.scientificName ).text = capitalizeWords( result.scientificName )
        findViewById< TextView >( ViewIds.commonName ).text = capitalizeWords( result.commonName )

        // The page title is the lowercased scientific name, with spaces left as they are.
        val url = "https://en.wikipedia.org/wiki/" + result.scientificName.toLowerCase()
        // The client is set before loadUrl so that onPageFinished fires for this load. Every later
        // finished page load in this view runs the script again.
        findViewById< WebView >( ViewIds.webView ).webViewClient = object: WebViewClient() {
            override fun onPageFinished( view: WebView?, url: String? ) {
                super.onPageFinished( view, url )
                injectWebExtension()
            }
        }
        findViewById< WebView >( ViewIds.webView ).loadUrl( url )
        Log.i( "xxxxxx url", url )

        for ( i in 0..result.images.size-1 ) {
            val img = ImageView(this)
            // The ScrollView's layout-param width is used for both width and height, so each image
            // is as tall as it is wide.
            val sv_width = findViewById< ScrollView >( ViewIds.scrollView ).layoutParams.width
            val layoutParams = LinearLayout.LayoutParams( sv_width, sv_width )
            layoutParams.setMargins( 0, 0, 0, 10 )
            img.layoutParams = layoutParams
            img.scaleType = ImageView.ScaleType.CENTER_CROP

            // add image to scroll view
            Picasso.get().load( result.images[i] ).into( img )
            findViewById< LinearLayout >( ViewIds.scrollViewContent ).addView( img )

            // onclick event for showing image in image preview activity
            img.setOnClickListener(object : View.OnClickListener {
                override fun onClick( view: View? ) {
                    val intent = Intent( this@ResultOpenActivity, ImagePreviewActivity::class.java )
                    val activityOptionsCompat: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation (
                        this@ResultOpenActivity, img, "imagePreview"
                    )
                    (ImagePreviewActivity.Companion).setPendingDrawable( img.drawable )
                    // The drawable is handed over before startActivity so that the preview can
                    // show it during the transition.
                    startActivity( intent, activityOptionsCompat.toBundle() )
                }
            })
        }
    }

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate( savedInstanceState )
        setContentView( R.layout.activity_result )

        // image
        findViewById< ImageView >( ViewIds.imageMain ).clipToOutline = true
        // An empty path or a missing file skips loading, and the view keeps whatever the layout
        // gives it.
        if ( result.image != "" ) {
            val img = File( result.image )
            if ( img.exists() )
                Picasso.get().load( img ).into( findViewById< ImageView >( ViewIds.imageMain ) )
        }

        // onclick event for showing image in image preview activity
        findViewById< ImageView >( ViewIds.imageMain ).setOnClickListener(object : View.OnClickListener {
            override fun onClick( view: View? ) {
                val intent = Intent( this@ResultOpenActivity, ImagePreviewActivity::class.java )
                val activityOptionsCompat =
                    ActivityOptionsCompat.makeSceneTransitionAnimation (
                        this@ResultOpenActivity, findViewById< ImageView >( ViewIds.imageMain ),
                        "imagePreview"
                    )
                (ImagePreviewActivity.Companion).setPendingDrawable( findViewById<ImageView>( ViewIds.imageMain ).drawable )
                startActivity( intent, activityOptionsCompat.toBundle() )
            }
        })
        // Hidden here because saveTouched only navigates back.
        findViewById<Button>( ViewIds.saveButton ).visibility = View.INVISIBLE

        // web view settings
        findViewById< WebView >( ViewIds.webView ).settings.javaScriptEnabled = true
        findViewById< WebView >( ViewIds.webView ).settings.domStorageEnabled = true
        findViewById< WebView >( ViewIds.webView ).settings.defaultTextEncodingName = "utf-8"
        findViewById< WebView >( ViewIds.webView ).settings.loadWithOverviewMode = true
        findViewById< WebView >( ViewIds.webView ).settings.useWideViewPort = true

        // Runs after the settings above, so JavaScript is already enabled when the page and the
        // injected script load.
        populateResult()
    }

    fun openInBrowser( view: View ) {
        // Builds the same URL as populateResult and hands it to whatever app handles ACTION_VIEW.
        val link = "https://en.wikipedia.org/wiki/" + result.scientificName.toLowerCase()
        val i = Intent(
            Intent.ACTION_VIEW,
            Uri.parse( link )
        )
        startActivity( i )
    }

    fun saveTouched( view: View ) {
        onBackPressed()
    }
}
