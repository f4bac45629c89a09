/*
 * Runs a small local HTTP server that serves one track, identified by fcid, as audio/x-m4a. Every
 * request loads the whole track into a ByteBuffer, either from the track database when a stored
 * copy exists or after downloadCloudFile fetches it. It then answers with the full body or with
 * the slice named by a Range header. The buffer lives in a static field shared by all instances,
 * so loading and slicing happen together inside a lock on the class.
 */
package com.quaranix.trebel.utils;

import android.content.Context;
import android.os.Environment;

import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.utils.database.DatabaseTrackFile;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.Utils.Common;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import net.sqlcipher.Cursor;

public class StreamProxy extends NanoHTTPD
{
    Context m_CNT_Context;

    private String fcid;

    private boolean showProgress;

    private static final String MIME = "audio/x-m4a";

    /**
     * Shared by every instance; it is replaced and read only inside serve's class lock.
     */
    private static ByteBuffer bb = null;

    /**
     * Byte count of the loaded track, set by getFile and used for the range arithmetic.
     */
    long fileLength;

    String etag;

    private Common mApp;

    public StreamProxy(Context a_context, int port, String a_fcid, boolean a_showProgress) throws IOException
    {
        super(port);

        m_CNT_Context = a_context;

        mApp = (Common)a_context.getApplicationContext();

        fcid = a_fcid;

        showProgress = a_showProgress;
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        Map<String, String> headers = session.getHeaders();

        String range = null;

        // Matches only the lowercase key "range", since NanoHTTPD stores header names in
        // lowercase.
        for (String header : headers.keySet())
        {
            if ("range".equals(header))
            {
                range = headers.get(header);
            }
        }

        Response response;

        // Locks on the class because bb is static; without the lock, one request could replace the
        // buffer between another request's load and its slice.
        synchronized (StreamProxy.class)
        {
        try
        {
             bb = getFile(m_CNT_Context);

             if (bb == null)
             {
                 // A null buffer, from missing space or a zero size, is answered with a 404.
                 response = new Response(Response.Status.NOT_FOUND, MIME, "File not found");
             }
             else
             {
                 if (range == null)
                 {
                     response = getFullResponse(MIME);
                 }
                 else
                 {
                     response = getPartialResponse(MIME, range);
                 }
             }
        }
        catch (IOException e)
        {
            e.printStackTrace();

            response = new Response(Response.Status.NOT_FOUND, MIME, "File not found");
        }
        }

        return response;
    }

    private Response getFullResponse(String mime) throws FileNotFoundException
    {
        return new Response(Response.Status.OK, mime, getBytes(0, (int)fileLength));
    }

    private Response getPartialResponse(String mime, String rangeHeader) throws IOException
    {
        // Strips "bytes=" and resolves the range against fileLength. With fileLength 1000, "-200"
        // gives 800–999, "500-" gives 500–999, "900-2000" is clamped to 900–999, "-1500" has its
        // start clamped to 0, and "1200-" leaves start above end, which is answered with 416.
        String rangeValue = rangeHeader.trim().substring("bytes=".length());

        long start, end;

        if (rangeValue.startsWith("-"))
        {
            end = fileLength - 1;
            start = fileLength - Long.parseLong(rangeValue.substring("-".length()));
        }
        else
        {
            String[] range = rangeValue.split("-");
            start = Long.parseLong(range[0]);
            end = range.length > 1 ? Long.parseLong(range[1]) : fileLength - 1;
        }

        if (end > fileLength - 1)
        {
            end = fileLength - 1;
        }

        if (start < 0)
        {
            start = 0;
        }

        if (start <= end)
        {
            // The range's end is inclusive; getBytes() takes it exclusive
            Response response = new Response(Response.Status.PARTIAL_CONTENT, mime, getBytes((int)start, (int)end + 1));
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
            return response;
        }
        else
        {
            return new Response(Response.Status.RANGE_NOT_SATISFIABLE, MIME, rangeHeader);
        }
    }

