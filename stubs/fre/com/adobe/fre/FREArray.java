package com.adobe.fre;

import java.util.Arrays;

/**
 * Stand-in for the Adobe AIR runtime's handle on an ActionScript Array (com.adobe.fre is not served
 * by any registry): it holds its elements, and grows when one is set past its end.
 */
public class FREArray extends FREObject {
   private FREObject[] elements;

   private FREArray(int length) {
      super(null);
      this.elements = new FREObject[length];
   }

   public static FREArray newArray(int numElements) {
      return new FREArray(numElements);
   }

   public long getLength() {
      return this.elements.length;
   }

   public FREObject getObjectAt(long index) {
      return this.elements[(int) index];
   }

   public void setObjectAt(long index, FREObject value) {
      if (index >= this.elements.length) {
         this.elements = Arrays.copyOf(this.elements, (int) index + 1);
      }
      this.elements[(int) index] = value;
   }
}
