/*
 * Appends timestamped lines about method calls and property access to a log file chosen by day of
 * the week, filtered by a verbosity threshold. configure must run first: it creates the log
 * folders, maps the caller's level to a threshold and, for a nonzero level, opens the file through
 * openLogFile, which empties stale content. Each public log method checks the threshold, builds
 * its line and passes it to appendLine. appendLine reopens the file in append mode for every write
 * and does nothing while no file is set.
 */
package com.norvazo.log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class PrinterLogger
{
    private File logFile = null;
    /**
     * Holds the internal threshold: 0 is off, 10 logs errors only, 20 adds successes, starts and
     * property reads, and 30 adds parameter detail blocks.
     */
    private int logLevel = 0;

    /**
     * Returns 0, or returns 1104 and clears logFile when any step throws.
     */
    private synchronized int openLogFile(String logDir)
    {
        int ret = 0;
        try
        {
            // One log file per day of the week
            String fileName = "ESCPOSPrinter." + Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) + ".log";
            File logPath = new File(logDir);
            // mkdir creates only the last folder level, so its parents must already exist, which
            // configure ensures.
            logPath.mkdir();

            this.logFile = new File(logPath.getPath() + "/" + fileName);

            Date date = new Date(this.logFile.lastModified());
            long time1 = date.getTime();
            Date today = new Date();
            long time2 = today.getTime();
            // Integer division turns elapsed milliseconds into whole days. A file written 30 hours
            // ago gives 108000000 / 86400000 = 1, while one written 23 hours ago gives 0 and keeps
            // its lines. A missing file reports lastModified 0, which gives a large count, so the
            // file is created empty.
            long diffTime = (time2 - time1) / 86400000L;
            // Truncate a file last written at least a day ago
            if (diffTime != 0L)
            {
                FileOutputStream oFs = new FileOutputStream(this.logFile, false);
                oFs.close();
            }
        }
        catch (Exception e)
        {
            this.logFile = null;
            ret = 1104;
            Log.e("CSJPOSLib", e.getMessage(), e);
        }

        return ret;
    }

    private synchronized void appendLine(String text)
    {
        if (this.logFile != null)
        {
            FileOutputStream oFs = null;
            OutputStreamWriter osw = null;
            BufferedWriter bw = null;
            try
            {
                // The pattern ends with a space so the timestamp stays separate from the text that
                // follows it.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ");
                String dateTime = df.format(new Date());

                oFs = new FileOutputStream(this.logFile, true);
                osw = new OutputStreamWriter(oFs, "UTF-8");
                bw = new BufferedWriter(osw);
                bw.write(dateTime + text);
                bw.newLine();
                bw.flush();
                // Closing the BufferedWriter also closes the streams beneath it. The finally block
                // closes oFs again for the case where an exception skips these calls.
                bw.close();
                osw.close();
                oFs.close();
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (oFs != null)
                {
                    try
                    {
                        oFs.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }

    /**
     * Caller level 1 maps to threshold 30, the most verbose, and level 3 maps to 10, the least
     * verbose. The method returns 0, 1101 for an unknown level, or openLogFile's code.
     */
    public final int configure(int logLevel)
    {
        int ret = 0;
        // Each mkdir creates only one level, hence three steps from temp down to Log. Their
        // results are not checked.
        String logTopDir = Environment.getExternalStorageDirectory().getPath() + "/temp";
        File temp = new File(logTopDir);
        temp.mkdir();
        logTopDir = Environment.getExternalStorageDirectory().getPath() + "/temp/citizen";
        temp = new File(logTopDir);
        temp.mkdir();
        logTopDir = Environment.getExternalStorageDirectory().getPath() + "/temp/citizen/Log";
        temp = new File(logTopDir);
        temp.mkdir();
        switch (logLevel)
        {
            case 0:
                this.logLevel = 0;
                break;
            case 1:
                this.logLevel = 30;
                break;
            case 2:
                this.logLevel = 20;
                break;
            case 3:
                this.logLevel = 10;
                break;
            // An unrecognised level sets 1101 and leaves this.logLevel unchanged.
            default:
                ret = 1101;
        }

        // Level 0 clears logFile, so appendLine writes nothing until configure is called again
        // with a nonzero level.
        if (this.logLevel != 0)
            ret = openLogFile(logTopDir);
        else
            this.logFile = null;

        return ret;
    }

    public final void logMethodEnd(String methodName, int ret)
    {
        logMethodEndWithDetail(methodName, ret, null);
    }

    /**
     * Successes need threshold 20 and errors need 10. Detail is added only to error lines, so
     * threshold 10 with ret 5 gives METHOD end followed by the name and Error(5).
     */
    public final void logMethodEndWithDetail(String methodName, int ret, String detail)
    {
        String text = "METHOD end   [" + methodName + "] ";

        if (ret == 0)
        {
            if (this.logLevel < 20)
            {
                return;
            }
            text = text + "Success(0)";
        }
        else
        {
            if (this.logLevel < 10)
            {
                return;
            }
            text = text + "Error(" + ret + ")";

            if ((detail != null) && (!detail.isEmpty()))
                text = text + " , " + detail;
        }
        appendLine(text);
    }

    public final void logMethodStart(String methodName, String detail)
    {
        if (this.logLevel < 20)
        {
            return;
        }
        String text = "METHOD start [" + methodName + "] " + detail;
        appendLine(text);
    }

    /**
     * A failed set is logged from threshold 10, but a successful one only from 20.
     */
    public final void logPropertySet(String propName, String propVal, int ret)
    {
        String text = "PROPERTY set [" + propName + "] <- " + propVal + " : Result=";

        if (ret == 0)
        {
            if (this.logLevel < 20)
            {
                return;
            }
            text = text + "Success(0)";
            appendLine(text);
        }
        else
        {
            if (this.logLevel < 10)
            {
                return;
            }
            text = text + "Error(" + ret + ")";
            appendLine(text);
        }
    }

    /**
     * The parameter block is added only at threshold 30, which configure(1) selects.
     */
    public final void logMethodStartWithParams(String methodName, String parameter, String detail)
    {
        if (this.logLevel < 20)
        {
            return;
        }

        String text = "METHOD start [" + methodName + "] " + detail;

        if (this.logLevel >= 30)
        {
            text = text + "\n-----------------Parameter Detail----------------------\n";
            text = text + parameter;
            text = text + "\n-------------------------------------------------------";
        }
        appendLine(text);
    }

    public final void logMethodStartData(String methodName, byte[] data)
    {
        if (this.logLevel < 20)
        {
            return;
        }

        String dataHeX = "null";
        if (data != null)
        {
            StringBuffer sbuf = new StringBuffer();
            for (byte d : data)
            {
                // Masking with 0xFF stops sign extension, so byte -1 prints as ff rather than
                // ffffffff. There is no zero padding, so 0x0A prints as a.
                String strX = Integer.toHexString(d & 0xFF);
                sbuf.append(strX + " ");
            }
            dataHeX = sbuf.toString();
        }
        String text = "METHOD start [" + methodName + "] " + "data=" + dataHeX;
        appendLine(text);
    }

    public final void logMethodCall(String methodName, String detail)
    {
        if (this.logLevel < 20)
        {
            return;
        }
        String text = "METHOD       [" + methodName + "] " + detail;
        appendLine(text);
    }

    /**
     * Property reads are logged only from threshold 20, like method starts and calls.
     */
    public final void logPropertyGet(String propName, String propVal)
    {
        if (this.logLevel < 20)
        {
            return;
        }
        String text = "PROPERTY get [" + propName + "] -> " + propVal;
        appendLine(text);
    }
}
