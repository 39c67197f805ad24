/*
 * Wraps one OSS client and one bucket, so every key passed in is relative to that bucket. Uploads
 * go through put, which attaches a progress callback reporting percent to the displayer. put also
 * adds a storage callback parameter when setCallbackAddress has been called before the upload.
 * Gets and lists call the client directly, report failures to the displayer and return null or
 * whatever was collected. deletePrefixFile, on a thread of its own, combines
 * asyncListObjectsWithprefix with one deleteObject per key.
 */
package com.melvivia.printer.views.oss.app.service;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.oss.app.view.UIDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The labels and pictures in the object storage: objects of one bucket keyed by path, e.g.
 * "<user>/template/<file>" or "system/template/<group>/<file>". Puts and deletes run in the
 * background and report to the UIDisplayer; the calls that return something wait for the storage
 * (not to be called on the UI thread) and give null or an empty list when it fails.
 */
public class OssService {
    /** Objects listed per page (asyncListObjectsWithMarker). */
    private static final int PAGE_SIZE = 20;

    /**
     * The client all requests go through; its endpoint and credentials are set by whoever builds
     * it.
     */
    private final OSS oss;
    private final String bucket;
    /**
     * Receives every progress value and every result or failure line as text; it moves them onto
     * the UI thread itself.
     */
    private final UIDisplayer displayer;
    /**
     * Null until setCallbackAddress is called. put reads it at each upload, so it only applies to
     * uploads started after it is set.
     */
    private String callbackAddress;

    public OssService(OSS oss, String bucket, UIDisplayer displayer) {
        this.oss = oss;
        this.bucket = bucket;
        this.displayer = displayer;
    }

