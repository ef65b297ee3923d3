/*
 * Sends a form-encoded POST to a given URL and returns the reply body as text, or null when the
 * reply cannot be read. The post method opens the connection through NBSInstrumentation, writes
 * the body as UTF-8, reads the whole reply into memory, then disconnects in a finally block. A
 * failure while writing is only logged, and the read is still attempted. The reply is kept in the
 * response field and returned from there, so each call replaces the previous value with the new
 * text or with null.
 */
package com.zentezo.yellowpage.network;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

@NBSInstrumented
public final class FormHttpClient
{
    private String response = "";
    private HttpURLConnection currConnection = null;

    public final String post(String url, String data)
    {
        try
        {
            try
            {
                URL urlObj = new URL(url);
                // currConnection is an instance field. If new URL or openConnection throws here,
                // it keeps whatever an earlier call on this instance left, which is null on the
                // first call.
                currConnection = (HttpURLConnection)NBSInstrumentation.openConnection(urlObj.openConnection());
                //    发送POST请求必须设置允许输出
                currConnection.setDoOutput(true);
                //    发送POST请求必须设置允许输入
                currConnection.setDoInput(true);
                //    设置连接超时
                currConnection.setConnectTimeout(30*1000);
                //    设置读取超时
                currConnection.setReadTimeout(40*1000);

                currConnection.setRequestMethod("POST");
                currConnection.setUseCaches(false);
                currConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                currConnection.connect();

                //    获取输出流，默认编码utf-8
                OutputStreamWriter wr = new OutputStreamWriter(currConnection.getOutputStream(), "UTF-8");

                // A null body sends an empty request. The writer is still flushed and closed so
                // that the output is finished before the reply is read.
                if (data != null)
                {
                    wr.write(data);
                }
                wr.flush();
                wr.close();
            }
            catch (Exception e)
            {
                // A failure while connecting or writing is only logged. The read below still runs,
                // and if it also throws, the method returns null.
                e.printStackTrace();
            }

            //    获取HTTP输入流
            try
            {
                InputStream is = currConnection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int i = -1;
                byte[] buf = new byte[4096];
                // Reads up to 4096 bytes at a time until read returns -1. For example, a
                // 10000-byte reply may arrive as 4096, 4096 and 1808 bytes.
                while ((i=is.read(buf)) != (-1))
                {
                    baos.write(buf, 0, i);
                }
                byte[] respByte = baos.toByteArray();
                baos.close();
                is.close();

                // Decoded with the platform default charset, while the request was written as
                // UTF-8.
                this.response = new String(respByte);
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
                // null, not an empty string, marks a reply that could not be read. This happens
                // when getInputStream throws for an HTTP error status, or when currConnection was
                // never opened.
                this.response = null;
            }
        }
        finally
        {
            // Wrapped because currConnection may be null when opening failed. The resulting
            // exception is only logged and the stored response is still returned.
            try
            {
                //    断开连接
                currConnection.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return this.response;
    }
}
