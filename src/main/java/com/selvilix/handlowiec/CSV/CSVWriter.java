package com.selvilix.handlowiec.CSV;

import java.io.Writer;

/**
 * CSV writer of the reports and the invoice export; opencsv does the work.
 */
public class CSVWriter extends au.com.bytecode.opencsv.CSVWriter {

    public CSVWriter(Writer writer) {
        super(writer);
    }
}
