/*
 * Collects images picked by the user into one FileInfos list and uploads the entries still marked
 * NORMAL, reporting each file's progress. onFilesSelected adds picks to the list held by
 * fileInfosLiveData and binds the adapter. uploadPending later walks that list and sends each
 * NORMAL entry through uploadFile, which copies the content into the cache directory and queues a
 * POST through ValleyMgr. Each outcome sets the shared FileInfo's status, posts it to the
 * uploading, completed or failed LiveData and refreshes the adapter given to the last
 * onFilesSelected call.
 */
package upload;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import request.Request;
import request.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.lorrolin.aftercare.common.network.ValleyMgr;
import kr.lorrolin.aftercare.common.network.Constant;
import kr.lorrolin.aftercare.common.network.request.FileInfos;
import kr.lorrolin.aftercare.common.network.response.PostFilesResponse;
import kr.lorrolin.aftercare.stomachcancer.activities.MealActivity;
import kr.lorrolin.aftercare.stomachcancer.activities.MealRecyclerViewAdapter;

import model.FileStatus;

import json.JsonMapper;

import logging.Logger;

import kotlin.io.CloseableKt;

public final class FileUploader {

    /**
     * Each of these three carries the latest FileInfo to reach that stage. They are set with
     * postValue, so calls may come off the main thread, and observers see only the last value when
     * several are posted before dispatch.
     */
    private MutableLiveData<FileInfos.FileInfo> uploadingFiles = new MutableLiveData<>();
    private MutableLiveData<FileInfos.FileInfo> completedFiles = new MutableLiveData<>();
    private MutableLiveData<FileInfos.FileInfo> failedFiles = new MutableLiveData<>();

    /**
     * Starts with an empty list that is then changed in place. This class never sets a new value,
     * so observers of this LiveData are not told about additions, and the adapter is refreshed
     * directly instead.
     */
    private final MutableLiveData<FileInfos> fileInfosLiveData = new MutableLiveData<>(new FileInfos(new ArrayList<>()));


    /**
     * Replaced by the adapter passed to onFilesSelected; until then, status refreshes go to this
     * default one.
     */
    private MealRecyclerViewAdapter adapter = new MealRecyclerViewAdapter();


    /**
     * An inner class, so it can post to failedFiles and reach the current adapter of its enclosing
     * uploader.
     */
    final class UploadErrorListener implements Response.ErrorListener {

        final Context context;
        final FileInfos.FileInfo fileInfo;


        UploadErrorListener(Context context, FileInfos.FileInfo fileInfo) {
            this.context = context;
            this.fileInfo = fileInfo;
        }

