/*
 * Builds a byte buffer of printer commands and encoded text for one of four printer models; the
 * caller reads it later with printContents. The constructor picks a PrinterCodes implementation
 * from the model number, and later methods ask it for command bytes, the character encoder, the
 * line length and whether the current font must be sent again for each line. Simple methods append
 * one command or one string, while the layout methods pad values with spaces into fixed-width
 * columns, wrap text at word boundaries and draw dash or equals rules. Two fields steer this:
 * charsInLine decides whether an open line must be ended before a new block starts, and actualFont
 * holds the last font code sent through appendCode. Output is appended strictly in call order, so
 * a font must be selected before the text that relies on it.
 */
package com.selvilix.handlowiec.BT.driver;

import android.content.Context;

import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.CharBuffer;

/**
 * One instance owns one output buffer; resetPrintContents swaps in a fresh buffer but keeps the
 * same model.
 */
public class BluetoothPrinter {
	/**
	 * Static, so every instance shares it: each constructor overwrites it with its own model's
	 * configuration, and it stays an empty array until the first instance is built.
	 */
	private static byte[] printerConfiguration = {};
	private Context context;
	/**
	 * Model-specific command table. After a successful construction it is never null, because an
	 * unknown model throws.
	 */
	private PrinterCodes printer = null;	
	/**
	 * Collects all output in memory; nothing is sent to a device by this class.
	 */
	private ByteArrayOutputStream printerStream = null;
	/**
	 * Counts only the encoded bytes added by appendRawString. Direct writes in the layout methods
	 * leave it unchanged; codes 6 and 7 and resetPrintContents reset it to zero.
	 */
	private int charsInLine = 0;
	/**
	 * Model numbers the constructor accepts; any other value makes it throw
	 * UnsupportedOperationException.
	 */
	public static final int MODEL_VLINE_112 = 0;
	public static final int MODEL_VLINE_112_v2 = 1;
	public static final int MODEL_MEFA_12 = 2;
	public static final int MODEL_BROTHER_RJ_4030 = 3;

	/**
	 * Alignment values for appendLineString; any value other than CENTER or RIGHT is treated as
	 * left alignment.
	 */
	public static final int TEXT_ALIGN_LEFT = 0;
	public static final int TEXT_ALIGN_CENTER = 1;
	public static final int TEXT_ALIGN_RIGHT = 2;
	
	/**
	 * Last of the three font-style codes passed to appendCode, starting at 0. It is sent again
	 * before lines when the model reports that this font holds for one line only.
	 */
	private int actualFont = 0;

	/**
	 * deviceCollation is handed to the model class unchanged. When model matches no case, printer
	 * stays null, no buffer is created and the exception below is thrown.
	 */
	public BluetoothPrinter(Context mcontext, int model,
			int deviceCollation) throws UnsupportedOperationException {
		context = mcontext;
		switch (model) {
		case MODEL_VLINE_112:
			printer = new VLine_112(deviceCollation);
			break;
		case MODEL_VLINE_112_v2:
			printer = new VLine_112_v2(deviceCollation);
			break;
		case MODEL_MEFA_12:
			printer = new Mefa_12(deviceCollation);
			break;
		case MODEL_BROTHER_RJ_4030:
			printer = new Brother_RJ_4030(deviceCollation);
			break;
		}
		if (printer != null)
			printerStream = new ByteArrayOutputStream();
		else
			throw new UnsupportedOperationException("Unknown printer model");
		// This runs only after the null check, so the static configuration now reflects this
		// instance's model.
		printerConfiguration = printer.getPrinterConfiguration();
	}

	/**
	 * Returns the configuration of the most recently constructed instance, or an empty array if
	 * none has been built yet.
	 */
	public static byte[] getPrinterConfiguration() {
		return printerConfiguration;
	}

	/**
	 * ByteArrayOutputStream.toByteArray returns a copy. The buffer is not cleared, so later calls
	 * include everything appended so far.
	 */
	public byte[] printContents() {
		return printerStream.toByteArray();
	}

	/**
	 * Discards all buffered output and starts again with the model's font configuration bytes. The
	 * constructor's buffer starts empty and lacks these bytes. charsInLine is cleared because the
	 * new buffer has no open line.
	 */
	public void resetPrintContents() {
		printerStream = null;
		printerStream = new ByteArrayOutputStream();
		charsInLine = 0;
		try {
			printerStream.write(printer.getFontConfiguration());
		} catch (IOException e) {
			throw new UnsupportedOperationException("printer font configuration send failed");
		}
	}