    /** The app server's address the storage calls after each upload. */
    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }

    public void asyncPutFile(String object, String localFile) {
        put(new PutObjectRequest(bucket, object, localFile));
    }

    public void asyncPutString(String object, String content) {
        // The text is stored as UTF-8, the same charset asyncGetData decodes with.
        put(new PutObjectRequest(bucket, object, content.getBytes(StandardCharsets.UTF_8)));
    }

    private void put(PutObjectRequest put) {
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Multiplying before dividing keeps integer division from cutting the result to
                // zero: 512 of 2048 bytes gives 51200 / 2048 = 25. A totalSize of zero or less
                // reports 0 instead of dividing by zero.
                displayer.updateProgress(totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0);
            }
        });
        if (callbackAddress != null) {
            Map<String, String> callback = new HashMap<>();
            callback.put("callbackUrl", callbackAddress);
            // ${object} is an OSS callback variable that the storage fills with the uploaded
            // object's key before it posts the body to callbackUrl.
            callback.put("callbackBody", "filename=${object}");
            put.setCallbackParam(callback);
        }
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                displayer.displayInfo("Uploaded " + request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                displayer.displayInfo("Upload failed: " + request.getObjectKey() + " " + reason(clientException, serviceException));
            }
        });
    }

    /** Downloads the object to the local file and gives its path; null when it fails. */
    public String asyncGetImage(String object, String localPath) {
        // try-with-resources closes the downloaded stream on every path. A failing getObject lands
        // in the catch below, as a failing read or write does.
        try (InputStream in = oss.getObject(new GetObjectRequest(bucket, object)).getObjectContent()) {
            File file = new File(localPath);
            // The parent folders are created first; if they still cannot be made, FileOutputStream
            // throws an IOException, which is reported and gives null.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read gives -1 at the end of the stream, which ends the loop; each chunk of up to
                // 8192 bytes is written as it arrives.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return localPath;
        } catch (ClientException | ServiceException | IOException e) {
            displayer.displayInfo("Download failed: " + object);
            return null;
        }
    }

    /** The object's content as UTF-8 text; null when it fails. */
    public String asyncGetData(String object) {
        try {
            GetObjectResult result = oss.getObject(new GetObjectRequest(bucket, object));
            try (InputStream in = result.getObjectContent()) {
                // The whole object is read into memory before decoding, so this suits small text
                // objects such as labels.
                return new String(StringConvert.InputStreamTOByte(in), StandardCharsets.UTF_8);
            }
        } catch (ClientException | ServiceException | IOException e) {
            displayer.displayInfo("Download failed: " + object);
            return null;
        }
    }

    public void deleteFile(String object) {
        oss.asyncDeleteObject(new DeleteObjectRequest(bucket, object), new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
            @Override
            public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                displayer.displayInfo("Deleted " + request.getObjectKey());
            }

            @Override
            public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                displayer.displayInfo("Delete failed: " + request.getObjectKey() + " " + reason(clientException, serviceException));
            }
        });
    }

    /** Deletes every object whose key starts with the prefix (a folder and all it holds). */
    public void deletePrefixFile(final String prefix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The full key list is gathered first and then deleted one key at a time. A
                // failing key is reported and the loop goes on to the next. If listing fails, only
                // the keys gathered so far are deleted.
                for (String key : asyncListObjectsWithprefix(prefix)) {
                    try {
                        oss.deleteObject(new DeleteObjectRequest(bucket, key));
                    } catch (ClientException | ServiceException e) {
                        displayer.displayInfo("Delete failed: " + key);
                    }
                }
            }
        }).start();
    }

    /** Shows the keys of the bucket's first page of objects. */
    public void asyncListObjectsWithBucketName() {
        // No marker and no page size are set, so this shows only the first page, at the storage's
        // default page size.
        oss.asyncListObjects(new ListObjectsRequest(bucket), new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                StringBuilder keys = new StringBuilder();
                for (OSSObjectSummary summary : result.getObjectSummaries()) {
                    keys.append(summary.getKey()).append('\n');
                }
                displayer.displayInfo(keys.toString());
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                displayer.displayInfo("List failed: " + reason(clientException, serviceException));
            }
        });
    }

    /** Every key that starts with the prefix, all pages. */
    public List<String> asyncListObjectsWithprefix(String prefix) {
        List<String> keys = new ArrayList<>();
        String marker = null;
        try {
            do {
                ListObjectsRequest request = new ListObjectsRequest(bucket);
                request.setPrefix(prefix);
                request.setMarker(marker);
                ListObjectsResult result = oss.listObjects(request);
                for (OSSObjectSummary summary : result.getObjectSummaries()) {
                    keys.add(summary.getKey());
                }
                // The next marker is used only while the result says it is truncated, so the loop
                // ends after the last page. On an error the keys from the pages already read are
                // still returned.
                marker = result.isTruncated() ? result.getNextMarker() : null;
            } while (marker != null);
        } catch (ClientException | ServiceException e) {
            displayer.displayInfo("List failed: " + prefix);
        }
        return keys;
    }

    /**
     * One page of the objects under the prefix that come after marker (null: from the start), e.g.
     * the templates of a group; folder entries (keys ending in "/") are left out.
     */
    public List<String> asyncListObjectsWithMarker(String prefix, String marker) {
        List<String> keys = new ArrayList<>();
        try {
            ListObjectsRequest request = new ListObjectsRequest(bucket);
            request.setPrefix(prefix);
            request.setMarker(marker);
            // Folder entries count toward the 20 but are then dropped, so a full page can return
            // fewer than 20 keys.
            request.setMaxKeys(PAGE_SIZE);
            for (OSSObjectSummary summary : oss.listObjects(request).getObjectSummaries()) {
                if (!summary.getKey().endsWith("/")) {
                    keys.add(summary.getKey());
                }
            }
        } catch (ClientException | ServiceException e) {
            displayer.displayInfo("List failed: " + prefix);
        }
        return keys;
    }

    /** The folders directly under the prefix that come after marker, e.g. the template groups. */
    public List<String> asyncListObjectsDir(String prefix, String marker) {
        List<String> dirs = new ArrayList<>();
        try {
            ListObjectsRequest request = new ListObjectsRequest(bucket);
            request.setPrefix(prefix);
            request.setMarker(marker);
            // With "/" as delimiter, keys under the prefix are grouped up to their next "/" and
            // come back as common prefixes. For example, prefix "system/template/" gives
            // "system/template/<group>/", the full prefix rather than the bare group name.
            request.setDelimiter("/");
            dirs.addAll(oss.listObjects(request).getCommonPrefixes());
        } catch (ClientException | ServiceException e) {
            displayer.displayInfo("List failed: " + prefix);
        }
        return dirs;
    }

    private static String reason(ClientException clientException, ServiceException serviceException) {
        // The service's error code is preferred, then the client's message, then an empty string
        // when neither exception is given.
        if (serviceException != null) {
            return serviceException.getErrorCode();
        }
        return clientException != null ? clientException.getMessage() : "";
    }
}
