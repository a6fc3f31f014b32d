/*
 * Produces raw command bytes for one Mefa printer model, which supports only the Windows-1250
 * charset. getCode maps line, page, font-style, time and date codes to bytes, and its font-style
 * cases set fontLineLength, which getFontLineLength reports. code128 reads that current line
 * length to pad a barcode with leading spaces, so the font style chosen beforehand shifts the
 * barcode. The encoder built in the constructor turns the barcode text into bytes.
 */
package com.selvilix.handlowiec.BT.driver;

import java.io.ByteArrayOutputStream;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class Mefa_12 extends PrinterCodes {
    private CharsetEncoder encoder;
    /**
     * Starts at 83, the small-style width, until a font style goes through getCode.
     */
    private int fontLineLength = 83;

    //Setup printer charset encoder
    public Mefa_12(int charset) {
        encoder = null;
        // Only flag 1 (Windows-1250) passes and gets an encoder. Zero also passes the mask test,
        // but getCharsetText(0) then throws.
        if ((getSupportedCharsets() & charset) == charset) {
            encoder = Charset.forName(PrinterCodes.getCharsetText(charset)).newEncoder();
        } else {
            throw new UnsupportedOperationException("This charset for " + getModel() + " is not supported");
        }
    }

    @Override
    public String getModel() {
        return "Mefa 12";
    }

    //Returns supported printer charsets
    @Override
    public int getSupportedCharsets() {
        return PrinterCodes.CHARSET_WINDOWS_1250;
    }

    @Override
    public CharsetEncoder getEncoder() {
        return encoder;
    }

    @Override
    public byte[] getPrinterConfiguration() {
        // This model has no printer setup sequence, so an empty array is returned.
        return new byte[0];
    }

    @Override
    public byte[] getCode(int code) throws UnsupportedOperationException {
        switch (code) {
            case PrinterCodes.CODE_LINE_FEED: {
                return new byte[]{(byte) 0x0A};
            }
            case PrinterCodes.CODE_FORM_FEED: {
                // Form feed sends the same single byte as line feed on this model.
                return new byte[]{(byte) 0x0A};
            }
            case PrinterCodes.CODE_CARRIAGE_RETURN: {
                return new byte[]{(byte) 0x0D};
            }
            case PrinterCodes.CODE_FONT_STYLE_NORMAL: {
                // 52 characters per line, and the big style's 26 is exactly half of that.
                fontLineLength = 52;
                return new byte[]{(byte) 0x12, (byte) 0x1B, (byte) 0x46, (byte) 0x1B, (byte)0x45};
            }
            case PrinterCodes.CODE_FONT_STYLE_SMALL: {
                fontLineLength = 83;
                return new byte[]{(byte) 0x12, (byte) 0x1B, (byte) 0x46, (byte) 0x0F};
            }
            case PrinterCodes.CODE_FONT_STYLE_BIG: {
                fontLineLength = 26;
                return new byte[]{(byte) 0x12, (byte) 0x1B, (byte) 0x46, (byte) 0x0E};
            }
            // Time and date are available as two-byte commands here, unlike in the Brother driver.
            case PrinterCodes.CODE_PRINT_TIME: {
                return new byte[]{(byte) 0x1B, (byte) 0x63};
            }
            case PrinterCodes.CODE_PRINT_DATE: {
                return new byte[]{(byte) 0x1B, (byte) 0x64};
            }
        }
        // Codes without a case, such as printer status or the font sizes, end here.
        throw new UnsupportedOperationException("Unknown printer code");
    }

    @Override
    public byte[] getFontConfiguration() {
        // A single fixed sequence, since Windows-1250 is the only charset accepted.
        return new byte[]{(byte) 0x1B, (byte) 0x40, (byte) 0x1B, (byte) 0x65, 0x00, (byte) 0x1B, 0x30, (byte) 0x1B, (byte) 0x52, 0x0B};
    }

    @Override
    public boolean isFontOneLineOnly(int fontSizeCode) {
        // True only for the big style, which has the shortest line at 26 characters.
        return fontSizeCode == PrinterCodes.CODE_FONT_STYLE_BIG;
    }

    @Override
    public int getFontLineLength() {
        return fontLineLength;
    }

    @Override
    public byte[] code128(String text, boolean hri) {
        // Lengths outside 1 to 20 are rejected before any bytes are built, and a null text throws
        // from length() instead.
        if (text.length() < 1 || text.length() > 20) {
            throw new UnsupportedOperationException("code128 length must be beetween 1 and 20");
        }
        ByteArrayOutputStream code128 = new ByteArrayOutputStream();
        //Leading spaces to center the barcode
        int enterKeys = (getFontLineLength()-text.length())/3;
        for(int i=0;i<enterKeys;i++) {
            code128.write(0x20);
        }
        code128.write(0x1B);
        code128.write(0x28);
        code128.write(0x42);
        // Text length plus 7, so 12 characters give 19. write keeps only the low byte, and the
        // 20-character limit keeps the value at 27 or less.
        code128.write(text.length()+7);
        code128.write(0x00);
        code128.write(0x06);
        code128.write(0x02);
        code128.write(0x00);
        code128.write(0x50); //barcode height
        code128.write(0x00);
        if(hri) {
            code128.write(0x00);
        } else {
            code128.write(0x02);
        }
        code128.write(0x42);
        // The encoder reports a character outside Windows-1250 as an exception, which is rethrown
        // as UnsupportedOperationException, so callers see one exception type for bad barcode
        // text.
        try {
            code128.write(encoder.encode(CharBuffer.wrap(text)).array());//Print barcode
        } catch (Exception e) {
            throw new UnsupportedOperationException("Unknown character in code128");
        }
        return code128.toByteArray();
    }
}
