/*
 * Runs the camera screen, where a photo is either taken with the CameraView or picked from the
 * device, then handed to AnalyzeActivity. Both paths scale the image to 1000 px wide, store it
 * through AnalyzeActivity's static setter and then start that activity without animation. The
 * capturing flag links takePicture to importPhotoTouched so that an import is not started while a
 * shot is pending. Storage permissions are requested in onCreate, and the flash state is reset on
 * every resume.
 */
package org.talrerix.plantidentifier;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.g;
import com.wonderkiln.camerakit.i;

import java.io.IOException;
import java.util.HashMap;

public final class CameraActivity extends AppCompatActivity {

   /**
    * Views cached by id by getView. It stays null until the first lookup.
    */
   private HashMap<Integer, View> views;
   /**
    * Set by takePicture and cleared only in its callback. While it is true, importPhotoTouched
    * ignores taps.
    */
   private boolean capturing;

   /**
    * Requests both storage permissions when write is missing, or only read when write is held.
    * Nothing is requested when both are granted. onRequestPermissionsResult matches request code
    * 1.
    */
   public final void requestStoragePermissions() {
      if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
         String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
         ActivityCompat.requestPermissions(this, permissions, 1);
      } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
         String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
         ActivityCompat.requestPermissions(this, permissions, 1);
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      try {
         super.onActivityResult(requestCode, resultCode, data);
         // Request code 0 is the chooser from importPhotoTouched. A null intent skips the import,
         // and resultCode is only logged.
         if(requestCode == 0 && data != null) {
            Log.i("xxxxxx result code", String.valueOf(resultCode));
            Uri selectedImage = data.getData();
            Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
            // Fixed 1000 px width with the aspect ratio kept in integer math. For example,
            // 4000x3000 gives a height of 1000*3000/4000 = 750.
            Bitmap scaledImage = Bitmap.createScaledBitmap(bm, 1000, 1000 * bm.getHeight() / bm.getWidth(), false);
            // The intent carries no extras, so the bitmap must be stored here before
            // AnalyzeActivity starts.
            AnalyzeActivity.Companion.setSharedBitmap(scaledImage);
            Intent analyzeIntent = new Intent(this, AnalyzeActivity.class);
            analyzeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.startActivity(analyzeIntent);
         }
      } catch (IOException e) {
         // an image that can't be read leaves the camera open
         Log.e("xxxxxx import error", String.valueOf(e.getMessage()));
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_camera);
      this.capturing = false;
      this.requestStoragePermissions();
   }

   @Override
   protected void onPause() {
      ((CameraView)this.getView(ViewIds.Ids.cameraView)).b();
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Asks again only when request 1 was denied or returned nothing and a rationale may still be
      // shown. Once that returns false, the prompting stops.
      if(requestCode == 1 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) && permissions.length > 0
            && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
         this.requestStoragePermissions();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      ((CameraView)this.getView(ViewIds.Ids.cameraView)).a();
      // Each resume sets flash mode 0 and the flash_off icon, so the button and the camera agree
      // again.
      CameraView cameraView = (CameraView)this.getView(ViewIds.Ids.cameraView);
      cameraView.setFlash(0);
      ((ImageButton)this.getView(ViewIds.Ids.flashButton)).setImageResource(R.drawable.flash_off);
   }

   public final void setCapturing(boolean capturing) {
      this.capturing = capturing;
   }

   /**
    * Looks a view up once with findViewById and caches it. A null result is stored, but it counts
    * as a miss, so it is looked up again on the next call.
    */
   public View getView(int id) {
      if(this.views == null) {
         this.views = new HashMap<>();
      }

      View view = this.views.get(id);
      if(view == null) {
         view = this.findViewById(id);
         this.views.put(id, view);
      }

      return view;
   }

   public final void backButtonTouched(View view) {
      this.onBackPressed();
   }

   public final void flashTouched(View view) {
      int flashIcon;
      ImageButton flashButton;
      // Switches between flash modes 0 and 3, with the flash_off or flash_on icon to match.
      if(((CameraView)this.getView(ViewIds.Ids.cameraView)).getFlash() == 0) {
         ((CameraView)this.getView(ViewIds.Ids.cameraView)).setFlash(3);
         flashButton = (ImageButton)this.getView(ViewIds.Ids.flashButton);
         flashIcon = R.drawable.flash_on;
      } else {
         ((CameraView)this.getView(ViewIds.Ids.cameraView)).setFlash(0);
         flashButton = (ImageButton)this.getView(ViewIds.Ids.flashButton);
         flashIcon = R.drawable.flash_off;
      }

      flashButton.setImageResource(flashIcon);
   }

   public final void importPhotoTouched(View view) {
      if(!this.capturing) {
         Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
         getImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
         getImageIntent.setType("image/*");
         // The picked image comes back to onActivityResult with request code 0.
         this.startActivityForResult(Intent.createChooser(getImageIntent, "Select Photo"), 0);
      }

   }

   public final void takePicture(View view) {
      this.capturing = true;
      // Any nonzero flash mode is changed to 2 for the shot. Mode 0 is left as it is.
      if(((CameraView)this.getView(ViewIds.Ids.cameraView)).getFlash() != 0) {
         ((CameraView)this.getView(ViewIds.Ids.cameraView)).setFlash(2);
      }

      ((CameraView)this.getView(ViewIds.Ids.cameraView)).a(new g<i>() {
         @Override
         public final void a(i it) {
            ContentResolver contentResolver = CameraActivity.this.getContentResolver();
            Bitmap photo = it.d();
            // The full-size photo is saved before scaling. The returned URI is only logged and is
            // null if the insert fails.
            String savedUri = MediaStore.Images.Media.insertImage(contentResolver, photo, "Plant", "Plant from Plant Identification");
            Log.i("xxxxxx saved photo", String.valueOf(savedUri));
            CameraActivity.this.setCapturing(false);
            Intent analyzeIntent = new Intent(CameraActivity.this, AnalyzeActivity.class);
            analyzeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Uses the same 1000 px wide scaling as the import path, stored before AnalyzeActivity
            // starts.
            AnalyzeActivity.Companion.setSharedBitmap(Bitmap.createScaledBitmap(photo, 1000, 1000 * photo.getHeight() / photo.getWidth(), false));
            CameraActivity.this.startActivity(analyzeIntent);
         }
      });
   }
}
