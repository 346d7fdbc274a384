/*
 * Turns a text or URL into a 512×512 QR code bitmap. ZXing encodes the string into a bit matrix.
 * Each matrix cell is mapped to one of two colors read from the app resources. The resulting pixel
 * array is then copied into a new ARGB_8888 bitmap.
 */
package com.calmevel.zilihj.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtils {

    private static final int QR_WIDTH = 512;
    private static final int QR_HEIGHT = 512;


    public static Bitmap createQRImage(String url) {
        try {
            //判断URL合法性
            if (TextUtils.isEmpty(url)) {
                // Null or empty input returns no image instead of reaching the encoder.
                return null;
            }

                //组装二维码数据
                new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
                // Colors come from the application resources, so BaseApplication.getInstance()
                // must already return the running application when this is called.
                int BLACK = BaseApplication.getInstance().getResources().getColor(R.color.color_F6F6F6);
                int WHITE = BaseApplication.getInstance().getResources().getColor(R.color.color_9198A3);
                Hashtable<EncodeHintType, String> hst = new Hashtable<>();
                // UTF-8 lets non-ASCII text, such as Chinese characters, be encoded.
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                //参数，编码值，编码类型，生成图片宽度，生成图片高度，设置参数
                QRCodeWriter q = new QRCodeWriter();
                BitMatrix bitMatrix = q.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
                        // Row-major buffer: pixel (x, y) sits at y * 512 + x, so (3, 2) is index
                        // 1027.
                        int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                for (int y = 0; y < QR_HEIGHT; ++y) {
                    for (int x = 0; x < QR_WIDTH; ++x) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * QR_WIDTH + x] = WHITE;
                        } else {
                            pixels[y * QR_WIDTH + x] = BLACK;
                        }
                    }
                }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);

            // The stride equals the width because rows are packed with no padding.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Reached only when encoding throws, so callers must handle a null bitmap.
        return null;
    }
}
