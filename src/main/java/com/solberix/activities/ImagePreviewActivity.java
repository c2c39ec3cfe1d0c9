package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.solberix.factories.LocalStorageFactory;
import com.wespeek.chat.R;

import java.io.File;

/**
 * Shows the image of a message (extra INTENT_IMAGE_MESSAGE: a stored file or an address) on the
 * whole screen.
 */
public class ImagePreviewActivity extends Activity {
   ImageView imageView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_image_preview);
      this.imageView = (ImageView)findViewById(R.id.imagePreview);
      String image = getIntent().getStringExtra("INTENT_IMAGE_MESSAGE");
      // A leading slash marks a stored file path; anything else goes to Picasso as an address.
      if (image.startsWith("/")) {
         LocalStorageFactory.getPicassoInstance().load(new File(image)).into(this.imageView);
      } else {
         LocalStorageFactory.getPicassoInstance().load(image).into(this.imageView);
      }
   }
}
