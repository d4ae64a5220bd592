/*
 * Collects written characters and logs each completed line to logcat at debug level under the
 * given tag. A newline ends a line and is not logged itself. flush and close both log any partial
 * line; close only clears the buffer, so the writer keeps working afterwards. Empty lines produce
 * no entry, because an empty buffer is skipped.
 */
package app.util;

import android.util.Log;

import java.io.Writer;

/**
 * This class implements a special {@link Writer} that writes characters to logcat.
 *
 * @see Writer
 */
@Deprecated
public class LogWriter extends Writer
{
    private final String tag;
    private StringBuilder buffer = new StringBuilder(128);

    public LogWriter(String tag){
        this.tag = tag;
    }

    private void flushBuffer() {
        if( buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushBuffer();
    }

    @Override
    public void flush() {
        flushBuffer();
    }

    @Override
    public void write(char[] cbuf, int off, int len){
        char c;
        // Example: writing "a\nb" logs "a" and leaves "b" buffered until the next newline, flush
        // or close.
        for(int i=0; i < len; i++ ){
            c = cbuf[off + i];
            if(c == '\n') {
                flushBuffer();
            } else{
                buffer.append(c);
            }
        }
    }
}
