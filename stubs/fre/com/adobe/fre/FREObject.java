package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime's handle on an ActionScript value (com.adobe.fre is not served
 * by any registry): it holds a string, an int or a boolean, and its named properties. Reading it as
 * another type throws, as the runtime's type mismatch does (unchecked here).
 */
public class FREObject {
   private final Object value;
   private final Map<String, FREObject> properties = new HashMap<>();

   FREObject(Object value) {
      this.value = value;
   }

   public static FREObject newObject(String value) {
      return new FREObject(value);
   }

   public static FREObject newObject(int value) {
      return new FREObject(value);
   }

   public static FREObject newObject(boolean value) {
      return new FREObject(value);
   }

   public String getAsString() {
      return as(String.class);
   }

   public int getAsInt() {
      return as(Integer.class);
   }

   public boolean getAsBool() {
      return as(Boolean.class);
   }

   public void setProperty(String name, FREObject value) {
      this.properties.put(name, value);
   }

   private <T> T as(Class<T> type) {
      if (!type.isInstance(this.value)) {
         throw new IllegalStateException("Type mismatch: the object is not a " + type.getSimpleName() + ".");
      }
      return type.cast(this.value);
   }
}