        /**
         * Shows a toast and marks the file FAILED, as a refused upload is.
         */
        @Override
        public final void onErrorResponse(VolleyError volleyError) {
            Toast.makeText(this.context, "서버와 통신 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
            fileInfo.setStatus(FileStatus.FAILED);
            failedFiles.postValue(fileInfo);
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The file is set to START before anything else. Since none of START, COMPLETED or FAILED is
     * NORMAL, a later uploadPending skips it whatever the outcome.
     */
    private final void uploadFile(final Context context, final FileInfos.FileInfo fileInfo) {
        fileInfo.setStatus(FileStatus.START);
        uploadingFiles.postValue(fileInfo);
        // The URL is the configured host plus a fixed image path. Success and error both come back
        // through the two listeners after this method has returned.
        Request<String> paramRequest = new StringRequest(
                Request.Method.POST,
                Constant.SERVER_HOST_URL + "/v/0.9/lifelogs/meal/images",
                new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                        Logger.debug(response.toString());
                        // Parsing happens outside the try, so only failures while reading the
                        // parsed response below turn into FAILED there.
                        PostFilesResponse filesResponse = new JsonMapper().fromJson(response, PostFilesResponse.class);
                        try {
                            // Success is decided by the code inside the body's response status,
                            // compared with Constant.ResponseCodeSuccess; a request Volley reports
                            // as failed goes to UploadErrorListener instead.
                            if (filesResponse.getResponseStatus().getCode() == Constant.ResponseCodeSuccess) {
                                fileInfo.setStatus(FileStatus.COMPLETED);
                                // The server's image key is stored on this FileInfo, which is the
                                // same object held in the shared list and the adapter.
                                fileInfo.setFileKey(filesResponse.getImagekey());
                                completedFiles.postValue(fileInfo);
                                getAdapter().notifyDataSetChanged();
                                FileInfos infos = getFileInfosLiveData().getValue();
                                List<FileInfos.FileInfo> fileInfos = infos != null ? infos.getFileInfos() : null;
                                // Only logs the current list size; the list itself is not changed
                                // here.
                                Logger.debug(String.valueOf(fileInfos != null ? fileInfos.size() : null));
                            } else {
                                Logger.debug(filesResponse.getResponseStatus().toString());
                                fileInfo.setStatus(FileStatus.FAILED);
                                failedFiles.postValue(fileInfo);
                                getAdapter().notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Any exception inside the block above, for example from a null
                            // response status, marks the file FAILED, the same as a rejected
                            // upload.
                            e.printStackTrace();
                            fileInfo.setStatus(FileStatus.FAILED);
                            failedFiles.postValue(fileInfo);
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                }
                , new UploadErrorListener(context, fileInfo)
        );

        // Copied after the request is built and before it is queued. If the copy fails, the file
        // is marked FAILED and nothing is sent.
        String path = copyToCache(context, Uri.parse(fileInfo.getUri()));
        if (path == null) {
            fileInfo.setStatus(FileStatus.FAILED);
            failedFiles.postValue(fileInfo);
            getAdapter().notifyDataSetChanged();
            return;
        }
        // The form field "file" carries the cache path string returned by copyToCache.
        paramRequest.addParam("file", path);

        ValleyMgr.getInstant().addFile(paramRequest);
    }

    /**
     * Adds the picked files to the list and hands it to the given adapter; it uploads nothing.
     */
    public final void onFilesSelected(final Context context, Intent data, MealRecyclerViewAdapter mealRecyclerViewAdapter) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(mealRecyclerViewAdapter, "mealRecyclerViewAdapter");
        // Kept so that later status changes from uploadFile refresh this adapter.
        adapter = mealRecyclerViewAdapter;
        // A multi-select result carries its items in ClipData, while a single pick carries only
        // getData, handled in the else branch.
        if (data.getClipData() != null) {
            ClipData cd = data.getClipData();
            Intrinsics.checkNotNull(cd);
            Intrinsics.checkNotNullExpressionValue(cd, "data.clipData!!");
            int count = cd.getItemCount();
            for (int i = 0; i < count; ++i) {
                List currentList = fileInfosLiveData.getValue()!=null ? fileInfosLiveData.getValue().getFileInfos() : null;
                Intrinsics.checkNotNull(currentList);
                // Stops once the list holds 11 or more entries. At size 10, 10 - 1 = 9 passes and
                // an eleventh entry is added; at size 11, 11 - 1 = 10 breaks. The list is read
                // again on each pass because the previous pass may have added to it.
                if (currentList.size() - 1 >= 10) {
                    break;
                }
                ClipData clipData = data.getClipData();
                Intrinsics.checkNotNull(clipData);
                ClipData.Item clipDataItem = clipData.getItemAt(i);
                Intrinsics.checkNotNullExpressionValue(clipDataItem, "data.clipData!!.getItemAt(i)");
                Uri uri = clipDataItem.getUri();
                Intrinsics.checkNotNullExpressionValue(uri, "data.clipData!!.getItemAt(i).uri");
                if (this.getFileSize(uri, context) <= 10000000) {
                    clipData = data.getClipData();
                    Intrinsics.checkNotNull(clipData);
                    clipDataItem = clipData.getItemAt(i);
                    Intrinsics.checkNotNullExpressionValue(clipDataItem, "data.clipData!!.getItemAt(i)");
                    String uriAsString = clipDataItem.getUri().toString();
                    clipData = data.getClipData();
                    Intrinsics.checkNotNull(clipData);
                    clipDataItem = clipData.getItemAt(i);
                    Intrinsics.checkNotNullExpressionValue(clipDataItem, "data.clipData!!.getItemAt(i)");
                    uri = clipDataItem.getUri();
                    Intrinsics.checkNotNullExpressionValue(uri, "data.clipData!!.getItemAt(i).uri");
                    String filenameAsString = this.getFileName(uri, context);
                    // A null name, which getFileName returns for other schemes, becomes an empty
                    // string.
                    String filename = filenameAsString != null ? filenameAsString : "";
                    // New entries start as NORMAL, the only status that uploadPending sends.
                    FileInfos.FileInfo fileInfo = new FileInfos.FileInfo(uriAsString, filename, FileStatus.NORMAL, "", 0L, false, "");
                    List fileInfoList = fileInfosLiveData.getValue()!=null ? fileInfosLiveData.getValue().getFileInfos() : null;
                    Intrinsics.checkNotNull(fileInfoList);
                    // Adds to the list object held inside the LiveData rather than setting a new
                    // value.
                    fileInfoList.add(fileInfo);
                }
            }
        } else {
            List currentList = fileInfosLiveData.getValue()!=null ? fileInfosLiveData.getValue().getFileInfos() : null;
            Intrinsics.checkNotNull(currentList);
            // The same limit as in the loop: adds only while the list holds at most 10 entries.
            if (currentList.size() - 1 < 10) {
                Uri uri = data.getData();
                Intrinsics.checkNotNull(uri);
                Intrinsics.checkNotNullExpressionValue(uri, "data.data!!");
                // The same 10000000-byte cap, with the same 0 result for unknown schemes.
                if (this.getFileSize(uri, context) <= 10000000) {
                    String uriAsString = String.valueOf(data.getData());
                    String filename = "";
                    uri = data.getData();
                    if (uri != null) {
                        Intrinsics.checkNotNullExpressionValue(uri, "it");
                        String filenameAsString = this.getFileName(uri, context);
                        if (filenameAsString != null) {
                            filename = filenameAsString;
                        }
                    }

                    FileInfos.FileInfo fileInfo = new FileInfos.FileInfo(uriAsString, filename, FileStatus.NORMAL, "", 0L, false, "");
                    List fileInfoList = fileInfosLiveData.getValue()!=null ? fileInfosLiveData.getValue().getFileInfos() : null;
                    Intrinsics.checkNotNull(fileInfoList);
                    fileInfoList.add(fileInfo);
                }
            }
        }
        Logger.debug("fileInfos: %s", fileInfosLiveData.getValue()!=null ? fileInfosLiveData.getValue().toString() : null);
        FileInfos fileInfos = fileInfosLiveData.getValue();
        Intrinsics.checkNotNull(fileInfos);
        // Gives the adapter the same FileInfos object, so it sees later status changes to these
        // entries once it is notified.
        mealRecyclerViewAdapter.setFileInfos(fileInfos);
        mealRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Copies in 1024-byte chunks, then closes the output stream and then the input stream, even on
     * failure. Through closeFinally, an error raised while closing is added as suppressed to an
     * earlier error, which is then rethrown.
     */
    public final void copyStream(InputStream input, File destination) throws IOException {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Throwable inputError = null;
        try {
            OutputStream output = new FileOutputStream(destination);
            Throwable outputError = null;
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer);
                    // read returns -1 at the end of the stream, and a 0 result also ends the loop.
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            } catch (Throwable writeError) {
                outputError = writeError;
                throw writeError;
            } finally {
                CloseableKt.closeFinally(output, outputError);
            }
        } catch (Throwable error) {
            inputError = error;
            throw error;
        } finally {
            CloseableKt.closeFinally(input, inputError);
        }
    }

    public final MutableLiveData<FileInfos> getFileInfosLiveData() {
        return fileInfosLiveData;
    }

    public final MealRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    public final String getFileName(Uri contentURI, Context context) {
        Intrinsics.checkNotNullParameter(contentURI, "contentURI");
        Intrinsics.checkNotNullParameter(context, "context");
        String uriString = contentURI.toString();
        Intrinsics.checkNotNullExpressionValue(uriString, "contentURI.toString()");
        String fileName = null;
        if (uriString.startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
            if (cursor!=null && cursor.moveToFirst()) {
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Intrinsics.checkNotNullExpressionValue(fileName, "cursor.getString(cursor.\u2026bleColumns.DISPLAY_NAME))");
            } else {
                fileName = "";
            }
            Intrinsics.checkNotNull(cursor);
            cursor.close();
        } else if (uriString.startsWith("file://")) {
            File file = new File(uriString);
            fileName = file.getName();
        }

        return fileName;
    }

    public final long getFileSize(Uri contentURI, Context context) {
        Intrinsics.checkNotNullParameter(contentURI, "contentURI");
        Intrinsics.checkNotNullParameter(context, "context");
        long size = 0;
        String uriString = contentURI.toString();
        Intrinsics.checkNotNullExpressionValue(uriString, "contentURI.toString()");
        if (uriString.startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
            try {
                if (cursor!=null && cursor.moveToFirst()) {
                    String sizeString = cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE));
                    Intrinsics.checkNotNullExpressionValue(sizeString, "cursor.getString(cursor.\u2026ex(OpenableColumns.SIZE))");
                    size = Long.parseLong(sizeString);
                }
            } finally {
                Intrinsics.checkNotNull(cursor);
                cursor.close();
            }
        } else if (uriString.startsWith("file://")) {
            // Uses the decoded path of the URI, not the whole string as getFileName does.
            File file = new File(contentURI.getPath());
            size = file.length();
        }

