package com.selterix.commons.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Lee el contenido del recurso raw (bien sea .HTML o cualquier tipo de
 * texto plano) cuyo ID es 'r_id' y lo retorna como String, sin los
 * saltos de línea.
 */

public class RawResourceReader {

    /**
     * Lines are joined with no separator, so words on adjacent lines touch. Decoding uses the
     * platform default charset. On IOException the text read so far is returned.
     */
    public static String readRawResource(int r_id, Context c) {

        InputStream inputStream = c.getResources().openRawResource(r_id);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

        String s_line;
        String result = "";

        try {
            while ((s_line = in.readLine()) != null) {
                result += s_line;
            }
            // The streams are not closed if readLine throws.
            inputStream.close();
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

}
