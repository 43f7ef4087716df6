/*
 * Plain holder for one folder row: get/set pairs that store values as given, with root and moodel
 * left false and the rest null or 0 until set.
 */
package com.pelnobex.campusm.filemanager;

/**
 * A folder of the file manager's virtual store (table Folder: Path, Name, create_time, isRoot, isMoodel).
 */
public class FolderData {
    private String path;
    private String name;
    /**
     * Raw long from the create_time column, with no unit applied here.
     */
    private long folderCreateTime;
    private boolean root;
    private boolean moodel;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFolderCreateTime() {
        return folderCreateTime;
    }

    public void setFolderCreateTime(long folderCreateTime) {
        this.folderCreateTime = folderCreateTime;
    }

    /**
     * Sets the flag matching the table's isRoot column.
     */
    public void setRoot(boolean root) {
        this.root = root;
    }

    public boolean isMoodel() {
        return moodel;
    }

    public void setMoodel(boolean moodel) {
        this.moodel = moodel;
    }
}