        return size;
    }

    /**
     * Copies the content behind the URI to a new file in the app's cache directory and returns its
     * path. It returns null if the resolver gives no stream or an IOException occurs.
     */
    public final String copyToCache(Context context, Uri contentURI) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(contentURI, "contentURI");
        String result;
        try {
            // The name is "temp", then the current time in milliseconds, then the extension
            // MimeTypeMap gives for the resolver's MIME type; for image/jpeg that extension is
            // jpg.
            String temp =  "temp" + System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(contentURI));
            File cacheDir = context.getCacheDir();
            Intrinsics.checkNotNullExpressionValue(cacheDir, "context.cacheDir");
            String cachePath= cacheDir.getAbsolutePath() + File.separator + temp;
            File destination = new File(cachePath);
            InputStream input = context.getContentResolver().openInputStream(contentURI);
            result = null;
            if (input!=null) {
                copyStream(input, destination);
                result=  destination.getPath();
            }

        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Starts an upload for each NORMAL entry and leaves START, COMPLETED and FAILED entries alone,
     * so a second call does not resend anything.
     */
    public final void uploadPending(Context context){
        Intrinsics.checkNotNullParameter(context, "context");
        FileInfos fileInfos = fileInfosLiveData.getValue();
        if (fileInfos != null && fileInfos.getFileInfos() != null) {
            Iterator<FileInfos.FileInfo> iterator = fileInfos.getFileInfos().iterator();

            while(iterator.hasNext()) {
                FileInfos.FileInfo imageFileInfo = iterator.next();
                if (imageFileInfo.getStatus() ==FileStatus.NORMAL) {
                    this.uploadFile(context, imageFileInfo);
                }
            }
        }
    }


    public FileUploader(MealActivity activity) {
        // The activity is only checked for null; nothing from it is stored.
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Created but never kept
        new MutableLiveData<>("");
        new MutableLiveData<>("");
    }

    /**
     * Static accessors give outside code the completed and failed streams as raw MutableLiveData.
     */
    public static final MutableLiveData getCompletedFiles(FileUploader uploader) {
        return uploader.completedFiles;
    }

    public static final MutableLiveData getFailedFiles(FileUploader uploader) {
        return uploader.failedFiles;
    }

}
