/*
 * Wraps an Apache multipart entity so that writing its body reports progress: writeTo sends the
 * output through a CountingOutputStream, which passes the running byte total to the listener after
 * every write. The three constructors match the superclass's and also store the listener.
 */
package com.pelnobex.campusm.filemanager;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity
{
    public CustomMultiPartEntity(final ProgressListener listener)
    {
        super();
        this.progressListener = listener;
    }

    public CustomMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener)
    {
        super(mode);
        this.progressListener = listener;
    }

    public CustomMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener)
    {
        super(mode, boundary, charset);
        this.progressListener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        // A new counter is made on each call, so every writeTo reports from zero again.
        super.writeTo(new CountingOutputStream(outstream, this.progressListener));
    }

    public static interface ProgressListener
    {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream
    {

        public CountingOutputStream(final OutputStream out, final ProgressListener listener)
        {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Forwards the whole chunk at once; the inherited FilterOutputStream version would push it
         * one byte at a time through write(int). Writes of 4096 and then 1000 bytes report 4096
         * and then 5096.
         */
        public void write(byte[] b, int off, int len) throws IOException
        {
            out.write(b, off, len);
            this.transferred += len;
            // The listener must be non-null. It is called on the writing thread after out has
            // accepted the bytes.
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException
        {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
        private long             transferred;
        private final ProgressListener listener;

    }

    private final ProgressListener progressListener;

}
