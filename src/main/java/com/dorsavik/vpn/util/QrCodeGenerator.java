/*
 * Renders text as a square black-on-white QR code bitmap with ZXing. generateQrBitmap encodes the
 * text as UTF-8 into a size-by-size bit matrix, copies every module into an ARGB pixel array and
 * builds the bitmap from it, returning null if any step throws. A static map of ZXing decode hints
 * is filled once when the class loads.
 */
package com.dorsavik.vpn.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class QrCodeGenerator {
    public static final QrCodeGenerator instance = new QrCodeGenerator();
    private static final Map hints;

    static {
        // Keyed by DecodeHintType, it lists seventeen barcode formats under POSSIBLE_FORMATS and
        // UTF-8 under CHARACTER_SET.
        EnumMap enumMap = new EnumMap(DecodeHintType.class);
        hints = enumMap;
        BarcodeFormat qrCode = BarcodeFormat.QR_CODE;
        ArrayList formats = CollectionsKt.arrayListOf(new BarcodeFormat[]{BarcodeFormat.AZTEC, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417, qrCode, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION});
        enumMap.put(DecodeHintType.TRY_HARDER, qrCode);
        enumMap.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        enumMap.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    private QrCodeGenerator() {
    }

    // Uses a size of 800 when the size argument is flagged as omitted
    public static Bitmap generateQrBitmap$default(QrCodeGenerator qrCodeGenerator, String text, int size, int mask, Object marker) {
        if ((mask & 2) != 0) {
            size = 800;
        }
        return qrCodeGenerator.generateQrBitmap(text, size);
    }

    public final Bitmap generateQrBitmap(String text, int size) {
        Intrinsics.checkNotNullParameter(text, "text");

        try {
            HashMap encodeHints = new HashMap();
            encodeHints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();

            // ZXing scales the code and its quiet zone to fill the requested width and height;
            // empty text or a negative size makes encode throw.
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size, encodeHints);

            // Pixels are stored row by row at y * size + x; for size 800 that is 640,000 ints, and
            // module (3, 2) lands at index 1603.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x, y)) {
                        pixels[(y * size) + x] = Color.BLACK;
                    } else {
                        pixels[(y * size) + x] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // A stride of size matches the row layout used to fill the array.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is only printed, so callers must check for a null bitmap.
            return null;
        }
    }
}
