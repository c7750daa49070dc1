/*
 * Wraps a string's bytes, encoded with the platform default charset, as an in-memory input stream.
 */
package com.drarodor.cloud2.request2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringStreams {


    public static InputStream toInputStream(String text){
      return   new ByteArrayInputStream(text.getBytes());

    }
}
