/*
 * Keeps a folder tree and file records in an encrypted SQLCipher database. Folders live in the
 * Folder table and file records in FileData, each found by a full path such as /root/docs/a.pdf,
 * while FolderRelation and FileRelation link a parent folder path to each child path. The
 * constructor opens the database and writes the /root row, so every instance starts with a root.
 * Listings walk the relation tables and look up each child, searches match any path beneath a
 * folder by prefix, and deletions remove the rows along with the cached copy on disk.
 */
package com.pelnobex.campusm.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelnobex.campusm.util.DataHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class FileManager
{
    /**
     * Writable handle opened in the constructor and used by every query and statement of this
     * instance.
     */
    private SQLiteDatabase database;
    /**
     * Maps a lower-case extension without its dot to a MIME type. It is public, static and shared,
     * and its keys are case-sensitive, so a lookup for "PDF" finds nothing.
     */
    public static final HashMap<String, String> MIME_TABELE = new HashMap<String, String>();
    /**
     * Created only by the first constructor call and then shared by all instances; contexts passed
     * to later calls are not given to it.
     */
    private static FileDatabaseHelper  databaseHelper;
    static
    {
        FileManager.MIME_TABELE.put("pdf", "application/pdf");
        FileManager.MIME_TABELE.put("rtf", "application/msword");
        FileManager.MIME_TABELE.put("doc", "application/msword");
        FileManager.MIME_TABELE.put("xls", "application/vnd.ms-excel");
        FileManager.MIME_TABELE.put("ppt", "application/vnd.ms-powerpoint");
        FileManager.MIME_TABELE.put("gif", "image/*");
        FileManager.MIME_TABELE.put("bmp", "image/*");
        FileManager.MIME_TABELE.put("png", "image/*");
        FileManager.MIME_TABELE.put("jpg", "image/*");
        FileManager.MIME_TABELE.put("jpeg", "image/*");
        FileManager.MIME_TABELE.put("txt", "image/*");
        FileManager.MIME_TABELE.put("zip", "");
        FileManager.MIME_TABELE.put("pages", "");
        FileManager.MIME_TABELE.put("numbers", "");
        FileManager.MIME_TABELE.put("keynote", "");
        FileManager.MIME_TABELE.put("docx", "application/msword");
        FileManager.MIME_TABELE.put("xlsx", "application/vnd.ms-excel");
        FileManager.MIME_TABELE.put("pptx", "application/vnd.ms-powerpoint");
        FileManager.MIME_TABELE.put("wav", "audio/*");
        FileManager.MIME_TABELE.put("mp3", "audio/*");
        FileManager.MIME_TABELE.put("aiff", "audio/*");
        FileManager.MIME_TABELE.put("3gp", "video/*");
        FileManager.MIME_TABELE.put("m4a", "audio/*");
        FileManager.MIME_TABELE.put("m4c", "audio/*");
        FileManager.MIME_TABELE.put("wma", "audio/*");
        FileManager.MIME_TABELE.put("aac", "audio/*");
        FileManager.MIME_TABELE.put("avi", "video/*");
        FileManager.MIME_TABELE.put("mov", "video/*");
        FileManager.MIME_TABELE.put("dv", "video/*");
        FileManager.MIME_TABELE.put("h264", "video/*");
        FileManager.MIME_TABELE.put("m4e", "video/*");
        FileManager.MIME_TABELE.put("m4u", "video/*");
        FileManager.MIME_TABELE.put("m4v", "video/*");
        FileManager.MIME_TABELE.put("mp4", "video/*");
        FileManager.MIME_TABELE.put("xvid", "video/*");
        // A later put replaces an earlier one for the same key, so txt ends up mapped to
        // text/plain.
        FileManager.MIME_TABELE.put("txt", "text/plain");
        FileManager.MIME_TABELE.put("ics", "text/calendar");
        FileManager.MIME_TABELE.put("html", "text/html");
    }

    public FileManager(Context context){
        if (databaseHelper == null)
        {
            databaseHelper = new FileDatabaseHelper(context);
        }
        // DataHelper.encrypt runs on fileContent.sqlite before the database is opened, using the
        // same password that is passed to getWritableDatabase. An IOException here is printed, and
        // the constructor still goes on to open the database.
        try {
            DataHelper.encrypt(context, "fileContent.sqlite", DataHelper.getEncryptionPassword());
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.database = databaseHelper.getWritableDatabase(DataHelper.getEncryptionPassword());

        // Runs on every construction, so the root row is written again each time a FileManager is
        // created.
        createRootFolder();
    }

    /**
     * Returns true when at least one Folder row has exactly this Path. The cursor is closed before
     * returning.
     */
    public boolean checkFolderExists(String folderPath)
    {
        String[] projections =
        { "Path" };
        String[] selectionArgs =
        { folderPath };
        Cursor cursor = database.query("Folder", projections, "Path = ?", selectionArgs, null, null, null);
        boolean ifExists = (cursor.getCount() > 0) ? true : false;
        cursor.close();
        return ifExists;
    }

    /**
     * Saves a non-root folder and, only when that insert succeeds, links it under parentFolder in
     * FolderRelation.
     */
    public boolean createFolder(String folderPath, String parentFolder, boolean isMoodel)
    {
        // The name is the last path segment: "/root/docs" splits into "", "root" and "docs",
        // giving "docs". A trailing slash changes nothing because split drops trailing empty
        // strings, but "/" alone yields an empty array, and indexing it throws
        // ArrayIndexOutOfBoundsException.
        String[] folderNames = folderPath.split("/");
        //Making string INSERT statement
        SQLiteStatement statement = database.compileStatement("REPLACE INTO Folder (Path,Name,create_time,isRoot,isMoodel) VALUES (?,?,?,?,?);");
        statement.bindString(1, folderPath);
        statement.bindString(2, folderNames[folderNames.length - 1]);
        // create_time is wall-clock milliseconds since the epoch.
        statement.bindLong(3, System.currentTimeMillis());
        // isRoot is 0 for every folder made here; only createRootFolder writes 1.
        statement.bindLong(4, 0);
        long result;
        // The flag is stored as 1 or 0. The readers below turn it back into a boolean by comparing
        // with 0.
        if(isMoodel){
            statement.bindLong(5, 1);
        }else {
            statement.bindLong(5, 0);
        }
        // executeInsert returns the new row id, or -1 on failure. The relation row is written only
        // on success, so no link is added for a folder whose insert failed.
        result = statement.executeInsert();
        if (result != -1)
        {
            SQLiteStatement statement2 = database.compileStatement("REPLACE INTO FolderRelation (parentFolder,subFolder) VALUES (?,?)");
            statement2.bindString(1, parentFolder);
            statement2.bindString(2, folderPath);
            statement2.executeInsert();
        }
        else
        {
            return false;
        }
        return false;
    }

    /**
     * Writes the fixed /root folder with isRoot set to 1. REPLACE overwrites a row that conflicts
     * on a unique key instead of raising an error, which is what lets the constructor call this
     * every time.
     */
    public void createRootFolder()
    {
        String rootFolderPath = "/root";
        SQLiteStatement statement = database.compileStatement("REPLACE INTO Folder (Path,Name,create_time,isRoot,isMoodel) VALUES (?,?,?,?,?);");
        statement.bindString(1, rootFolderPath);
        statement.bindString(2, "root");
        statement.bindLong(3, System.currentTimeMillis());
        statement.bindLong(4, 1);
        statement.bindLong(5, 0);
        statement.executeInsert();
    }

    /**
     * File.delete reports failure by returning false, and that result is ignored here, so a
     * missing cache file raises no error.
     */
    public void deleteCacheFile(String cachePath)
    {
        File fileToDelete = new File(cachePath);
        fileToDelete.delete();
    }

    /**
     * Removes the file's relation, its record and its cache file.
     */
    public void deleteFile(String filePath)
    {
        // The relation is removed first. The FileData row and its cache file are removed only when
        // a record for the path still exists.
        database.delete("FileRelation", "filePath = ?", new String[]
        { filePath });
        // getFile has to run before the FileData delete, because the cache path is read from that
        // row.
        FileData data = getFile(filePath);
        if (data != null)
        {
            database.delete("FileData", "path = ?", new String[]
            { filePath });
            deleteCacheFile(data.getCachePath());
        }
    }

    /**
     * Removes the folder row and its link to its parent, then removes every FileData row whose
     * path lies beneath folderPath at any depth, deleting each cached file as well.
     */
    public void deleteFolder(String folderPath)
    {
        database.delete("Folder", "Path=?", new String[]
        { folderPath });
        database.delete("FolderRelation", "subFolder=?", new String[]
        { folderPath });
        database.delete("FileRelation", "filePath=?", new String[]
        { folderPath });
        // An empty keyword matches every name. For /root/a this returns files such as
        // /root/a/x.pdf and /root/a/b/y.pdf, and a null result means there are none, so the loop
        // is skipped.
        ArrayList<FileData> searchResult = searchFileByCondition("", folderPath);
        if (searchResult != null)
        {
            for (FileData data : searchResult)
            {
                database.delete("FileData", "Path = ?", new String[]
                { data.getPath() });
                deleteCacheFile(data.getCachePath());
            }
        }
    }

    /**
     * Returns null rather than an empty list when the folder has no file relations. Inner cursors
     * are closed after each lookup.
     */
    public ArrayList<FileData> getAllFileDataByPath(String folderPath, String sortBy)
    {
        // Walks each FileRelation row for the folder and looks up the FileData row for its
        // filePath. The list therefore holds direct children only, in the order of the relation
        // cursor.
        ArrayList<FileData> resultList = null;
        Cursor cursorForFileRelation = database.query("FileRelation", new String[]
        { "parentFolder", "filePath" }, "parentFolder=?", new String[]
        { folderPath }, null, null, null);
        if (cursorForFileRelation.moveToFirst())
        {
            resultList = new ArrayList<FileData>();
            do
            {
                String[] fileRelationId =
                { cursorForFileRelation.getString(1) };
                // sortBy is the ORDER BY of this per-path lookup only. It orders rows that share
                // one path and does not sort the whole list.
                Cursor cursor = database.query("FileData", new String[]
                { "path", "file_name", "cachePath", "file_modify_time", "permission", "file_size", "file_icon", "has_uploaded" }, "path = ?", fileRelationId, null, null, sortBy);
                if (cursor.moveToFirst())
                {
                    do
                    {
                        FileData c = new FileData();
                        c.setPath(cursor.getString(0));
                        c.setFileName(cursor.getString(1));
                        c.setCachePath(cursor.getString(2));
                        c.setFileMadifyTime(cursor.getLong(3));
                        c.setPermission(cursor.getInt(4));
                        c.setFileSize(cursor.getLong(5));
                        c.setFileIcon(cursor.getString(6));
                        // has_uploaded counts as true only when it equals 1; any other value, NULL
                        // included, reads as false.
                        if (cursor.getLong(7) == 1)
                        {
                            c.setHasUploaded(true);
                        }
                        else
                        {
                            c.setHasUploaded(false);
                        }
                        resultList.add(c);
                    }while (cursor.moveToNext());

                }
                cursor.close();
            }while (cursorForFileRelation.moveToNext());
        }
        if (cursorForFileRelation.isClosed() == false)
        {
            cursorForFileRelation.close();
        }
        return resultList;
    }

    /**
     * Lists direct subfolders by resolving each FolderRelation row under folderPath to its Folder
     * row. A folder with no relation row is not listed, even when its path lies beneath
     * folderPath.
     */
    public ArrayList<FolderData> getAllFolderByPath(String folderPath, String sortBy)
    {
        ArrayList<FolderData> resultList = null;
        // sortBy is the ORDER BY for both the relation query and each Folder lookup, so it must be
        // null or name a column that exists in both tables.
        Cursor cursorForFolderRelation = database.query("FolderRelation", new String[]
        { "parentFolder", "subFolder" }, "parentFolder=?", new String[]
        { folderPath }, null, null, sortBy);
        // With no relation rows the method returns null rather than an empty list, so callers must
        // check for null.
        if (cursorForFolderRelation.moveToFirst())
        {
            resultList = new ArrayList<FolderData>();
            do
            {
                String[] folderRelationId =
                { cursorForFolderRelation.getString(1) };
                Cursor cursor = database.query("Folder", new String[]
                { "Path", "Name", "create_time", "isRoot", "isMoodel" }, "path = ?", folderRelationId, null, null, sortBy);
                if (cursor.moveToFirst())
                {
                    do
                    {
                        FolderData c = new FolderData();
                        c.setPath(cursor.getString(0));
                        c.setName(cursor.getString(1));
                        c.setFolderCreateTime(cursor.getLong(2));
                        // isRoot and isMoodel are stored as integers, and any non-zero value reads
                        // as true.
                        if (cursor.getInt(3) == 0)
                        {
                            c.setRoot(false);
                        }
                        else
                        {
                            c.setRoot(true);
                        }
                        if (cursor.getInt(4) == 0)
                        {
                            c.setMoodel(false);
                        }
                        else
                        {
                            c.setMoodel(true);
                        }
                        resultList.add(c);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
            while (cursorForFolderRelation.moveToNext());
        }
        if (cursorForFolderRelation.isClosed() == false)
        {
            cursorForFolderRelation.close();
        }
        return resultList;
    }

    /**
     * Returns the full record for one path, including has_uploaded, or null when no row matches.
     * deleteFile relies on the null case.
     */
    public FileData getFile(String path){
        FileData file = null;
        Cursor cursorForFileData = database.query("FileData", new String[]{"path", "file_name", "cachePath", "file_modify_time", "permission", "file_size", "file_icon", "has_uploaded"},
                "path = ?",new String[]{path},null,null,null);
        if(cursorForFileData.moveToFirst()){
            file = new FileData();
            file.setPath(cursorForFileData.getString(0));
            file.setFileName(cursorForFileData.getString(1));
            file.setCachePath(cursorForFileData.getString(2));
            file.setFileMadifyTime(cursorForFileData.getLong(3));
            file.setPermission(cursorForFileData.getInt(4));
            file.setFileSize(cursorForFileData.getLong(5));
            file.setFileIcon(cursorForFileData.getString(6));
            if(cursorForFileData.getLong(7) == 1){
                file.setHasUploaded(true);
            }else {
                file.setHasUploaded(false);
            }
        }
        cursorForFileData.close();
        return file;
    }

    /**
     * Same lookup as getFile but without has_uploaded, so the returned record's upload flag is not
     * set from the database.
     */
    public FileData getFileDataByPath(String filePath)
    {
        Cursor cursorForFileData = database.query("FileData", new String[]
        { "path", "file_name", "cachePath", "file_modify_time", "permission", "file_size", "file_icon" }, "path = ?", new String[]
        { filePath }, null, null, null);
        FileData file=null;
        if (cursorForFileData.moveToFirst())
        {
            file = new FileData();
            file.setPath(cursorForFileData.getString(0));
            file.setFileName(cursorForFileData.getString(1));
            file.setCachePath(cursorForFileData.getString(2));
            file.setFileMadifyTime(cursorForFileData.getLong(3));
            file.setPermission(cursorForFileData.getInt(4));
            file.setFileSize(cursorForFileData.getLong(5));
            file.setFileIcon(cursorForFileData.getString(6));
        }
        return file;
    }

    /**
     * True when a FileData row exists for the path; the row's contents are not examined.
     */
    public boolean hasFileBeenDownload(String filePath)
    {
        boolean hasBeenDownload;
        Cursor cursorForFileData = database.query("FileData", new String[]
        { "path", "file_name", "cachePath", "file_modify_time", "permission", "file_size", "file_icon" }, "path = ?", new String[]
        { filePath }, null, null, null);
        hasBeenDownload = cursorForFileData.moveToFirst() ? true : false;
        if(!cursorForFileData.isClosed()){
            cursorForFileData.close();
        }
        return hasBeenDownload;
    }

    /**
     * Stores or overwrites the record for file.getPath(), then links it under parentFolder. The
     * link is skipped when the insert returns -1.
     */
    public void insertFileDataToFileManager(FileData file, String parentFolder)
    {
        SQLiteStatement statement = database.compileStatement("REPLACE INTO  FileData (path,file_name,cachePath,file_modify_time,permission,file_size,file_icon,has_uploaded) VALUES (?,?,?,?,?,?,?,?)");
        long result;
        statement.bindString(1, file.getPath());
        statement.bindString(2, file.getFileName());
        statement.bindString(3, file.getCachePath());
        statement.bindLong(4, file.getFileMadifyTime());
        statement.bindLong(5, file.getPermission());
        statement.bindLong(6, file.getFileSize());
        statement.bindString(7, file.getFileIcon());
        // Stored as 1 or 0 to match the == 1 test used when the flag is read back.
        if (file.isHasUploaded())
        {
            statement.bindLong(8, 1);
        }
        else
        {
            statement.bindLong(8, 0);
        }
        result = statement.executeInsert();
        if (result != -1)
        {
            SQLiteStatement statement2 = database.compileStatement("REPLACE INTO FileRelation (parentFolder, filePath) VALUES(?,?)");
            statement2.bindString(1, parentFolder);
            statement2.bindString(2, file.getPath());
            statement2.executeInsert();
        }
    }

    /**
     * Searches folders beneath folderPath with an empty keyword and reports the isMoodel flag of
     * the first row returned. The result is false when no folder lies beneath folderPath.
     */
    public boolean isMoodelFolder(String folderPath){
        boolean isMoodelFolder = false;
        ArrayList<FolderData> arrayList = searchFolderByCondition("",folderPath);
        if(arrayList != null && arrayList.size() >= 1){
            isMoodelFolder = arrayList.get(0).isMoodel();
        }
        return isMoodelFolder;
    }

    /**
     * Changes only the display name. The path, which is used to find the record and its relation,
     * stays the same.
     */
    public void renameFile(String filePath, String newName)
    {
        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put("file_name", newName);
        database.update("FileData", valuesToUpdate, "path=?", new String[]
        { filePath });
    }

    /**
     * Changes only the Name column. The Path that relations and lookups match on stays the same.
     */
    public void renameFolder(String folderPath, String newName)
    {
        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put("Name", newName);
        database.update("Folder", valuesToUpdate, "Path=?", new String[]
        { folderPath });
    }

    /**
     * Finds files at any depth beneath parentFolder whose name contains condition. A % or _ inside
     * either argument still acts as a LIKE wildcard, and null is returned when nothing matches.
     */
    public ArrayList<FileData> searchFileByCondition(String condition, String parentFolder)
    {
        ArrayList<FileData> resultList = null;
        // The parent folder path and the keyword are bound as parameters
        String SQLString = "Select * from FileData Where path like ?" +" AND file_name like ?;";
        // Prints only the SQL template, not the bound values.
        System.out.println("SQLString: " + SQLString);
        Cursor cursorForFileData = database.rawQuery(SQLString, new String[]
        { parentFolder + "/%", "%" + condition + "%" });
        if (cursorForFileData.moveToFirst())
        {
            resultList = new ArrayList<FileData>();
            do
            {
                FileData c = new FileData();
                // Columns are read by position from SELECT *, so this relies on FileData's columns
                // coming in the order path, file_name, cachePath, file_modify_time, permission,
                // file_size, file_icon. has_uploaded is not read.
                c.setPath(cursorForFileData.getString(0));
                c.setFileName(cursorForFileData.getString(1));
                c.setCachePath(cursorForFileData.getString(2));
                c.setFileMadifyTime(cursorForFileData.getLong(3));
                c.setPermission(cursorForFileData.getInt(4));
                c.setFileSize(cursorForFileData.getLong(5));
                c.setFileIcon(cursorForFileData.getString(6));
                resultList.add(c);
            }
            while (cursorForFileData.moveToNext());
        }
        if (cursorForFileData.isClosed() == false)
        {
            cursorForFileData.close();
        }
        return resultList;
    }

    /**
     * Finds folders at any depth beneath parentFolder whose Name contains keyWord, using the same
     * prefix and substring patterns as the file search. It returns null when nothing matches.
     */
    public ArrayList<FolderData> searchFolderByCondition(String keyWord, String parentFolder)
    {
        ArrayList<FolderData> resultList = null;
        // The parent folder path and the keyword are bound as parameters
        String sqlString = "Select * from Folder Where path like ?" +" AND Name like ?";
        System.out.println("sqlString:" + sqlString);
        Cursor cursorForFolder = database.rawQuery(sqlString, new String[]
        { parentFolder + "/%", "%" + keyWord + "%" });
        if (cursorForFolder.moveToFirst())
        {
            resultList = new ArrayList<FolderData>();
            do
            {
                FolderData c = new FolderData();
                // Read by position from SELECT *, relying on Folder's columns being Path, Name,
                // create_time, isRoot and isMoodel, in that order.
                c.setPath(cursorForFolder.getString(0));
                c.setName(cursorForFolder.getString(1));
                c.setFolderCreateTime(cursorForFolder.getLong(2));
                if (cursorForFolder.getInt(3) == 0)
                {
                    c.setRoot(false);
                }
                else
                {
                    c.setRoot(true);
                }
                if (cursorForFolder.getInt(4) == 0)
                {
                    c.setMoodel(false);
                }
                else
                {
                    c.setMoodel(true);
                }
                resultList.add(c);
            }
            while (cursorForFolder.moveToNext());
        }
        if (cursorForFolder.isClosed() == false)
        {
            cursorForFolder.close();
        }
        return resultList;
    }

    /**
     * Sets the upload flag for one path, and nothing changes when no row has that path. getFile
     * reads the flag back as true only when the stored value is 1.
     */
    public void updateFileData(boolean hasUploaded,String filePath){
        ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put("has_uploaded", hasUploaded);
        database.update("FileData", valuesToUpdate, "path=?", new String[]
                { filePath });
    }
}
