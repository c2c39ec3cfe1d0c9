package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the Adobe AIR runtime's handle on an ActionScript ByteArray (com.adobe.fre is not
 * served by any registry): it holds its bytes, resized by its "length" property, and lends them
 * as a ByteBuffer only between acquire() and release().
 */
public class FREByteArray extends FREObject {
   private byte[] bytes = new byte[0];
   private ByteBuffer acquired;

   private FREByteArray() {
      super(null);
   }

   public static FREByteArray newByteArray() {
      return new FREByteArray();
   }

   public long getLength() {
      return this.bytes.length;
   }

   public void acquire() {
      this.acquired = ByteBuffer.wrap(this.bytes);
   }

   public ByteBuffer getBytes() {
      if (this.acquired == null) {
         throw new IllegalStateException("The byte array is not acquired.");
      }
      return this.acquired;
   }

   public void release() {
      this.acquired = null;
   }

   @Override
   public void setProperty(String name, FREObject value) {
      if ("length".equals(name)) {
         this.bytes = Arrays.copyOf(this.bytes, value.getAsInt());
      }
      else {
         super.setProperty(name, value);
      }
   }
}
