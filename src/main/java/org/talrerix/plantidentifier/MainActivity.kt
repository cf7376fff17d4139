/*
 * Shows a grid of saved results loaded from GalleryDbHelper. Tapping an item opens it in
 * ResultOpenActivity, or, in select mode, toggles it for batch deletion. The shared preferences
 * file "main" holds the review state: a success counter, a "stop review" flag and an optional
 * review endpoint URL. onStart shows the rating dialog once the counter reaches 2, unless reviews
 * are stopped. The dialog fragments are given this activity in onCreate. Feedback is posted off
 * the main thread by ReviewPostTask.
 */
package org.talrerix.plantidentifier

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageButton
import android.widget.Toast

import okhttp3.MultipartBody
import okhttp3.Request

class MainActivity : AppCompatActivity() {

    val appLink = "https://play.google.com/store/apps/details?id=org.talrerix.plantidentifier"

    /**
     * Built with the activity itself; its items are replaced from the database in onCreate and
     * again on every onStart.
     */
    val adapter = GalleryAdapter(this)
    private val supportController = SupportFragment()
    private val sorryController = SorryFragment()
    private val thankYouController = ThankYouFragment()
    private val ratingController = RatingFragment()
    private val ratingConfirmController = RatingConfirmFragment()

    /**
     * Posts a multipart form with rate fixed to "0", the email tagged with the app name, and the
     * message prefixed by the installed version name, so version 1.2 and "crash" give "1.2 crash".
     * The URL comes from the "review url" preference, with a default fallback. The call runs on a
     * new thread because OkHttp's execute blocks, and the thank-you dialog appears at once without
     * waiting for the result.
     */
    fun sendReview(email: String, message: String) {

        val info = packageManager.getPackageInfo(packageName, 0)

        val fullMessage = info.versionName  + " " +  message

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("rate", "0")
            .addFormDataPart("email", "$email [Plant Id Android]")
            .addFormDataPart("message", fullMessage)
            .build()
        val request = Request.Builder()
            .url(getSharedPreferences("main", Context.MODE_PRIVATE).getString("review url", "https://feedback.example/plantid/review"))
            .post(requestBody)
            .build()
        val thread = Thread(ReviewPostTask(request))
        thread.start()

        thankYouController.show(supportFragmentManager, "ThankyouFragment")
    }

    fun cameraTouched(view: View){
        val scanIntent = Intent(this, CameraActivity::class.java)
        startActivity(scanIntent)
    }

    /**
     * Delete sits on the negative button and Cancel on the neutral one. Deleting restores the idle
     * select icon and hides the delete button before the adapter removes the selected rows.
     * Cancelling calls homeSelectTouched, which toggles select mode and clears the selection.
     */
    fun deleteTouched(view: View){

        val builder = AlertDialog.Builder(this)

        builder.setTitle("Delete Confirm")
            .setMessage("Are you sure you want to delete ${adapter.countSelected()} item(s)?")
            .setNegativeButton("Delete",
                DialogInterface.OnClickListener { _, _ ->
                Log.i("xxxxxx delete", "yes")
                val selectButton = findViewById<ImageButton>(R.id.homeSelectButton)
                selectButton.setImageResource(R.drawable.select_button)
                val deleteButton = findViewById<ImageButton>(R.id.deleteButton)
                deleteButton.visibility = View.GONE
                adapter.deleteSelectedAndReload(GalleryDbHelper(applicationContext))
            })
            .setNeutralButton("Cancel",
                DialogInterface.OnClickListener { _, _ ->
                Log.i("xxxxxx delete", "no")
                homeSelectTouched(view)
            })
            .show()
    }

    /**
     * Both directions clear the selection and hide the delete button; only the icon depends on the
     * new mode.
     */
    fun homeSelectTouched(view: View) {
        adapter.selectMode = !adapter.selectMode
        adapter.clearSelection()
        val deleteButton = findViewById<ImageButton>(R.id.deleteButton)
        deleteButton.visibility = View.GONE
        if (adapter.selectMode) {
            findViewById<ImageButton>(R.id.homeSelectButton)
                .setImageResource(R.drawable.select_button_active)
        } else {
            findViewById<ImageButton>(R.id.homeSelectButton)
                .setImageResource(R.drawable.select_button)
        }
    }

