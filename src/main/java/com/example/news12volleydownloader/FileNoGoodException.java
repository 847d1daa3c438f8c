/*
 * Checked exception holding only a message, so callers must catch it.
 */
package com.example.news12volleydownloader;

public class FileNoGoodException extends Exception {
   public FileNoGoodException(String msg) {
      super(msg);
   }
   private static final long serialVersionUID = 1L;
}
