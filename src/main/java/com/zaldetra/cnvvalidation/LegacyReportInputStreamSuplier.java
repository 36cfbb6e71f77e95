package com.zaldetra.cnvvalidation;

import com.zaldetra.ctmconvert.common.log.ConversionLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;

import org.apache.commons.io.IOUtils;

// Buffers the report in memory so it can be read more than once
public class LegacyReportInputStreamSuplier implements Supplier<InputStream> {

    /**
     * This is left empty if reading the stream failed in the constructor.
     */
    private byte[] buf = null;

    public LegacyReportInputStreamSuplier(InputStream inputStream) {
        try {
            // The whole stream is read into memory once, so its size is limited by available heap
            // memory.
            buf = IOUtils.toByteArray(inputStream);
        } catch (IOException ex) {
            // An IOException is only logged, so the object is still created, over no bytes.
            ConversionLogger.getLogger().info("Failed to load file: \n" + ex.getMessage());
            buf = new byte[0];
        }
    }

    @Override
    public InputStream get() {
        // Each call returns a fresh stream positioned at the start of the same bytes.
        return new ByteArrayInputStream(buf);
    }

}