    /**
     * Opens the support dialog in report mode; showSupportPrompt opens the same dialog with report
     * mode off.
     */
    fun showSupportFragment() {
        supportController.show(supportFragmentManager, "SupportFragment")
        supportController.setReportMode(true)
        supportController.setPendingUpdate(true)
    }

    fun showSorryFragment() {
        sorryController.show(supportFragmentManager, "SorryFragment")
    }

    fun showThankYouFragment() {
        thankYouController.show(supportFragmentManager, "ThankyouFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Items are set before the adapter is attached, so the grid has data on its first layout.
        adapter.items = GalleryDbHelper(this.applicationContext).getAllItems()

        findViewById<GridView>(R.id.galleryView).adapter = adapter
        findViewById<GridView>(R.id.galleryView).onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                if (adapter.selectMode) {
                    // A tap flips that position's flag, and the delete button stays visible only
                    // while at least one item is selected.
                    adapter.selected[position] = !adapter.selected[position]
                    adapter.notifyDataSetChanged()
                    findViewById<ImageButton>(R.id.deleteButton).visibility =
                        if (adapter.countSelected() > 0) { View.VISIBLE }
                        else { View.GONE }
                } else {
                    // The chosen result is passed through a static field on ResultOpenActivity
                    // rather than through intent extras.
                    ResultOpenActivity.result = adapter.items[position]
                    val openIntent = Intent(this, ResultOpenActivity::class.java)
                    startActivity(openIntent)
                }
            }

        supportController.mainActivity = this
        ratingController.mainActivity = this
        ratingConfirmController.mainActivity = this
    }

    override fun onStart() {
        super.onStart()
        adapter.items = GalleryDbHelper(this.applicationContext).getAllItems()

        val settings = this.getSharedPreferences("main", Context.MODE_PRIVATE)
        val success = settings.getInt("success", 0)
        val stopReview = settings.getBoolean("stop review", false)
        Log.i("xxxxxx success", "$success $stopReview")
        // For example, success 2 with stop review false shows the rating dialog on every start
        // until suppressReviewPrompt sets the flag. resetSuccessCount hides it until the count is
        // 2 or more again.
        if (success >= 2 && !stopReview) {
            ratingController.show(supportFragmentManager, "RatingFragment")
        }

    }

    fun showRatingConfirmFragment() {
        ratingConfirmController.show(supportFragmentManager, "RatingConfirmFragment")
    }

    fun showSupportPrompt() {
        supportController.show(supportFragmentManager, "SupportFragment")
        supportController.setReportMode(false)
        supportController.setPendingUpdate(true)
    }

    /**
     * Opens the store listing and shows thanks, then sets the flag so the rating prompt is skipped
     * on later starts.
     */
    fun openStoreAndRate() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appLink))
        startActivity(intent)
        showThankYouFragment()
        suppressReviewPrompt()
    }

    fun suppressReviewPrompt() {
        val settings = this.getSharedPreferences("main", Context.MODE_PRIVATE)
        val prefEditor = settings.edit()
        prefEditor.putBoolean("stop review", true)
        prefEditor.apply()
    }

    fun supportTouched(view: View) {

        val info = packageManager.getPackageInfo(packageName, 0)

        val builder = AlertDialog.Builder(this)

        // Item 0 opens the report dialog; item 1 copies the store link to the clipboard as a raw
        // URI clip.
        builder.setTitle("Plant Id v" + info.versionName)
            .setItems(arrayOf("Report a problem", "Share this app"),
                { _, i ->
                    if (i == 0) showSupportFragment()
                    if (i == 1) {
                        Toast.makeText(this, "App link is copied to clipboard", Toast.LENGTH_LONG).show()
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newRawUri("Plant Id", Uri.parse(appLink))
                        clipboard.setPrimaryClip(clip)
                    }
                })
            .setNeutralButton("Close", null)
            .show()
    }

    fun resetSuccessCount() {
        val settings = this.getSharedPreferences("main", Context.MODE_PRIVATE)
        val prefEditor = settings.edit()
        prefEditor.putInt("success", 0)
        prefEditor.apply()
    }
}
