// Stand-in for the "Decoder" BASE64Encoder library class (not the real one): hands on to
// android.util.Base64; lines are broken every 76 characters.
package Decoder;

import android.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
