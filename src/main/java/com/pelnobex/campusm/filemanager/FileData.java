/*
 * Plain holder for one stored file's row: each field has a get/set pair that stores and returns
 * the value as given, with no checks, so unset fields stay null, 0 or false.
 */
package com.pelnobex.campusm.filemanager;

/**
 * A file of the file manager's virtual store (table FileData: path, file_name, cachePath, file_modify_time,
 * permission, file_size, file_icon, has_uploaded); cachePath is the copy's place on the device.
 */
public class FileData {
    private String path;
    private String fileName;
    private String cachePath;
    /**
     * Kept as the raw long from the file_modify_time column; no unit or conversion is applied
     * here.
     */
    private long fileMadifyTime;
    /**
     * Raw int from the permission column, stored without interpretation.
     */
    private int permission;
    private long fileSize;
    private String fileIcon;
    /**
     * False until setHasUploaded(true) is called.
     */
    private boolean hasUploaded;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public long getFileMadifyTime() {
        return fileMadifyTime;
    }

    /**
     * Any value is accepted, including negative ones.
     */
    public void setFileMadifyTime(long fileMadifyTime) {
        this.fileMadifyTime = fileMadifyTime;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Takes the size as given; nothing here reads the cached copy to check it.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileIcon() {
        return fileIcon;
    }

    public void setFileIcon(String fileIcon) {
        this.fileIcon = fileIcon;
    }

    public boolean isHasUploaded() {
        return hasUploaded;
    }

    public void setHasUploaded(boolean hasUploaded) {
        this.hasUploaded = hasUploaded;
    }
}
