package com.selvilix.handlowiec.BT.driver;

import java.nio.charset.CharsetEncoder;

/**
 * Base class for printer drivers. Command methods throw UnsupportedOperationException unless a
 * driver overrides them, so callers must handle it. The configuration methods default to empty
 * arrays, and the width and charset queries default to zero.
 */
public class PrinterCodes {
    //Printer codes
    public static final int CODE_LINE_FEED=6;
    /**
     * Command codes are plain ints passed to getCode, not bit flags. A driver throws for any code
     * it has no case for.
     */
    public static final int CODE_FORM_FEED=7;
    public static final int CODE_CARRIAGE_RETURN=5;
    public static final int CODE_FONT_SIZE_NORMAL=3;
    public static final int CODE_FONT_SIZE_DOUBLE=4;
    public static final int CODE_FONT_STYLE_NORMAL=0;
    public static final int CODE_FONT_STYLE_BIG=1;
    public static final int CODE_FONT_STYLE_SMALL=2;
    public static final int CODE_PRINT_TIME=8;
    public static final int CODE_PRINT_DATE=9;
    public static final int CODE_PRINTER_STATUS=10;

    //Printer charsets
    public static final int CHARSET_WINDOWS_1250   = 0x1;
    /**
     * Charset values are distinct bits, so drivers can OR them into a getSupportedCharsets mask.
     */
    public static final int CHARSET_WINDOWS_1251   = 0x2;
    public static final int CHARSET_WINDOWS_1252   = 0x4;

    //Converts for user readable format PrinterCodes charset code to java charset code so we can setup java encoder
    public static String getCharsetText(int charset) {
        // Accepts exactly one flag. A combined mask or 0 throws.
        switch (charset) {
            case (CHARSET_WINDOWS_1250): {
                return "WINDOWS-1250";
            }
            case (CHARSET_WINDOWS_1251): {
                return "WINDOWS-1251";
            }
            case (CHARSET_WINDOWS_1252): {
                return "WINDOWS-1252";
            }
            default:{
                throw new UnsupportedOperationException("Unknown charset");
            }
        }
    }

    //Returns encoder for printer
    public CharsetEncoder getEncoder() {
        throw new UnsupportedOperationException("Unknown codePage");
    }

    //Returns human readable printer model
    public String getModel() {
        throw new UnsupportedOperationException("Unknown printer model");
    }

    //Returns control code for printer
    public byte[] getCode(int code) {
        throw new UnsupportedOperationException("Unknown printer code");
    }

    //Returns command to feed number of lines
    public byte[] paperFeed(int lines) {
        throw new UnsupportedOperationException("Unknown printer paperFeed code");
    }

    //Returns command to set lines spaceing
    public byte[] lineSpacing(int dots){
        throw new UnsupportedOperationException("Unknown printer lineSpacing code");
    }

    //Returns lcd text on command for printer
    public byte[] lcdTextOn(String text){
        throw new UnsupportedOperationException("Unknown printer lcdTextOn code");
    }

    //Returns lcd text off command for printer
    public byte[] lcdTextOff(){
        throw new UnsupportedOperationException("Unknown printer lcdTextOff code");
    }

    //Returns line command for printer
    public byte[] graphLine(){
        throw new UnsupportedOperationException("Unknown printer graphLine code");
    }

    //Returns code128 barcode command for printer
    public byte[] code128(String text, boolean hri){
        throw new UnsupportedOperationException("Unknown printer code128 code");
    }

    //Returns font config for printer
    public byte[] getFontConfiguration(){
        return new byte[0];
    }

    //Returns printer configuration for printer
    public byte[] getPrinterConfiguration(){
        return new byte[0];
    }

    //Returns charsets this printer supports as a bit mask
    public int getSupportedCharsets() {
        // Zero means no charset, so a driver constructor that tests against this mask would accept
        // nothing but 0.
        return 0;
    }

    //Returns whether the font fits in one line only
    public boolean isFontOneLineOnly(int fontSizeCode){
        return false;
    }

    //Returns maximum fonts characters in one line
    public int getFontLineLength(){
        // Zero means the driver does not track line width.
        return 0;
    }
}
