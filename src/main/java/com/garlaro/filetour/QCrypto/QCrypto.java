package com.garlaro.filetour.QCrypto;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/** Decodes the downinfo payload: Base64 of the UTF-8 JSON text. */
public class QCrypto {
    public QCrypto() {}

    /** The JSON text, or null when enc is not Base64 of valid UTF-8. */
    public String dec_f(char[] enc, int len) {
        try {
            byte[] data = Base64.decode(new String(enc, 0, len), Base64.DEFAULT);
            return Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(data)).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
