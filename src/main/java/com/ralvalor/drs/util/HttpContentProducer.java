/*
 * Supplies an HTTP entity body by writing one fixed string to the given stream, encoded as UTF-8.
 */
package com.ralvalor.drs.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.http.entity.ContentProducer;

import com.ralvalor.drs.config.Const;

/**
 * http producer
 */
public class HttpContentProducer implements ContentProducer {
    
    private String soapRequestData;
    
    /***
     * 以 UTF-8 编码写出给定的请求数据
     * @param soapRequestData
     */
    public HttpContentProducer(String soapRequestData) {
        this.soapRequestData = soapRequestData;
    }

    public void writeTo(OutputStream outStream) throws IOException {
        Writer writer = new OutputStreamWriter(outStream, Const.UTF_8);
        writer.write(soapRequestData);
        // The flush pushes the buffered characters out. The writer is not closed, so the
        // underlying stream stays open for its owner.
        writer.flush();
    }

}
