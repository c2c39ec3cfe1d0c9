package com.solberix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.solberix.factories.LocalStorageFactory;

import java.io.File;

/**
 * Shows one picture of a message on the whole screen: extra INTENT_IMAGE_MESSAGE, its address or
 * the path of a copy on the device.
 */
public class ImagePreviewActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ImageView image = new ImageView(this);
      setContentView(image);
      String source = String.valueOf(getIntent().getStringExtra("INTENT_IMAGE_MESSAGE"));
      if (source.startsWith("/")) {
         LocalStorageFactory.getPicassoInstance().load(new File(source)).into(image);
      } else {
         LocalStorageFactory.getPicassoInstance().load(source).into(image);
      }
   }
}