	/**
	 * Writes the encoded text with no padding and no line feed, and adds the encoded byte count to
	 * charsInLine. That count is what makes textLine, textDoubleLine and appendLineString end the
	 * line first. Encoder or write failures are rethrown as UnsupportedOperationException.
	 */
	public void appendRawString(String content)
			throws UnsupportedOperationException {

		try {
			byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(content)).array();
			printerStream.write(bytes);
			charsInLine += bytes.length;
		} catch (Exception e) {
			throw new UnsupportedOperationException("appendRawString failed");
		}
	}

	public void appendLineString(String content, int align) {
			appendLineString(content, align, 0);
	}

	/**
	 * paddingSigns narrows the usable width. Example: a line length of 32 with paddingSigns 2
	 * leaves 30 characters per printed line.
	 */
	public void appendLineString(String content, int align, int paddingSigns) {
		if (paddingSigns < 0 || paddingSigns > 4)
			throw new UnsupportedOperationException("appendLineString paddingSigns must be beetween 0 and 4");
		appendLineString(content, align, paddingSigns, printer.getFontLineLength(), 0);
	}
	
	/**
	 * Word-wraps content to lineLength minus paddingSigns characters and writes each printed line
	 * as spaces, encoded text and a line feed. lineLength is a parameter so callers can wrap
	 * inside a narrower area. line2Padding adds extra leading spaces to every line after the
	 * first, so continuation lines can line up under text that began further right.
	 */
	private void appendLineString(String content, int align, int paddingSigns, int lineLength, int line2Padding) {
		// Leading and trailing spaces are dropped, so an all-space string prints nothing beyond a
		// possible leading line feed.
		String remainder = content.trim();
		int line = 0;

		try {
			// Ends a line left open by appendRawString so the wrapped text starts on its own line.
			// The layout methods' direct writes do not raise charsInLine, so text written that way
			// stays on the same row.
			if (charsInLine > 0)
				appendCode(PrinterCodes.CODE_LINE_FEED);
			
			// Each pass prints one full line and keeps the rest in remainder until the rest fits
			// in the usable width.
			while (remainder.length() > (lineLength-paddingSigns)) {
				// When the model reports that the current font lasts only one line, its code is
				// sent again before each printed line.
				if (printer.isFontOneLineOnly(actualFont))
					appendCode(actualFont);

				boolean ok = true;
				line++;
				String buf2 = "";
				String[] splitter = remainder.split(" ");
				// If any word is wider than the usable width, wrapping stops here. The whole
				// remainder, including words that would fit, then goes to the final block as one
				// unwrapped line.
				for (String word : splitter)
					if (word.length() > (lineLength-paddingSigns)) { // wyraz dluzszy niz linia
						ok = false;
						break;
					}
				// a word that does not fit is printed whole below
				if (!ok)
					break;
				if (splitter.length > 0) {
					String buf = remainder;
					int dropped = 0;
					// drop words from the end until the rest fits in the line
					while (buf.length() > (lineLength-paddingSigns)) {
						dropped++;
						// Rebuilds buf from the first splitter.length - dropped words joined by
						// single spaces. Example: with a width of 10, "alpha beta gamma" (16)
						// becomes "alpha beta" (10) at dropped 1, which ends the loop and leaves
						// "gamma" for the final block.
						for (int j = 0; j < splitter.length - dropped; j++) {
							if (j == 0)
								buf = splitter[j];
							else
								buf = buf + " " + splitter[j];
						}
					}
					// free is the unused width of this line. Centring takes half of it rounded
					// down (free 5 gives 2 spaces), right alignment takes all of it, and left
					// alignment writes only paddingSigns spaces. Right-aligned text therefore ends
					// paddingSigns columns before lineLength.
					int free = (lineLength-paddingSigns) - buf.length();
					int sign;
					if (align == TEXT_ALIGN_CENTER)
						sign = free / 2;
					else if (align == TEXT_ALIGN_RIGHT)
						sign = free;
					else
						sign = paddingSigns;
					// line counts printed lines, so the extra indent skips only the first one.
					if (line>1) sign += line2Padding;
					for (int i = 0; i < sign; i++)
						printerStream.write(32);

					byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(buf)).array();
					printerStream.write(bytes);
					appendCode(PrinterCodes.CODE_LINE_FEED);

					try {
						// buf is the leading words of remainder joined by single spaces, so its
						// length marks where the printed part ends. The catch yields an empty
						// remainder if that index lies past the end.
						buf2 = remainder.substring(buf.length()).trim();
					} catch (IndexOutOfBoundsException e) {
						buf2 = "";
					}
				} else {
					byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(remainder)).array();
					printerStream.write(bytes);
					appendCode(PrinterCodes.CODE_LINE_FEED);
					buf2 = "";
				}
				remainder = buf2;
			}
			// Prints the last piece, or the whole text when it fit from the start or held an
			// over-long word, using the same padding rules. An empty remainder prints nothing.
			if (!remainder.equals("")) {
				if (printer.isFontOneLineOnly(actualFont))
					appendCode(actualFont);
				line++;
				remainder = remainder.trim();
				int free = (lineLength-paddingSigns) - remainder.length();
				int sign;
				if (align == TEXT_ALIGN_CENTER)
					sign = free / 2;
				else if (align == TEXT_ALIGN_RIGHT)
					sign = free;
				else
					sign = paddingSigns;
				if (line>1) sign += line2Padding;
				for (int i = 0; i < sign; i++)
					printerStream.write(32);
				byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(remainder)).array();
				printerStream.write(bytes);
				appendCode(PrinterCodes.CODE_LINE_FEED);
			}
		} catch (Exception e) {
			// Any failure inside, including an encoder error, surfaces as
			// UnsupportedOperationException. Whatever was written before the failure stays in the
			// buffer.
			throw new UnsupportedOperationException("appendLineString failed");
		}
	}

	/**
	 * Writes one line: paddingSigns spaces, the left text, a run of spaces, then the right text,
	 * which ends paddingSigns columns before the line end. Example: line length 32, padding 2,
	 * "Total" and "12.50" give free = 32 - 4 - 5 - 5 = 18, so 30 characters are written. It does
	 * not end an open line first; its closing line feed resets charsInLine.
	 */
	public void appendLeftAndRightSideLine(String alignLeftContent,
			String alignRightContent, int paddingSigns) {
		if (paddingSigns < 0 || paddingSigns > 4)
			throw new UnsupportedOperationException("appendLeftAndRightSideLine paddingSigns must be beetween 0 and 4");
		if (printer.isFontOneLineOnly(actualFont))
			appendCode(actualFont);

		alignLeftContent = alignLeftContent.trim();
		alignRightContent = alignRightContent.trim();
		int free = printer.getFontLineLength() - (paddingSigns*2) - alignLeftContent.length()
				- alignRightContent.length();
		// space is free minus one, so the check requires at least one blank between the two texts.
		// When it throws, only the font code sent above may already be in the buffer.
		int space = free - 1;

		if (space < 0)
			throw new UnsupportedOperationException("appendLeftAndRightSideLine maxlength exceeded");
		for (int i = 0; i < paddingSigns; i++)
			printerStream.write(32);
		try {
			byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(alignLeftContent)).array();
			printerStream.write(bytes);
			for (int i = 0; i < free; i++)
				printerStream.write(32);
			bytes = printer.getEncoder().encode(CharBuffer.wrap(alignRightContent)).array();
			printerStream.write(bytes);
			appendCode(PrinterCodes.CODE_LINE_FEED);
		} catch (Exception e) {
			throw new UnsupportedOperationException("appendLeftAndRightSideLine failed");
		}
	}

	public String getModel() throws UnsupportedOperationException {
		return printer.getModel();
	}

	/**
	 * Looks up the model's bytes for code and appends them. A line feed or form feed clears
	 * charsInLine, and a font-style code is stored in actualFont for the one-line-only resend. The
	 * lookup runs outside the try, so an exception from getCode reaches the caller unwrapped.
	 */
	public void appendCode(int code) throws UnsupportedOperationException {
		byte[] printercode = printer.getCode(code);
		try {
			printerStream.write(printercode);
			// codes 6 and 7 end the line, codes 0, 1 and 2 select the font
			if (code == PrinterCodes.CODE_LINE_FEED
					|| code == PrinterCodes.CODE_FORM_FEED)
				charsInLine = 0;
			if (code == PrinterCodes.CODE_FONT_STYLE_SMALL
					|| code == PrinterCodes.CODE_FONT_STYLE_NORMAL
					|| code == PrinterCodes.CODE_FONT_STYLE_BIG)
				actualFont = code;

		} catch (Exception e) {
			throw new UnsupportedOperationException("appendCode failed");

		}
	}

	/**
	 * Appends the model's paper-feed bytes for the given number of lines; charsInLine and
	 * actualFont are left unchanged.
	 */
	public void paperFeed(int lines) throws UnsupportedOperationException {
		byte[] printercode = printer.paperFeed(lines);
		try {
			printerStream.write(printercode);
		} catch (Exception e) {
			throw new UnsupportedOperationException("paperFeed append code failed");
		}
	}

	/**
	 * The bytes come from the model outside the try, and only the write is wrapped. graphLine and
	 * code128 below follow the same pattern.
	 */
	public void lcdTextOn(String text) throws UnsupportedOperationException {
		byte[] printercode = printer.lcdTextOn(text);
		try {
			printerStream.write(printercode);
		} catch (Exception e) {
			throw new UnsupportedOperationException("lcdTextOn append code failed");
		}
	}

	public void lcdTextOff() throws UnsupportedOperationException {
		byte[] printercode = printer.lcdTextOff();
		try {
			printerStream.write(printercode);
		} catch (Exception e) {
			throw new UnsupportedOperationException("lcdTextOff append code failed");
		}
	}

	/**
	 * Draws a full-width row of dashes in the current font. An open raw line is ended first, the
	 * font is sent again if it lasts one line, and a line feed follows the row. The row goes
	 * through appendRawString, so charsInLine rises to the line length and the closing feed clears
	 * it again.
	 */
	public void textLine() {
		if (charsInLine>0)
			appendCode(PrinterCodes.CODE_LINE_FEED);

		if (printer.isFontOneLineOnly(actualFont))
			appendCode(actualFont);

		String linia = "";
		for (int i = 0; i < printer.getFontLineLength(); i++)
			linia += "-";
		appendRawString(linia);
		appendCode(PrinterCodes.CODE_LINE_FEED);
	}

	/**
	 * Same steps as textLine, but the row is built from equals signs, one character at a time up
	 * to getFontLineLength.
	 */
	public void textDoubleLine() {
		if (charsInLine>0)
			appendCode(PrinterCodes.CODE_LINE_FEED);
		
		if (printer.isFontOneLineOnly(actualFont))
			appendCode(actualFont);

		String linia = "";
		for (int i = 0; i < printer.getFontLineLength(); i++)
			linia += "=";
		appendRawString(linia);
		appendCode(PrinterCodes.CODE_LINE_FEED);
		
	}

	public void graphLine() throws UnsupportedOperationException {
		byte[] printercode = printer.graphLine();
		try {
			printerStream.write(printercode);
		} catch (Exception e) {
			throw new UnsupportedOperationException("graphLine append code failed");
		}
	}

	public void code128(String code, boolean showNumbers)
			throws UnsupportedOperationException {
		byte[] printercode = printer.code128(code, showNumbers);
		try {
			printerStream.write(printercode);
		} catch (Exception e) {
			throw new UnsupportedOperationException("code128 append code failed");
		}
	}

	
	
	/**
	 * Formatuje naglowek
	 */
	public void naglowekPozycjiNaDokumencieHeader(String licz,
            String uom, String netto, String cenaBezRabatu, String rabat,
            String stawka, String cenaPoRabacie, String wartoscVat, boolean
            orginal, String korekta, String rabatWartosc) {
        // The arguments are passed on in the same order.
        naglowekPozycjiNaDokumencie(licz, uom, netto, cenaBezRabatu, rabat,
                stawka, cenaPoRabacie, wartoscVat, orginal, korekta,
                rabatWartosc);
    }
	
    /**
     * Lays out a column header in the small font. After an equals rule, row one holds licz and
     * uom, and rows two and three hold four right-aligned columns each. The line is split into
     * four columns of getFontLineLength / 4, and the last column gets the remainder so a row fills
     * the line exactly. Example: a length of 83 gives widths 20, 20, 20 and 23.
     */
    private void naglowekPozycjiNaDokumencie(String licz, String uom, String netto, String cenaBezRabatu, String rabat,
			String stawka, String cenaPoRabacie, String wartoscVat, boolean orginal, String korekta, String rabatWartosc) {
		
		appendCode(PrinterCodes.CODE_FONT_STYLE_SMALL);
		// The check runs after the small font code has been appended, so a short line length
		// throws with that code already in the buffer.
		if (printer.getFontLineLength() < 80)
			throw new UnsupportedOperationException("naglowekPozycjiNaDokumencie append code failed - line length must be 80 or more");
		
		int dataSize = printer.getFontLineLength() / 4;  
		int remainingDataSize = printer.getFontLineLength() - (dataSize * 4); // reszta z dzielenia
		
		try {
			textDoubleLine();
			
			// Kolumna 1
			printerStream.write(32);

            byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(licz))).array();
            printerStream.write(bytes);

            // KOLUMNA 2
            for (int i=0;i<2;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(uom))).array();
            printerStream.write(bytes);
			appendCode(PrinterCodes.CODE_LINE_FEED);

			int free;
			if (orginal){
				// KOLUMNA 3
				free=dataSize-netto.length();
				// A value longer than its column makes free negative, so no spaces are written and
				// every later column on the row shifts right by the overflow.
				for (int i=0;i<free;i++)
					printerStream.write(32);

                bytes = printer.getEncoder().encode(CharBuffer.wrap(netto)).array();
                printerStream.write(bytes);
	
				//KOLUMNA 4
				free=dataSize-rabatWartosc.length();
				for (int i=0;i<free;i++)
					printerStream.write(32);

                bytes = printer.getEncoder().encode(CharBuffer.wrap(rabatWartosc)).array();
                printerStream.write(bytes);
			} else{
				// Without orginal, the first two columns of this row are left blank, dataSize * 2
				// spaces.
				free=dataSize*2;
				for (int i=0;i<free;i++)
					printerStream.write(32);
			}

			// KOLUMNA 5
			free=dataSize-stawka.length();
			for (int i=0;i<free;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(stawka)).array();
            printerStream.write(bytes);
			
			// KOLUMNA 6
			free=(dataSize)+remainingDataSize-rabat.length();
			for (int i=0;i<free;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(rabat)).array();
            printerStream.write(bytes);
			
			appendCode(PrinterCodes.CODE_LINE_FEED);
			
			// The third row is chosen by orginal too: cenaBezRabatu and korekta, or netto and
			// cenaBezRabatu.
			if (orginal){
				// KOLUMNA 3
				free=dataSize-cenaBezRabatu.length();
				for (int i=0;i<free;i++)
					printerStream.write(32);
                bytes = printer.getEncoder().encode(CharBuffer.wrap(cenaBezRabatu)).array();
                printerStream.write(bytes);
	
				//KOLUMNA 4
				free=dataSize-korekta.length();
				for (int i=0;i<free;i++)
					printerStream.write(32);

                bytes = printer.getEncoder().encode(CharBuffer.wrap(korekta)).array();
                printerStream.write(bytes);
			} else{
				// KOLUMNA 3
				free=dataSize-netto.length();
				for (int i=0;i<free;i++)
					printerStream.write(32);
                bytes = printer.getEncoder().encode(CharBuffer.wrap(netto)).array();
                printerStream.write(bytes);
	
				//KOLUMNA 4
				free=dataSize-cenaBezRabatu.length();
				for (int i=0;i<free;i++)
					printerStream.write(32);

                bytes = printer.getEncoder().encode(CharBuffer.wrap(cenaBezRabatu)).array();
                printerStream.write(bytes);
			}
			
			// KOLUMNA 5
			free=dataSize-cenaPoRabacie.length();
			for (int i=0;i<free;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(cenaPoRabacie)).array();
            printerStream.write(bytes);
			
			// KOLUMNA 6
			free=(dataSize)+remainingDataSize-wartoscVat.length();
			for (int i=0;i<free;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(wartoscVat)).array();
            printerStream.write(bytes);
			
			// The third row has no line feed of its own. Its direct writes leave charsInLine at
			// zero, so textLine adds no line feed before its dashes either.
			textLine();

			
		} catch (Exception e) {
			throw new UnsupportedOperationException("naglowekPozycjiNaDokumencie append code failed");
		}		
	}
	
	/**
	 * Formatuje pozycje
	 */
	public void pozycjaNaDokumencieDane(String licz, String uom, String netto, String pkwiu, String rabat,
			String korekta, String cenaPoRabacie, String wartoscVat, String brutto, String wartosc, boolean orginal,
			String rabatWartosc, String stawka) {
		// Arguments are passed by name into a different parameter order, so each value still
		// reaches the private parameter with the same name.
		pozycjaNaDokumencie(licz, uom, netto, pkwiu, rabat,
				stawka, cenaPoRabacie, wartoscVat, brutto, wartosc, orginal, korekta, rabatWartosc);
	}

	/**
	 * Prints one item in the small font: licz right-aligned in three characters, then uom (with
	 * PKWiU added when given) wrapped by appendLineString, then two groups of four right-aligned
	 * columns sized as in the header. orginal decides whether the first group starts with "rabat x
	 * netto" and rabatWartosc or with blanks. It also decides whether the second group starts with
	 * korekta or with "rabat x netto".
	 */
	private void pozycjaNaDokumencie(String licz, String uom, String netto, String pkwiu, String rabat,
			String stawka, String cenaPoRabacie, String wartoscVat, String brutto, String wartosc, boolean orginal,
			String korekta, String rabatWartosc) {
		
		appendCode(PrinterCodes.CODE_FONT_STYLE_SMALL);
		if (printer.getFontLineLength() < 80)
			throw new UnsupportedOperationException("pozycjaNaDokumencie append code failed - line length must be 80 or more");
	
		int dataSize = printer.getFontLineLength() / 4;  
		
		try {
			int reminder = printer.getFontLineLength() - (dataSize * 4); // reszta z dzielenia
			int free;
			// licz must parse as an int; otherwise NumberFormatException is caught below and
			// rethrown as UnsupportedOperationException. The parsed value is what gets printed, so
			// "7" and "007" both appear as "  7", "42" gets one space, and values of 100 or more
			// get none.
			int tmpLicz=Integer.parseInt(licz);
			
			if (tmpLicz < 10 )
				free=2;
			else if (tmpLicz < 100 )
				free=1;
			else free=0;
			
			for (int i=0;i<free;i++)
				printerStream.write(32);

            byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(tmpLicz))).array();
            printerStream.write(bytes);

            // KOLUMNA 2
			for (int i=0;i<2;i++)
				printerStream.write(32);
			// licz takes three characters and two spaces follow, so uom starts at column 5. The
			// wrap width also subtracts a last column of dataSize + reminder. Example: line length
			// 80 gives maxLen = 80 - 5 - 20 = 55, and continuation lines get 5 spaces so they
			// start under the first. appendLineString ends with a line feed, so the columns begin
			// on a new row.
			int maxLen = printer.getFontLineLength()-5-((dataSize)+reminder);
			this.appendLineString(pkwiu != null && !pkwiu.equals("") ? uom + " PKWiU: " + pkwiu : uom, TEXT_ALIGN_LEFT, 0, maxLen, 5);

			if (orginal){
				// KOLUMNA 3
				String insert=rabat+" x "+netto;
				free=dataSize-insert.length();
				for (int i=0;i<free;i++)
					printerStream.write(32);

                bytes = printer.getEncoder().encode(CharBuffer.wrap(insert)).array();
                printerStream.write(bytes);
				//KOLUMNA 4
				free=dataSize-rabatWartosc.length();
				for (int i=0;i<free;i++)
					printerStream.write(32);

                bytes = printer.getEncoder().encode(CharBuffer.wrap(rabatWartosc)).array();
                printerStream.write(bytes);
			} else{
				free=dataSize*2;
				for (int i=0;i<free;i++)
					printerStream.write(32);
			}

			// KOLUMNA 5
			free=dataSize-wartoscVat.length();
			for (int i=0;i<free;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(wartoscVat)).array();
            printerStream.write(bytes);

            // KOLUMNA 6
			free=(dataSize)+reminder-cenaPoRabacie.length();
			for (int i=0;i<free;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(cenaPoRabacie)).array();
            printerStream.write(bytes);

			// No line feed is written between the two column groups. When every value fits, the
			// first group is exactly getFontLineLength characters wide.
			if (orginal){
				// KOLUMNA 3
				free=dataSize-korekta.length();
				for (int i=0;i<free;i++)
					printerStream.write(32);

                bytes = printer.getEncoder().encode(CharBuffer.wrap(korekta)).array();
                printerStream.write(bytes);
			} else{
				// KOLUMNA 3
				String insert=rabat+" x "+netto;
				free=dataSize-insert.length();
				for (int i=0;i<free;i++)
					printerStream.write(32);

                bytes = printer.getEncoder().encode(CharBuffer.wrap(insert)).array();
                printerStream.write(bytes);
            }
			
			//KOLUMNA 4
			free=dataSize-stawka.length();
			for (int i=0;i<free;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(stawka)).array();
            printerStream.write(bytes);

			// KOLUMNA 5
			free=dataSize-brutto.length();
			for (int i=0;i<free;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(brutto)).array();
            printerStream.write(bytes);

			// KOLUMNA 6
			free=dataSize-wartosc.length()+reminder;
			for (int i=0;i<free;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(wartosc)).array();
            printerStream.write(bytes);
			
			appendCode(PrinterCodes.CODE_LINE_FEED);
	
		} catch (Exception e) {
			throw new UnsupportedOperationException("pozycjaNaDokumencie append code failed");
		}		
	}
	
	
	//KP
	public void naglowekPozycjiNaDokumencieHeaderKp(String licz, String uom, String netto, String cenaBezRabatu, String rabat,
            String stawka, String cenaPoRabacie, String wartoscVat, boolean orginal, String korekta, String rabatWartosc) {
		naglowekPozycjiNaDokumenciekp(licz, uom, netto, cenaBezRabatu, rabat,
				stawka, cenaPoRabacie, wartoscVat);
	}
	
    /**
     * Prints a one-row header between an equals rule and a dash rule. It uses fixed gaps of 1, 8,
     * 15 and 20 spaces instead of columns derived from the line length, yet still requires a
     * length of 80 or more. Only licz, uom, netto and cenaBezRabatu are written.
     */
    private void naglowekPozycjiNaDokumenciekp(String licz, String uom, String netto, String cenaBezRabatu, String rabat,
			String stawka, String cenaPoRabacie, String wartoscVat) {
		
		appendCode(PrinterCodes.CODE_FONT_STYLE_SMALL);
		if (printer.getFontLineLength() < 80)
			throw new UnsupportedOperationException("naglowekPozycjiNaDokumencie append code failed - line length must be 80 or more");
		
		int dataSize = printer.getFontLineLength() / 4;  
		int remainingDataSize = printer.getFontLineLength() - (dataSize * 4); // reszta z dzielenia
		
		try {
			textDoubleLine();
			
			// Kolumna 1
			printerStream.write(32);

            byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(licz))).array();
            printerStream.write(bytes);

            // KOLUMNA 2
            for (int i=0;i<8;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(uom))).array();
            printerStream.write(bytes);

			// KOLUMNA 3
			
			for (int i=0;i<15;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(netto))).array();
            printerStream.write(bytes);

            
		
			// KOLUMNA 4
			
			for (int i=0;i<20;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(cenaBezRabatu))).array();
            printerStream.write(bytes);
			
			// Unlike the full header, this row is closed by its own line feed before the dash
			// rule.
			appendCode(PrinterCodes.CODE_LINE_FEED);
			textLine();

			
		} catch (Exception e) {
			throw new UnsupportedOperationException("naglowekPozycjiNaDokumencie append code failed");
		}		
	}
    
  //KP
	public void pozycjaNaDokumencieDaneKp(String licz, String uom, String netto, String cenaBezRabatu) {
		pozycjaNaDokumenciekp(licz, uom, netto, cenaBezRabatu);
	}

	/**
	 * Prints one row: licz right-aligned in three characters as in pozycjaNaDokumencie, then 9
	 * spaces, uom, 20 spaces, netto, 22 spaces and cenaBezRabatu, closed by a line feed. The gaps
	 * are fixed, so each column shifts with the lengths of the values before it.
	 */
	private void pozycjaNaDokumenciekp(String licz, String uom, String netto, String cenaBezRabatu) {
		
		appendCode(PrinterCodes.CODE_FONT_STYLE_SMALL);
		if (printer.getFontLineLength() < 80)
			throw new UnsupportedOperationException("pozycjaNaDokumencie append code failed - line length must be 80 or more");
	
		
		
		try {
			// A negative count also gets two spaces. A value that does not parse is rethrown as
			// UnsupportedOperationException.
			int tmpLicz=Integer.parseInt(licz);
			
			if (tmpLicz < 10 )
				for (int i=0;i<2;i++)
					printerStream.write(32);
			else if (tmpLicz < 100 )
				for (int i=0;i<1;i++)
					printerStream.write(32);

            byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(tmpLicz))).array();
            printerStream.write(bytes);

            // KOLUMNA 2
			for (int i=0;i<1;i++)
				printerStream.write(32);
			
			for (int i=0;i<8;i++)
				printerStream.write(32);

			bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(uom))).array();
            printerStream.write(bytes);

			for (int i=0;i<20;i++)
				printerStream.write(32);

			bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(netto))).array();
            printerStream.write(bytes);

			
			for (int i=0;i<22;i++) 
				printerStream.write(32);

			bytes = printer.getEncoder().encode(CharBuffer.wrap(String.valueOf(cenaBezRabatu))).array();
            printerStream.write(bytes);

			appendCode(PrinterCodes.CODE_LINE_FEED);

		} catch (Exception e) {
			throw new UnsupportedOperationException("pozycjaNaDokumencie append code failed");
		}		
	}
	
	/**
	 * Formatuje podsumowanie pozycji
	 */
	public void podsumowaniePozycjiNaDokumencie(){
		// Only an equals rule, which first ends any line left open by appendRawString.
		textDoubleLine();
	}
	
	/**
	 * Formatuje podsumowanie dokumentu
	 */
	public void podsumowanieDokumentu(){
		textDoubleLine();
	}
	
	/**
	 * Formatuje podsumowanie dokumentu
	 */
	public void podsumowanieDokumentu(String param1, String param2, String param3, String param4, boolean newLine){
		// Writes four right-aligned values in columns of getFontLineLength / 4, the last widened
		// by the remainder. It changes no font and writes no line feed first. With newLine false
		// the row is left open, and because it was written directly, charsInLine stays at zero.
		if (printer.getFontLineLength() < 80)
			throw new UnsupportedOperationException("podsumowanieDokumentu append code failed - line length must be 80 or more");
	
		int dataSize = printer.getFontLineLength() / 4;  
		
		try {
			int reminder = printer.getFontLineLength() - (dataSize * 4); // reszta z dzielenia

			int pos1=dataSize-param1.length();
			for (int i=0;i<pos1;i++)
				printerStream.write(32);

            byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(param1)).array();
            printerStream.write(bytes);

            // POZYCJA 2
            int pos2=dataSize-param2.length();
			for (int i=0;i<pos2;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(param2)).array();
            printerStream.write(bytes);
			
			int pos3=dataSize-param3.length();
			for (int i=0;i<pos3;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(param3)).array();
            printerStream.write(bytes);
			
			int pos4=(dataSize+reminder)-param4.length();
			for (int i=0;i<pos4;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(param4)).array();
            printerStream.write(bytes);
			
			if (newLine)
				textLine();
	
		} catch (Exception e) {
			throw new UnsupportedOperationException("podsumowanieDokumentu append code failed");
		}		
		
		
	}
	
	/**
	 * Formatuje podsumowanie dokumentu
	 */
	public void podsumowanieDokumentu(String gross, String net, String vat, String brutto){
		// Frames a four-column totals row between a dash rule above and an equals rule below, with
		// columns sized as in the overload above. Example: a line length of 80 gives four columns
		// of 20, so "123.45" gets 14 leading spaces.
		if (printer.getFontLineLength() < 80)
			throw new UnsupportedOperationException("podsumowanieDokumentu append code failed - line length must be 80 or more");
	
		int dataSize = printer.getFontLineLength() / 4;  
		
		try {
			int reminder = printer.getFontLineLength() - (dataSize * 4); // reszta z dzielenia

			textLine();
			
			// wart brt
			int pos1=dataSize-gross.length();
			for (int i=0;i<pos1;i++)
				printerStream.write(32);

            byte[] bytes = printer.getEncoder().encode(CharBuffer.wrap(gross)).array();
            printerStream.write(bytes);

            // netto
            int pos2=dataSize-net.length();
			for (int i=0;i<pos2;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(net)).array();
            printerStream.write(bytes);
			
			//wart vat 
			int pos3=dataSize-vat.length();
			for (int i=0;i<pos3;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(vat)).array();
            printerStream.write(bytes);
			
			int pos4=(dataSize+reminder)-brutto.length();
			for (int i=0;i<pos4;i++)
				printerStream.write(32);

            bytes = printer.getEncoder().encode(CharBuffer.wrap(brutto)).array();
            printerStream.write(bytes);
			
			textDoubleLine();
	
		} catch (Exception e) {
			throw new UnsupportedOperationException("podsumowanieDokumentu append code failed");
		}		
		
		
	}
	
	/**
	 * Prints the closing block of a document: label/value pairs and notes, then two dotted
	 * signature lines with labels centred under them, then a footer line.
	 */
	public void podsumowanieDokumentu(String bottomRigthLabel, String bottomRigthValue, String bottomLeftLabel,String bottomNotes1,String bottomNotes2,
			String centerLabel, String topLeftLabel, String centerLabel1, String leftLabel1, String topRigthLabel,String topRigthValue,
			    String footeDolnyLabel,String footeDolnyValue) {
        // A label equal to this marker is treated as absent, and the branches for a missing label
        // run instead. Only topLeftLabel and leftLabel1 are checked, and both must be non-null
        // because equals is called on them.
        final String deletedMarker = "#/del/";
		int colSize = printer.getFontLineLength() / 4;
		
		if (topLeftLabel.equals(deletedMarker))
			topLeftLabel=null;
		if (leftLabel1.equals(deletedMarker))
			leftLabel1=null;

		
		// The label/value pairs use the normal font and the free texts the small font.
		// appendLeftAndRightSideLine throws if a pair does not fit the line.
		appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
		appendLeftAndRightSideLine(bottomRigthLabel, bottomRigthValue, 0);
		appendCode(PrinterCodes.CODE_FONT_STYLE_SMALL);
		appendLineString(bottomLeftLabel, BluetoothPrinter.TEXT_ALIGN_LEFT);
		// When bottomLeftLabel has text, appendLineString has already ended its line, so this feed
		// leaves an empty line.
		appendCode(PrinterCodes.CODE_LINE_FEED);
		appendCode(PrinterCodes.CODE_FONT_STYLE_NORMAL);
		appendLeftAndRightSideLine(footeDolnyLabel, footeDolnyValue, 0);
		appendLeftAndRightSideLine(topRigthLabel, topRigthValue, 0);
		appendCode(PrinterCodes.CODE_FONT_STYLE_SMALL);
		if (!bottomNotes1.equals("")) {
			appendCode(PrinterCodes.CODE_LINE_FEED);
			// Each line of a note is wrapped separately, so the note's own line breaks are kept
			// and long lines still wrap.
			String[] noteLines = bottomNotes1.split("\n");
			for (String line : noteLines)
				appendLineString(line, BluetoothPrinter.TEXT_ALIGN_LEFT);
		}
		if (!bottomNotes2.equals("")) {
			appendCode(PrinterCodes.CODE_LINE_FEED);
			String[] noteLines = bottomNotes2.split("\n");
			for (String line : noteLines)
				appendLineString(line, BluetoothPrinter.TEXT_ALIGN_LEFT);
		}
		
		// line feeds
		for (int i=0;i<4;i++)
			appendCode(PrinterCodes.CODE_LINE_FEED);

		// underline
		String underline = "";
		for (int i = 0; i < colSize; i++)
			underline += ".";
		String space = "";
		for (int i = 0; i < colSize; i++)
			space += " ";
		// Centres the dotted pair: each dotted part and the gap between them are colSize wide.
		// Example: a line length of 80 gives colSize 20 and offset (80 - 60) / 2 = 10, so the row
		// is 10 spaces, 20 dots, 20 spaces and 20 dots.
		int offset = (printer.getFontLineLength() - (underline.length()
				+ space.length() + underline.length())) / 2;
		String offsetSpaces = "";
		for (int i = 0; i < offset; i++)
			offsetSpaces += " ";
		appendRawString(offsetSpaces + underline + space + underline);
		appendCode(PrinterCodes.CODE_LINE_FEED);
		
		// text
		String line1 = "";
		// line1 to line3 collect the label text under the two dotted parts. Each gets offsetSpaces
		// in front when printed, and a line left empty is not printed.
		String line2 = "";
		String line3 = "";
		// Left block: topLeftLabel is centred with (colSize - length) / 2 spaces on each side, and
		// a colSize gap follows. Example: colSize 20 and a 7-character label give 6 + 7 + 6 = 19
		// characters and then 20 spaces, so an odd leftover shortens the block by one.
		if (topLeftLabel!=null){
			int sign = colSize - topLeftLabel.length();
	
			int linia1;
			int linia2;
			if (sign>0){
				int spaceSign = sign/2;
				line1 = "";
				for (int i=0; i<spaceSign; i++)
					line1 += " ";
				line1 += topLeftLabel;
				for (int i=0; i<spaceSign; i++)
					line1 += " ";
				linia1 = colSize;
				linia2 = colSize;
			} else {
				// A label as wide as the column or wider is split once, at its first space, with
				// each part on its own line. A part that still does not fit is written as is, and
				// its following gap shrinks by the overflow: a 23-character part with colSize 20
				// gives a gap of 17.
				String[] word = topLeftLabel.split(" ",2);
				if (word.length==2){
					int sign1 = colSize - word[0].length();
					int sign2 = colSize - word[1].length();
					if (sign1>0){
						int spaceSign = sign1/2;
						line1 = "";
						for (int i=0; i<spaceSign; i++)
							line1 += " ";
						line1 += word[0];
						for (int i=0; i<spaceSign; i++)
							line1 += " ";
						linia1 = colSize;
					} else {
						linia1 = colSize + sign1;
						line1 += word[0];
					}
					if (sign2>0){
						int spaceSign = sign2/2;
						line2 = "";
						for (int i=0; i<spaceSign; i++)
							line2 += " ";
						line2 += word[1];
						for (int i=0; i<spaceSign; i++)
							line2 += " ";
						linia2 = colSize;
					} else {
						linia2 = colSize + sign2;
						line2 += word[1];
					}
				} else {
					// A single word with no space stays on line1, and its gap shrinks by its
					// overflow.
					linia1 = colSize + sign;
					linia2 = colSize;
					line1 += topLeftLabel;
				}
			}
			for (int i=0; i<linia1; i++)
				line1 += " ";

			
			
			// When the left label took two lines, centerLabel goes on line3 under it; otherwise it
			// goes on line2. In both cases a gap follows, so the right block starts after it.
			if (!"".equals(line2)){
				for (int i=0; i<linia2; i++)
						line2 += " ";
				int spaceSign = (colSize - centerLabel.length())/2;
				line3 = "";
				for (int i=0; i<spaceSign; i++)
					line3 += " ";
				line3 += centerLabel;
				for (int i=0; i<spaceSign; i++)
					line3 += " ";
				for (int i=0; i<colSize; i++)
					line3 += " ";
			} else {
				int spaceSign = (colSize - centerLabel.length())/2;
				for (int i=0; i<spaceSign; i++)
					line2 += " ";
				line2 += centerLabel;
				for (int i=0; i<spaceSign; i++)
					line2 += " ";
				for (int i=0; i<linia2; i++)
					line2 += " ";
				line3="";
			}
		} else {
			// Without topLeftLabel, centerLabel takes the left block of line1, and the other two
			// lines start empty.
			int spaceSign = (colSize - centerLabel.length())/2;
			line1="";
			for (int i=0; i<spaceSign; i++)
				line1 += " ";
			line1 += centerLabel;
			for (int i=0; i<spaceSign; i++)
				line1 += " ";
			for (int i=0; i<colSize; i++)
				line1 += " ";
			line2="";
			line3="";
		}
		// Right block: leftLabel1 goes on line1, with centerLabel1 below it. A line with no
		// left-block text yet is first filled with colSize * 2 spaces, so the right text starts in
		// the right block. Lines that end up holding only left-block text get colSize trailing
		// spaces.
		if (leftLabel1!=null){
			int sign = colSize - leftLabel1.length();

			if (sign>0){
				int spaceSign = sign/2;
				for (int i=0; i<spaceSign; i++)
					line1 += " ";
				line1 += leftLabel1;
				for (int i=0; i<spaceSign; i++)
					line1 += " ";
				if (line2.equals(""))
					for (int i=0; i<colSize*2; i++)
						line2 += " ";
				spaceSign = (colSize - centerLabel1.length())/2;
				for (int i=0; i<spaceSign; i++)
					line2 += " ";
				line2 += centerLabel1;
				for (int i=0; i<spaceSign; i++)
					line2 += " ";
				if (!line3.equals(""))
					for (int i=0; i<colSize; i++)
						line3 += " ";
			} else {
				// An over-wide leftLabel1 is split at its first space like topLeftLabel: the first
				// part goes on line1, the second on line2 and centerLabel1 on line3. No gap is
				// adjusted here for a part that overflows.
				String[] word = leftLabel1.split(" ",2);
				if (word.length==2){
					if (line2.equals(""))
						for (int i=0; i<colSize*2; i++)
							line2 += " ";
					int sign1 = colSize - word[0].length();
					int sign2 = colSize - word[1].length();
					if (sign1>0){
						int spaceSign = sign1/2;
						for (int i=0; i<spaceSign; i++)
							line1 += " ";
						line1 += word[0];
						for (int i=0; i<spaceSign; i++)
							line1 += " ";
						
					} else {
						line1 += word[0];
					}
					if (sign2>0){
						int spaceSign = sign2/2;
						for (int i=0; i<spaceSign; i++)
							line2 += " ";
						line2 += word[1];
						for (int i=0; i<spaceSign; i++)
							line2 += " ";
					} else {
						line2 += word[1];
					}
					if (line3.equals(""))
						for (int i=0; i<colSize*2; i++)
							line3 += " ";
					int spaceSign = (colSize - centerLabel1.length())/2;
					for (int i=0; i<spaceSign; i++)
						line3 += " ";
					line3 += centerLabel1;
					for (int i=0; i<spaceSign; i++)
						line3 += " ";
				} else {
					line1 += leftLabel1;
					if (line2.equals(""))
						for (int i=0; i<colSize*2; i++)
							line2 += " ";
					int spaceSign = (colSize - centerLabel1.length())/2;
					for (int i=0; i<spaceSign; i++)
						line2 += " ";
					line2 += centerLabel1;
					for (int i=0; i<spaceSign; i++)
						line2 += " ";
					if (!line3.equals(""))
						for (int i=0; i<colSize; i++)
							line3 += " ";
				}
			}
		} else {
			// Without leftLabel1, centerLabel1 takes the right block of line1, and any second or
			// third line gets colSize trailing spaces.
			int spaceSign = (colSize - centerLabel1.length())/2;
			for (int i=0; i<spaceSign; i++)
				line1 += " ";
			line1 += centerLabel1;
			for (int i=0; i<spaceSign; i++)
				line1 += " ";
			if (!line2.equals(""))
				for (int i=0; i<colSize; i++)
						line2 += " ";
			if (!line3.equals(""))
				for (int i=0; i<colSize; i++)
						line3 += " ";
		}

		// print all lines
		appendRawString(offsetSpaces+line1);
		appendCode(PrinterCodes.CODE_LINE_FEED);
		// line2 and line3 are printed only when some branch above filled them.
		if (!line2.equals("")){
			appendRawString(offsetSpaces+line2);
			appendCode(PrinterCodes.CODE_LINE_FEED);
		}
		if (!line3.equals("")){
			appendRawString(offsetSpaces+line3);
			appendCode(PrinterCodes.CODE_LINE_FEED);
		}
		
		
		// A dash rule and a footer close the document: a fixed text on the left, and the app name
		// string with its version number on the right. The small font is still active here, and
		// appendLeftAndRightSideLine throws if the two parts are too wide for the line.
		textLine();
		appendLeftAndRightSideLine("www.printer-app.example", context.
                getString(R.string.app_name_mobilny) + " " +
                BaseUtils.
                getApplicationVersionNumber(context), 0);
	}
	
}
