/*
 * Sends POST requests to the server and turns each JSON reply into a MsgDTO with one shared
 * Jackson ObjectMapper. request writes a map as a JSON body over HttpURLConnection.
 * requestWithFile sends text fields and files as multipart form data through Apache HttpClient.
 * Both catch every exception, log it, and return MsgDTO.failure with the message, so callers
 * should check the result rather than expect a thrown error.
 */
package com.mirafen.util;

import android.util.Log;

import com.mirafen.dto.MsgDTO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * java httpclient
 * Content-Type:application/json
 */
public class HttpUtil {
    /**
     * One mapper serves both methods for writing and reading; Jackson mappers may be shared across
     * threads once they are set up, and this one is never reconfigured.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * POST JSON,with params; a failed request or reply comes back as a failure MsgDTO
     */
    public static MsgDTO request(String request, Map<String, Object> params) throws Exception {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(request);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("POST");
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // The whole params map is written as one JSON object straight into the request body;
            // the output must be closed before getInputStream is called, which is what sends the
            // request.
            mapper.writeValue(out, params);
            out.flush();
            out.close();
            // For an HTTP error status, getInputStream throws an IOException, which lands in the
            // catch below and becomes a failure MsgDTO rather than a parsed reply.
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), Constant.ENCODING);
            String json = IOUtils.toString(reader);
            reader.close();
            Log.i("HttpClient", request + ": " + json);
            // The reply must map onto MsgDTO; a body that is not JSON or has fields MsgDTO lacks
            // makes readValue throw, which also ends in the failure branch.
            return mapper.readValue(json, MsgDTO.class);
        } catch (Exception e) {
            Log.e("HttpClient", e.getMessage(), e);
            return MsgDTO.failure("请求失败:" + e.getMessage());
        } finally {
            // Runs on both success and failure so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * post a file,with param
     */
    public static MsgDTO requestWithFile(String request, Map<String, String> params, Map<String, File> files)
            throws Exception {
        try {
            // createSystem builds a client that takes its settings, such as proxies, from system
            // properties.
            CloseableHttpClient httpclient = HttpClients.createSystem();

            try {
                HttpPost httppost = new HttpPost(request);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                for (Map.Entry<String, String> entry : params.entrySet()) {

                    // Each text value is URL-encoded before it becomes a plain-text part, so "a b"
                    // is sent as "a+b" and the server has to decode it.
                    builder.addPart(entry.getKey(), new StringBody(URLEncoder.encode(entry.getValue(), Constant.ENCODING), ContentType.TEXT_PLAIN));

                }
                for (Map.Entry<String, File> entry : files.entrySet()) {

                    builder.addPart(entry.getKey(), new FileBody(entry.getValue()));

                }
                httppost.setEntity(builder.build());
                CloseableHttpResponse response = httpclient.execute(httppost);
                try {
                    Log.i("HttpUtil", "requestWithFile,response.getStatusLine():  " + response.getStatusLine());
                    HttpEntity resEntity = response.getEntity();
                    // The body is parsed only when the entity is streaming and has content;
                    // otherwise the method reports success without reading any reply.
                    if (resEntity.isStreaming()) {
                        InputStream instream = resEntity.getContent();
                        if (instream != null) {
                            String json = IOUtils.toString(new InputStreamReader(instream, Constant.ENCODING));
                            Log.i("HttpClient", request + ": " + json);
                            return mapper.readValue(json, MsgDTO.class);
                        }
                    }
                    return MsgDTO.success("上传成功");
                } catch (Exception e) {
                    Log.e("HttpUtil", e.getMessage(), e);
                    return MsgDTO.failure("上传失败:" + e.getMessage());
                } finally {
                    // The response is closed before the client in the outer finally, so the
                    // connection goes back before the client shuts down.
                    response.close();
                }
            } catch (Exception e) {
                Log.e("HttpUtil", e.getMessage(), e);
                return MsgDTO.failure("上传失败:" + e.getMessage());
            } finally {
                httpclient.close();
            }
        } catch (Exception e) {
            Log.e("HttpClient", e.getMessage(), e);
            return MsgDTO.failure("上传失败:" + e.getMessage());
        }

    }

}