    /**
     * Copies the half-open slice [start, end) from bb into a fresh array; the position is set
     * explicitly, so the buffer's earlier position does not matter.
     */
    private ByteArrayInputStream getBytes(int start, int end)
    {
        byte[] buffer = new byte[end - start];

        bb.position(start);

        bb.get(buffer);

        return new ByteArrayInputStream(buffer);
    }

    /**
     * Loads the track into a new buffer and sets fileLength; it returns null when there is no room
     * for a download or the size is zero.
     */
    private ByteBuffer getFile(Context a_context)
    {
        DatabaseTrackFile mydbhelper = null;

        int filesize = 0;

        // a song already stored plays without room for a download
        boolean stored = false;

        try
        {
            File file = null;

            // The default location is internal storage, replaced by the app's external files
            // directory when that storage is mounted and available.
            String path = a_context.getFilesDir() + File.separator + fcid;

            String state = Environment.getExternalStorageState();

            if (state.equals(Environment.MEDIA_MOUNTED))
            {
                file = a_context.getExternalFilesDir(null);

                if (file != null)
                {
                    path = file.getAbsolutePath() + File.separator + fcid;
                }
            }

            file = new File(path);

            etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + file.length()).hashCode());

            InfoTrack1 it1 = Activity_Main.mApp.getDBAccessHelper().dbTrack.findProduct(fcid);

            // A file on disk counts as stored unless the track record marks it Downloaded "0";
            // anything else is fetched with downloadCloudFile, whose return value is the size.
            if (file.exists() && (it1 == null || !it1.Downloaded.equals("0")))
            {
                mydbhelper = DatabaseTrackFile.getHelper(a_context, fcid);

                filesize = mydbhelper.getFileSize(fcid);

                stored = true;
            }
            else
            {
                filesize = Activity_Main.mApp.downloadCloudFile(a_context, fcid, showProgress);

                mydbhelper = DatabaseTrackFile.getHelper(a_context, fcid);
            }
        }
        catch (Exception e)
        {
            // Any failure above falls back to a download with the progress display forced on.
            filesize = Activity_Main.mApp.downloadCloudFile(a_context, fcid, true);

            mydbhelper = DatabaseTrackFile.getHelper(a_context, fcid);
        }

        ByteBuffer bb = null;

        // A fresh download needs free space: when canDownloadNewFile refuses, the progress dialog
        // is closed and a not-enough-space notice is shown.
        if (!stored && !mApp.canDownloadNewFile())
        {
            mydbhelper.close();

            mApp.dismissProgressDialog();

            mApp.NoEnoughSpaceToDownload(5L);

            bb = null;
        }
        else
        {
            if (filesize == 0)
            {
                mydbhelper.close();

                mApp.dismissProgressDialog();

                bb = null;
            }
            else
            {
                this.fileLength = filesize;

                Cursor c = mydbhelper.getFileLineCount(fcid);

                bb = ByteBuffer.allocate(filesize);

                bb.clear();

                if (c != null && c.moveToFirst())
                {
                    c.moveToFirst();

                    int cnt = c.getInt(0);

                    // With a block size of 1, total equals the row count, and each query fetches
                    // row i.
                    int blocksize = 1;

                    int total = cnt/blocksize;

                    // the file is stored as blob rows; copy them into the buffer in order
                    for (int i=0; i < total; i++)
                    {
                        Cursor row = mydbhelper.getFileLineRow(fcid, blocksize, i);

                        if (row.moveToFirst())
                        {
                            do
                            {
                                bb.put(row.getBlob(0));
                            }
                            while (row.moveToNext());
                        }

                        row.close();
                    }

                    c.close();
                }

                mydbhelper.close();

                // Rewinds so the filled buffer is readable from the start.
                bb.position(0);
            }
        }

        return bb;
    }
}
