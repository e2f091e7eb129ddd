package com.ralterel.sdk.core.works;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import app.device.config.Logger;

/**
 * Sends one HTTP request. Input: "url", "method" (1 POST, 0 GET) and "name", which names the
 * preference files "post" + name (the form fields) and "header" + name (the request headers).
 * Succeeds with the response body as output "response"; an error or a status other than 2xx fails.
 */
public class FormRequestWorker extends Worker {

    public FormRequestWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        String name = input.getString("name");
        Map<String, ?> params = getApplicationContext().getSharedPreferences("post" + name, Context.MODE_PRIVATE).getAll();
        Map<String, ?> headers = getApplicationContext().getSharedPreferences("header" + name, Context.MODE_PRIVATE).getAll();
        try {
            String response = send(input.getString("url"), input.getInt("method", 0), params, headers);
            return Result.success(new Data.Builder().putString("response", response).build());
        } catch (IOException e) {
            Logger.warn("FormRequestWorker", "request failed: " + e.getMessage());
            return Result.failure();
        }
    }

    /**
     * POST sends params, less those without a value, as a url-encoded form; GET sends no body.
     * Returns the body of a 2xx response and throws for any other status.
     */
    public static String send(String url, int method, Map<String, ?> params, Map<String, ?> headers)
            throws IOException {
        URL target = new URL(url);
        try {
            // Percent-encodes what may not stand in a request line as it is, such as the
            // "ralterel\u0640token" query key.
            target = new URL(new URI(target.getProtocol(), target.getUserInfo(), target.getHost(), target.getPort(),
                    target.getPath(), target.getQuery(), target.getRef()).toASCIIString());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (Map.Entry<String, ?> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            if (method == 1) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    if (param.getValue() == null) {
                        continue;
                    }
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Set url and requestType (1 POST, 0 GET), then setParams and build.
     */
    public static class Builder {

        public final Context context;
        public String url;
        public int requestType = 0;
        public Map<String, String> params;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Stores the params under a new name, which the request carries.
         */
        public OneTimeWorkRequest build() {
            String name = UUID.randomUUID().toString().replaceAll("-", "");
            SharedPreferences.Editor post = context.getSharedPreferences("post" + name, Context.MODE_PRIVATE).edit();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    post.putString(param.getKey(), param.getValue());
                }
            }
            post.commit();
            Data input = new Data.Builder()
                    .putString("url", url)
                    .putInt("method", requestType)
                    .putString("name", name)
                    .build();
            return new OneTimeWorkRequest.Builder(FormRequestWorker.class)
                    .setInputData(input)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .addTag("ralterel.workmanager")
                    .addTag("FormRequestWorker")
                    .build();
        }
    }
}
