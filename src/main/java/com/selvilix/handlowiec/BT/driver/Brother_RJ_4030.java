/*
 * Turns print requests for one Brother printer model into raw command bytes, and encodes text with
 * a charset encoder chosen at construction. The constructor accepts only Windows-1250 or
 * Windows-1252 and remembers which one, so getFontConfiguration can send the matching
 * character-table byte. getPrinterConfiguration and getFontConfiguration return fixed setup
 * sequences, and getCode maps line, page and font-style codes to bytes. The font-style codes also
 * update fontLineLength, so getFontLineLength reports the characters per line of whichever style
 * was requested last.
 */
package com.selvilix.handlowiec.BT.driver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class Brother_RJ_4030 extends PrinterCodes {
    /**
     * Built once in the constructor for the chosen charset and returned as is by getEncoder.
     */
    private CharsetEncoder encoder;
    /**
     * Read only by getFontConfiguration to pick the character-table byte. It holds a single flag,
     * because a combination of flags makes the constructor throw.
     */
    private int selectedCharset;
    /**
     * Characters per line for the current font style. It starts at 98, the small-style value,
     * until getCode changes it.
     */
    private int fontLineLength = 98;

    //Setup printer charset encoder
    public Brother_RJ_4030(int charset) {
        encoder = null;
        selectedCharset = charset;
        // Subset test on the bit mask: charset 4 (1252) gives 5 & 4 = 4 and is accepted, while
        // charset 2 (1251) gives 5 & 2 = 0 and is rejected. Zero, or the combination 5, passes
        // this test but then makes getCharsetText throw.
        if ((getSupportedCharsets() & charset) == charset) {
            encoder = Charset.forName(PrinterCodes.getCharsetText(charset)).newEncoder();
        } else {
            throw new UnsupportedOperationException("This charset for " + getModel() + " is not supported");
        }
    }

    @Override
    public String getModel() {
        return "Brother RJ-4030";
    }

    //Returns supported printer charsets
    @Override
    public int getSupportedCharsets() {
        return PrinterCodes.CHARSET_WINDOWS_1252 | PrinterCodes.CHARSET_WINDOWS_1250;
    }

    @Override
    public CharsetEncoder getEncoder() {
        return encoder;
    }

    @Override
    public byte[] getPrinterConfiguration() {
        // The sequence is the same whichever charset was chosen, and each call returns a new
        // array.
        ByteArrayOutputStream printerConfig = new ByteArrayOutputStream();
        printerConfig.write(0x1B);
        printerConfig.write(0x69);
        printerConfig.write(0x61);
        printerConfig.write(0x0);
        // printer initialization
        printerConfig.write(0x1B);
        printerConfig.write(0x40);
        printerConfig.write(0x1B);
        printerConfig.write(0x69);
        printerConfig.write(0x4C);
        printerConfig.write(0x0);
        printerConfig.write(0x1B);
        printerConfig.write(0x28);
        printerConfig.write(0x43);
        printerConfig.write(0x02);
        printerConfig.write(0x00);
        printerConfig.write(0x00);
        printerConfig.write(0x00);
        printerConfig.write(0x1B);
        printerConfig.write(0x28);
        printerConfig.write(0x63);
        printerConfig.write(0x04);
        printerConfig.write(0x00);
        printerConfig.write(0x00);
        printerConfig.write(0x00);
        printerConfig.write(0x00);
        printerConfig.write(0x00);
        return printerConfig.toByteArray();
    }

    @Override
    public byte[] getCode(int code) throws UnsupportedOperationException {
        // Every handled case returns its own new array, so no case falls through.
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
            case PrinterCodes.CODE_FONT_STYLE_NORMAL: {
                //double width off
                fontLineLength = 49;
                return new byte[]{
                        (byte) 0x1B,
                        (byte) 0x57,
                        (byte) 0x00
                };
            }
            case PrinterCodes.CODE_FONT_STYLE_SMALL: {
                //double width off, condensed
                fontLineLength = 98;
                return new byte[]{
                        (byte) 0x1B,
                        (byte) 0x57,
                        (byte) 0x00,
                        (byte) 0x1B,
                        (byte) 0x0F
                };
            }
            case PrinterCodes.CODE_FONT_STYLE_BIG: {
                //double width on
                fontLineLength = 23;
                return new byte[]{
                        (byte) 0x1B,
                        (byte) 0x57,
                        (byte) 0x00,
                        (byte) 0x1B,
                        (byte) 0x57,
                        (byte) 0x01
                };
            }
        }
        // Reached by any code with no case above, such as print time, print date, printer status
        // or the font-size codes, and fontLineLength is left unchanged.
        throw new UnsupportedOperationException("Unknown printer code");
    }

    @Override
    public byte[] getFontConfiguration() {
        ByteArrayOutputStream fontConfig = new ByteArrayOutputStream();

        fontConfig.write(0x1B);
        fontConfig.write(0x30);
        fontConfig.write(0x1B);
        // Select character table
        fontConfig.write(0x74);
        //1-WINDOWS-1250
        //2-WINDOWS-1252
        if (selectedCharset == PrinterCodes.CHARSET_WINDOWS_1252) {
            fontConfig.write(0x02);
        } else {
            fontConfig.write(0x01);
        }
        fontConfig.write(0x1B);
        fontConfig.write(0x6B);
        fontConfig.write(0x09);
        fontConfig.write(0x1B);
        fontConfig.write(0x58);
        fontConfig.write(0x00);
        fontConfig.write(0x20);
        fontConfig.write(0x00);
        return fontConfig.toByteArray();
    }

    @Override
    public int getFontLineLength() {
        // Returns the width of the last font style passed to getCode, or 98 if none has been
        // passed.
        return fontLineLength;
    }
}
