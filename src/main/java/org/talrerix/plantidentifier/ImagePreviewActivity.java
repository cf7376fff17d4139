/*
 * Shows one image full screen after a shared-element transition, and can save that image to the
 * gallery. Callers set a drawable and/or a URL through the static Companion before starting the
 * activity. The drawable is shown at once in onCreate, and the URL is loaded with Picasso only
 * when the enter transition ends. Each pending value is cleared after use so that a later launch
 * does not reuse it.
 */
package org.talrerix.plantidentifier;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

public final class ImagePreviewActivity extends AppCompatActivity implements Transition.TransitionListener {

   public static final ImagePreviewActivity.Companion Companion = new ImagePreviewActivity.Companion();
   /**
    * An empty string means no URL is pending. onTransitionEnd resets it to that value after
    * loading.
    */
   private static String pendingImageUrl = "";
   private static Drawable pendingDrawable;
   private HashMap<Integer, View> views;


   public final Bitmap drawableToBitmap(Drawable drawable) {
      int width = drawable.getIntrinsicWidth();
      int height = drawable.getIntrinsicHeight();
      // The drawable's intrinsic size must be positive, because createBitmap rejects a zero or
      // negative width or height.
      Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(mutableBitmap);
      drawable.setBounds(0, 0, width, height);
      drawable.draw(canvas);
      return mutableBitmap;
   }

   /**
    * Caches findViewById results per id. A null result is looked up again on the next call.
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

   public final void closeImagePreview(View view) {
      this.onBackPressed();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_image_preview);
      if(pendingDrawable != null) {
         ImageView imagePreview = (ImageView)this.getView(ViewIds.Ids.imagePreview);
         imagePreview.setImageDrawable(pendingDrawable);
         // Cleared after use so that a later launch does not show a stale drawable.
         pendingDrawable = null;
      }

      Window window = this.getWindow();
      // Registers this activity so that onTransitionEnd runs once the shared-element enter
      // transition finishes.
      window.getSharedElementEnterTransition().addListener(this);
   }

   @Override
   public void onTransitionCancel(Transition transition) {}

   @Override
   public void onTransitionEnd(Transition transition) {
      if(!"".equals(pendingImageUrl)) {
         // The URL image replaces the drawable placed in onCreate once it has loaded.
         Picasso.get().load(pendingImageUrl).into((ImageView)this.getView(ViewIds.Ids.imagePreview));
         pendingImageUrl = "";
      }

   }

   @Override
   public void onTransitionPause(Transition transition) {}

   @Override
   public void onTransitionResume(Transition transition) {}

   @Override
   public void onTransitionStart(Transition transition) {}

   public final void saveImagePrevew(View view) {
      ContentResolver contentResolver = this.getContentResolver();
      ImageView imagePreview = (ImageView)this.getView(ViewIds.Ids.imagePreview);
      Drawable drawable = imagePreview.getDrawable();
      String savedUri = MediaStore.Images.Media.insertImage(contentResolver, this.drawableToBitmap(drawable), "Plant", "Plant from Plant Identification");
      Log.i("xxxxxx saved photo", String.valueOf(savedUri));
      // insertImage returns null on failure, and that null chooses the failure message.
      Toast.makeText(this, savedUri != null ? "Saved photo to gallery" : "Could not save photo", Toast.LENGTH_LONG).show();
   }

   /**
    * Sets the static pending values, which must be set before this activity is started.
    */
   public static final class Companion {

      public final void setPendingImageUrl(String url) {
         ImagePreviewActivity.pendingImageUrl = url;
      }

      public final void setPendingDrawable(Drawable drawable) {
         ImagePreviewActivity.pendingDrawable = drawable;
      }

      private Companion() {}
   }
}
