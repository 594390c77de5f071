/*
 * Stand-in for the Dropbox Android SDK 1.x, which no reachable registry serves. The app folder is
 * a folder on this machine, named by the system property "dropbox.appFolder" (default
 * <java.io.tmpdir>/dropbox-app-folder); files are really copied to and from it.
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends Session> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /** Copies the app folder's file at path into os; a missing file throws DropboxException. */
    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener)
            throws DropboxException {
        File file = appFile(path);
        if (!file.isFile()) {
            throw new DropboxException("404 Not Found: " + path);
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                copy(in, os, file.length(), listener);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
        return new DropboxFileInfo(file.length());
    }

    /** Returns a request whose upload() writes length bytes of is over the file at path. */
    public UploadRequest putFileOverwriteRequest(final String path, final InputStream is, final long length,
            final ProgressListener listener) throws DropboxException {
        final File file = appFile(path);
        return new UploadRequest() {
            @Override
            public void upload() throws DropboxException {
                try {
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(is, out, length, listener);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    throw new DropboxIOException(e);
                }
            }
        };
    }

    private File appFile(String path) throws DropboxUnlinkedException {
        if (!session.isLinked()) {
            throw new DropboxUnlinkedException();
        }
        String folder = System.getProperty("dropbox.appFolder",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-app-folder").getPath());
        return new File(folder, path);
    }

    /** Copies in to out, reporting progress at most once per listener interval and at the end. */
    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener)
            throws IOException {
        byte[] buffer = new byte[4096];
        long done = 0;
        long lastReport = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            done += count;
            long now = System.currentTimeMillis();
            if (listener != null && now - lastReport >= listener.progressInterval()) {
                listener.onProgress(done, total);
                lastReport = now;
            }
        }
        out.flush();
        if (listener != null) {
            listener.onProgress(done, total);
        }
    }

    public interface UploadRequest {
        void upload() throws DropboxException;
    }

    public static class DropboxFileInfo {
        private final long fileSize;

        DropboxFileInfo(long fileSize) {
            this.fileSize = fileSize;
        }

        public long getFileSize() {
            return fileSize;
        }
    }
}
