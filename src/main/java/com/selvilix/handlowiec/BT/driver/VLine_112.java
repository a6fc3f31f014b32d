/*
 * Produces raw command bytes for the VLine-112 printer and accepts any one of Windows-1250, 1251
 * or 1252. getCode maps line, page, font-style, time and date codes to bytes, and its font-style
 * cases set fontLineLength so that getFontLineLength matches the last style requested. lcdTextOn
 * and code128 share the encoder built in the constructor: each checks the text length, encodes the
 * text and wraps it in fixed bytes. lineSpacing builds a short command with one parameter byte,
 * and lcdTextOff returns a fixed command.
 */
package com.selvilix.handlowiec.BT.driver;

import java.io.ByteArrayOutputStream;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public final class VLine_112 extends PrinterCodes {
    private CharsetEncoder encoder;
    /**
     * Starts at 80, the small-style width, until getCode selects another style.
     */
    private int fontLineLength = 80;

    //Setup printer charset encoder
    public VLine_112(int charset) {
        encoder = null;
        // Each of the three single flags passes. Zero also passes the mask, and so does a
        // combination such as 3 (7 & 3 = 3), but getCharsetText then throws for either.
        if ((getSupportedCharsets() & charset) == charset) {
            encoder = Charset.forName(PrinterCodes.getCharsetText(charset)).newEncoder();
        } else {
            throw new UnsupportedOperationException("This charset for "+getModel()+" is not supported");
        }
    }

    @Override
    public String getModel() {
        return "VLine-112";
    }

    @Override
    public int getSupportedCharsets() {
        return PrinterCodes.CHARSET_WINDOWS_1250 | PrinterCodes.CHARSET_WINDOWS_1251 | PrinterCodes.CHARSET_WINDOWS_1252;
    }

    @Override
    public CharsetEncoder getEncoder() {
        return encoder;
    }

    @Override
    public byte[] getCode(int code) throws UnsupportedOperationException {
        // Each case returns its own array, so the order of cases does not matter and none falls
        // through.
        switch (code) {
            case PrinterCodes.CODE_LINE_FEED: {
                return new byte[]{(byte) 0x0A};
            }
            case PrinterCodes.CODE_FORM_FEED: {
                return new byte[]{(byte) 0x0C};
            }
            case PrinterCodes.CODE_CARRIAGE_RETURN: {
                return new byte[]{(byte) 0x0D};
            }
            case PrinterCodes.CODE_FONT_STYLE_SMALL: {
                fontLineLength = 80;
                return new byte[]{(byte) 0x12, (byte) 0x14, (byte) 0x0F};
            }
            case PrinterCodes.CODE_FONT_STYLE_NORMAL: {
                // 40 characters, half of the small style's 80. The big style halves it again to
                // 20.
                fontLineLength = 40;
                return new byte[]{(byte) 0x12, (byte) 0x14};
            }
            case PrinterCodes.CODE_FONT_STYLE_BIG: {
                fontLineLength = 20;
                return new byte[]{(byte) 0x12, (byte) 0x14, (byte) 0x0E};
            }
            case PrinterCodes.CODE_PRINT_TIME: {
                return new byte[]{(byte) 0x1B, (byte) 0x43};
            }
            case PrinterCodes.CODE_PRINT_DATE: {
                return new byte[]{(byte) 0x1B, (byte) 0x44};
            }
        }
        // Codes without a case, including printer status and the two font-size codes, throw here.
        throw new UnsupportedOperationException("Unknown printer code");
    }

    @Override
    public int getFontLineLength() {
        return fontLineLength;
    }

    @Override
    public byte[] lineSpacing(int dots){
        // The check matches the range of the single parameter byte: 255 is sent as 0xFF, and 256
        // would wrap to 0.
        if(dots<0 || dots>255) {
            throw new UnsupportedOperationException("lineSpacing must be beetween 0 and 255");
        }
        return new byte[]{(byte) 0x1B, (byte) 0x33, (byte)dots};
    }

    @Override
    public byte[] lcdTextOn(String text) {
        // Accepts 1 to 16 characters. A null text throws from length() before this check runs.
        if(text.length()<1 || text.length()>16) {
            throw new UnsupportedOperationException("lcdText length must be beetween 1 and 16");
        }
        ByteArrayOutputStream lcdOn = new ByteArrayOutputStream();
        lcdOn.write(0x17);//LCD on message
        try {
            // A character the chosen charset cannot encode becomes UnsupportedOperationException.
            // The encoded text sits between the leading 0x17 and the trailing 0x0A.
            lcdOn.write(encoder.encode(CharBuffer.wrap(text)).array());
        } catch (Exception e) {
            throw new UnsupportedOperationException("Unknown character in lcdText");
        }
        lcdOn.write(0x0A);
        return lcdOn.toByteArray();
    }

    @Override
    public byte[] lcdTextOff(){
        // Uses the same framing as lcdTextOn, with 0xFF in place of the text.
        return new byte[]{(byte) 0x17,(byte) 0xFF,(byte) 0x0A};
    }

    @Override
    public byte[] code128(String text, boolean hri){
        // Same 1 to 20 limit as the Mefa driver, but no centering spaces are added here.
        if(text.length()<1 || text.length()>20) {
            throw new UnsupportedOperationException("code128 length must be beetween 1 and 20");
        }
        ByteArrayOutputStream code128 = new ByteArrayOutputStream();
        code128.write(0x1B);
        // hri picks only the second command byte, and every byte after it is the same either way.
        if(hri) {
            code128.write(0x5A);
        } else {
            code128.write(0x7A);
        }
        code128.write(0x32);// Code128
        // A count of characters, which equals the encoded byte count here because all three
        // accepted charsets use one byte per character: a 12-character text sends 12.
        code128.write(text.length());//Data length
        code128.write(0x50);//Barcode height
        try {
            code128.write(encoder.encode(CharBuffer.wrap(text)).array());
        } catch (Exception e) {
            throw new UnsupportedOperationException("Unknown character in code128");
        }
        return code128.toByteArray();
    }
}
