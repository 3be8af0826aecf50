/*
 * Writes a raw byte buffer to a new timestamped .prn file under temp/citizen/Log on external
 * storage. Only a failure to resolve that folder is logged, and write errors are swallowed.
 */
package com.norvazo.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DumpWriter
{
    private String logDir = null;

    public DumpWriter()
    {
        try
        {
            // When the storage path cannot be read, logDir stays null and every later writeDump
            // call does nothing.
            this.logDir = (Environment.getExternalStorageDirectory().getPath() + "/temp/citizen/Log/");
        }
        catch (Exception e)
        {
            this.logDir = null;
            Log.e("CSJPOSLib", e.getMessage(), e);
        }
    }

    public final synchronized void writeDump(byte[] dumpData)
    {
        FileOutputStream fos = null;
        if (this.logDir != null)
        {
            String dateTime = "";
            try
            {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
                dateTime = df.format(new Date());
                new File(this.logDir).mkdirs();
                // Millisecond timestamps keep file names apart, but two calls in the same
                // millisecond append to one file because the stream opens in append mode.
                fos = new FileOutputStream(this.logDir + "DumpData" + dateTime + ".prn", true);

                fos.write(dumpData);
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (fos != null)
                        fos.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
