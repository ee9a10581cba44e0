/*
 * Sends HTTP GET and POST requests through HttpURLConnection and reports each outcome to an
 * OnResponseListner. Parameters from a map are joined into a key=value&key=value string, which
 * goes into the URL query for GET and into the request body for POST. When the status is 200, the
 * whole body is read, decoded with the caller's charset name and passed to onSucess. Any other
 * status, or any exception, goes to onError instead. getRequest and postRequest block the calling
 * thread, while postRequestAsynTask runs the same POST steps on an AsyncTask background thread, so
 * its listener callbacks also run there.
 */
package com.belverio.bl.ble.menggou.net;

import android.os.AsyncTask;

import com.belverio.bl.ble.common.utils.Dbug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpUtlis {
    public void getRequest(String path, Map<String, String> paramsMap, String encode, OnResponseListner listner) {
        StringBuffer strUrl = new StringBuffer(path);
        strUrl.append("?");
        if (paramsMap == null || paramsMap.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, String>> es = paramsMap.entrySet();
        for (Map.Entry<String, String> ent : es) {
            strUrl.append(ent.getKey()).append("=").append(ent.getValue()).append("&");
        }
        // Drops the trailing '&'; the map is known to be non-empty here, so at least one pair was
        // appended.
        strUrl.deleteCharAt(strUrl.length() - 1);
        if (listner == null)
            return;
        try {
            URL url = new URL(strUrl.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The 10 s limit covers connecting only; reading the response uses the connection's
            // own read timeout.
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            // getResponseCode sends the request. Only exactly 200 counts as success, so other 2xx
            // codes are reported through onError.
            if (conn.getResponseCode() == 200) {
                onSucessResopond(encode, listner, conn);
            } else {
                onError(listner, "ResponseCode:" + conn.getResponseCode());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            onError(listner, ex.toString());
        }
    }


    /**
     * An empty or null map still sends a POST, with an empty body. A null listener means the
     * parameters are logged but no request is made.
     */
    public void postRequest(String path, Map<String, Object> paramsMap, String encode, OnResponseListner listner) {
        StringBuffer strUrl = new StringBuffer();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            Set<Map.Entry<String, Object>> es = paramsMap.entrySet();
            for (Map.Entry<String, Object> ent : es) {
                strUrl.append(ent.getKey()).append("=").append(ent.getValue()).append("&");
            }
            strUrl.deleteCharAt(strUrl.length() - 1);
        }
        Dbug.d(Dbug.getHeadStr(), "postRequest url:" + path + "/" + strUrl);
        if (listner != null)
            try {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10000);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // The body is encoded with the platform default charset; encode is applied only to
                // the response.
                byte[] data = strUrl.toString().getBytes();
                OutputStream os = conn.getOutputStream();
                os.write(data);
                // The output stream must be finished before getResponseCode, which then sends the
                // body and waits for the reply.
                os.close();
                if (conn.getResponseCode() == 200) {
                    onSucessResopond(encode, listner, conn);
                } else {
                    onError(listner, "ResponseCode:" + conn.getResponseCode());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                onError(listner, "" + ex.toString());
            }
    }

    /**
     * 异步请求，在后台线程中执行POST
     *
     * @param path
     * @param paramsMap
     * @param encode
     * @param listner
     */
    public void postRequestAsynTask(String path, Map<String, Object> paramsMap, String encode, OnResponseListner listner) {
        // The array order must match the indexes 0 to 3 cast in doInBackground.
        Object[] obj = {path, paramsMap, encode, listner};
        new MyAsynTask().execute(obj);
    }


    private void onError(OnResponseListner listner, String msg) {
        listner.onError(msg);
    }

    /**
     * Collects the stream in 1024-byte chunks and decodes the full byte array once, so multi-byte
     * characters split across chunks stay intact. An unknown charset name, or an exception thrown
     * by onSucess, propagates to the caller's catch and ends in onError.
     */
    private void onSucessResopond(String encode, OnResponseListner listner, HttpURLConnection conn) throws IOException {
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count = 0;
        if (is != null) {
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            listner.onSucess(new String(os.toByteArray(), encode));
            is.close();
            os.close();
        }
    }


    /**
     * 在后台线程执行POST请求，返回1表示成功，-1表示失败
     */
    private class MyAsynTask extends AsyncTask {

        /**
         * Returns 1 only when the status is 200 and the body reached onSucess. Every other path
         * returns -1, including a null listener, which sends nothing.
         */
        @Override
        protected Integer doInBackground(Object[] objs) {
            if (objs == null) {
                return -1;
            }
            String path = (String) objs[0];
            Map<String, Object> paramsMap = (Map<String, Object>) objs[1];
            String encode = (String) objs[2];
            OnResponseListner listner = (OnResponseListner) objs[3];

            StringBuffer strUrl = new StringBuffer();
            if (paramsMap != null && !paramsMap.isEmpty()) {
                Set<Map.Entry<String, Object>> es = paramsMap.entrySet();
                for (Map.Entry<String, Object> ent : es) {
                    strUrl.append(ent.getKey()).append("=").append(ent.getValue()).append("&");
                }
                strUrl.deleteCharAt(strUrl.length() - 1);
            }
            Dbug.d(Dbug.getHeadStr(), "postRequest url:" + path + "/" + strUrl);
            OutputStream os = null;
            if (listner != null)
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    byte[] data = strUrl.toString().getBytes();
                    os = conn.getOutputStream();
                    os.write(data);
                    os.close();
                    if (conn.getResponseCode() == 200) {
                        onSucessResopond(encode, listner, conn);
                        return 1;
                    } else {
                        onError(listner, "ResponseCode:" + conn.getResponseCode());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onError(listner, "" + ex.toString());
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            return -1;
        }

        /**
         * Runs on the main thread. The unboxing cast holds because doInBackground always returns a
         * non-null Integer.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            //根据请求返回的状态输出日志
            if (1 == (Integer) result)
                Dbug.d(Dbug.getHeadStr(), "onPostExecute==" + "success");
            else
                Dbug.d(Dbug.getHeadStr(), "onPostExecute==" + "fail");
        }
    }


    /**
     * 请求结果回调
     */
    public interface OnResponseListner {
        /**
         * Receives the response body decoded with the caller's charset.
         */
        public void onSucess(String result);

        /**
         * Receives either "ResponseCode:" followed by the status, or the exception's toString.
         */
        public void onError(String str);
    }

}
