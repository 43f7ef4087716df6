/*
 * Lists the folders and files that the app's file manager stores under one path, and offers
 * sorting, import, search, rename, delete, email sharing and upload for a selected item.
 * onCreateView reads the path and title from arguments and fills displayedItems with folders and
 * then files; loadFiles later refills the same list. The static confirmDelete, onDeleteAction and
 * onActionSelected switch on dialogMode to choose an action, and numbered listener objects call
 * back into the fragment. Uploading first posts the stored credentials to obtain a token, which is
 * kept in shared preferences under "upload_token".
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.dialog.FileBrowserDialog;
import com.pelnobex.campusm.dialog.FileImporterDialog;
import com.pelnobex.campusm.filemanager.FileData;
import com.pelnobex.campusm.filemanager.FileViewListAdapter;
import com.pelnobex.campusm.filemanager.FolderData;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.DataHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileViewer extends Fragment {

  /**
   * Folders first, then files. setupAdapter gives this same list to the adapter, so loadFiles and
   * sortFiles change it in place and then notify.
   */
  ArrayList displayedItems = null;
  FileViewListAdapter fileListAdapter;
  cmApp app;
  /**
   * Used when the arguments carry no "path".
   */
  String currentPath = "/root";
  private String title;

  /**
   * -1 marks no choice yet; for sortOrder it also leaves every sort option unchecked in the
   * single-choice dialog.
   */
  int pendingAction = -1;
  int dialogMode = -1;
  int sortOrder = -1;
  int sortField = -1;

  AlertDialog errorDialog;
  AlertDialog confirmDialog;
  AlertDialog sortDialog;
  Handler handler;
  TextView emptyView;
  ListView listView;
  TextView pathView;

  FileBrowserDialog fileBrowserDialog;
  /**
   * The item the next action applies to; shareFile and showRenameDialog read these without a null
   * check, so one must be set first.
   */
  FileData selectedFile = null;
  FolderData selectedFolder = null;

  /**
   * Evaluated once, when the class is loaded.
   */
  private static final String defaultTitle = DataHelper.getDatabaseString("My Local Files");

  ArrayList fileItems = new ArrayList();
  FileViewListAdapter emptyListAdapter;
  MenuItem searchMenuItem;
  private SearchView searchView;
  private FileSearchTask searchTask;
  /**
   * The cases of confirmDelete (delete, rename) follow basicItemOptions. onDeleteAction (share,
   * delete) follows emailItemOptions. onActionSelected (share, delete, rename, upload) follows
   * fullItemOptions.
   */
  static String[] basicItemOptions = { DataHelper.getDatabaseString("Delete"), DataHelper.getDatabaseString("Rename") };
  static String[] emailItemOptions = { DataHelper.getDatabaseString("Attach to Email"), DataHelper.getDatabaseString("Delete") };
  static String[] fullItemOptions = { DataHelper.getDatabaseString("Attach to Email"), DataHelper.getDatabaseString("Delete"), DataHelper.getDatabaseString("Rename"), DataHelper.getDatabaseString("Upload") };
  FileImporterDialog fileImporterDialog;
  /**
   * The index of the chosen entry becomes the checked item through sortOrder in showSortDialog.
   */
  private static String[] sortOptions = { DataHelper.getDatabaseString("A-Z"), DataHelper.getDatabaseString("Z-A"), DataHelper.getDatabaseString("Earliest first"), DataHelper.getDatabaseString("Latest first") };
  private View rootView;

  static void confirmDelete(FileViewer instance, FolderData folder)
  {
    switch (instance.dialogMode)
    {
      case 0:
        AlertDialog confirmDialog = new AlertDialog.Builder(instance.getActivity()).create();
        confirmDialog.setTitle(DataHelper.getDatabaseString(instance.getString(R.string.lp_confirm)));
        confirmDialog.setMessage(DataHelper.getDatabaseString(instance.getString(R.string.lp_doYouWantTo_DeleteItem)));
        // -1 and -2 are the dialog's positive and negative buttons; the positive one passes the
        // folder on to the delete listener.
        confirmDialog.setButton(-1, DataHelper.getDatabaseString(instance.getString(17039379)), new MultiActionClickListener(instance, folder, 0));

        confirmDialog.setButton(-2, DataHelper.getDatabaseString(instance.getString(17039369)), new FileViewerDialogClickListener(instance, 4));

        confirmDialog.show();
        break;
      case 1:
        instance.showRenameDialog(true);
        break;
    }
  }

  static void onDeleteAction(FileViewer instance)
  {
    switch (instance.dialogMode)
    {
      case 0:
        instance.shareFile();
        break;
      case 1:
        AlertDialog confirmDialog = new AlertDialog.Builder(instance.getActivity()).create();
        confirmDialog.setTitle(DataHelper.getDatabaseString(instance.getString(R.string.lp_confirm)));
        confirmDialog.setMessage(DataHelper.getDatabaseString(instance.getString(R.string.lp_doYouWantTo_DeleteItem)));
        confirmDialog.setButton(-1, DataHelper.getDatabaseString(instance.getString(17039379)), new FileViewerDialogClickListener(instance, 5));

        confirmDialog.setButton(-2, DataHelper.getDatabaseString(instance.getString(17039369)), new FileViewerDialogClickListener(instance, 6));

        confirmDialog.show();
    }
  }

  /**
   * Mode 3 uploads only when MOODLE2_LOGIN credentials exist; otherwise it prompts for them.
   * doDialogReturn starts the same token task without this check.
   */
  static void onActionSelected(FileViewer instance)
  {
    switch (instance.dialogMode)
    {
      case 0:
        instance.shareFile();
        break;
      case 1:
        AlertDialog confirmDialog = new AlertDialog.Builder(instance.getActivity()).create();
        confirmDialog.setTitle(DataHelper.getDatabaseString(instance.getString(R.string.lp_confirm)));
        confirmDialog.setMessage(DataHelper.getDatabaseString(instance.getString(R.string.lp_doYouWantTo_DeleteItem)));
        confirmDialog.setButton(-1, DataHelper.getDatabaseString(instance.getString(17039379)), new FileViewerDialogClickListener(instance, 7));

        confirmDialog.setButton(-2, DataHelper.getDatabaseString(instance.getString(17039369)), new FileViewerDialogClickListener(instance, 8));

        confirmDialog.show();
        break;
      case 2:
        instance.showRenameDialog(false);
        break;
      case 3:
        if (instance.app.getCredentialsForService("MOODLE2_LOGIN") == null) {
          instance.app.createPasswordPromptForFileManager("MOODLE2_LOGIN", instance.getActivity());
        } else {
          new UploadTokenTask(instance).execute(new Void[0]);
        }
        break;
    }
  }

  private void shareFile()
  {
    Intent emailIntent = new Intent("android.intent.action.SEND");

    String attachmentFile = "";
    emailIntent.setType("text/Message");
    // The subject is always the empty string.
    emailIntent.putExtra("android.intent.extra.SUBJECT", attachmentFile);

    // The chooser is given the copy in the app cache directory; the copy is made
    // first, and copy errors are only logged and do not stop the share.
    String attachmentPath = selectedFile.getCachePath();
    File file = new File(attachmentPath);

    // Same file name inside the app cache directory, for example cache/report.pdf;
    // FileOutputStream truncates any earlier copy of that name.
    File file2 = new File(getActivity().getCacheDir().getAbsolutePath() + "/" + selectedFile.getFileName());
    try
    {
      InputStream in = new FileInputStream(file);
      OutputStream out = new FileOutputStream(file2);
      // Copies in 1024-byte chunks until read returns -1 at end of file.
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
      in.close();
      out.close();
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // FileProvider resolves this authority, the package name plus ".provider", to a provider
    // declared with that exact authority.
    Uri attachment = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file2);

    emailIntent.putExtra("android.intent.extra.STREAM", attachment);

    emailIntent.putExtra("android.intent.extra.TEXT", "");

    // The receiving app is granted read permission on the content URI.
    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    startActivity(Intent.createChooser(emailIntent, "Email:"));
  }

  /**
   * Call after every change to displayedItems; it does not watch the list itself.
   */
  final void updateEmptyView()
  {
    if (displayedItems.size() == 0)
    {
      emptyView.setVisibility(View.VISIBLE);
    }
    else
    {
      emptyView.setVisibility(View.GONE);
    }
  }

  public void displayErrorDialogWithMessage(String title, String msg)
  {
    // The old error dialog is dismissed at once; the new one is built later, when runnable 1 runs
    // on the handler.
    if (errorDialog != null)
    {
      errorDialog.dismiss();
      errorDialog = null;
    }

    handler.post(new AlertsTaskRunnable(this, msg, title, 1));
  }

  final void showFileImporter()
  {
    this.fileBrowserDialog = new FileBrowserDialog();
    this.fileBrowserDialog.setOnFileSelectedListener(new FileSelectedListener(this));

    this.fileBrowserDialog.setStyle(R.style.DialogTheme, R.style.DialogTheme);
    // Shown through the child fragment manager under the tag "FILE_IMPORTER".
    this.fileBrowserDialog.show(getChildFragmentManager(), "FILE_IMPORTER");
  }

  final void showSortDialog()
  {
    if (this.sortDialog != null)
    {
      this.sortDialog.dismiss();
      this.sortDialog = null;
    }

    // Each call replaces the earlier dialog; the current sortOrder is pre-checked.
    this.sortDialog = new AlertDialog.Builder(getActivity()).setSingleChoiceItems(sortOptions, sortOrder, new FileViewerDialogClickListener(this, 1)).create();

    this.sortDialog.setButton(-1, getString(17039370), new FileViewerDialogClickListener(this, 2));

    this.sortDialog.setButton(-2, getString(17039360), new FileViewerDialogClickListener(this, 3));

    this.sortDialog.show();
  }

  final void setupAdapter()
  {
    // A new adapter is made on each call, and the path label is refreshed at the same time.
    this.fileListAdapter = new FileViewListAdapter(getActivity(), -1, getActivity(), this.displayedItems);

    this.listView.setAdapter(this.fileListAdapter);
    this.pathView.setText(this.currentPath);
  }

  private void showRenameDialog(boolean isFolder)
  {
    AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
    // isFolder chooses both the title and whether the folder name or the file name fills the text
    // box.
    alert.setTitle(isFolder ? DataHelper.getDatabaseString(getString(R.string.lp_renameFolder)) : DataHelper.getDatabaseString(getString(R.string.lp_rename_File)));
    final EditText input = new EditText(getActivity());
    input.requestFocus();
    input.setText(isFolder ? this.selectedFolder.getName() : this.selectedFile.getFileName());
    // Shows the soft keyboard when the rename dialog opens.
    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    alert.setView(input);
    // The listener receives the EditText so it can read the new name when the user confirms.
    alert.setButton(-1, DataHelper.getDatabaseString(getString(R.string.lp_rename)), new FileRenameClickListener(this, isFolder, input));

    alert.setButton(-2, getString(17039360), new FileViewerDialogClickListener(this, 0));

    alert.show();
  }

  /**
   * Needs fileListAdapter to exist, so it works only after setupAdapter; null results from the
   * file manager are skipped.
   */
  static void loadFiles(FileViewer instance)
  {
    ArrayList<FileData> fileData = instance.app.getFileManager().getAllFileDataByPath(instance.currentPath, null);
    ArrayList<FolderData> folderData = instance.app.getFileManager().getAllFolderByPath(instance.currentPath, null);
    instance.displayedItems.clear();

    if (folderData != null) {
      instance.displayedItems.addAll(folderData);
    }
    if (fileData != null) {
      instance.displayedItems.addAll(fileData);
    }

    instance.fileListAdapter.notifyDataSetChanged();
    instance.updateEmptyView();
  }

  public void doDialogReturn()
  {
    new UploadTokenTask(this).execute(new Void[0]);
  }

  // Requests a web service token with the stored credentials and saves it as "upload_token"
  static boolean fetchUploadToken(FileViewer instance)
  {
    String url;
    HashMap credentials = instance.app.getCredentialsForService("MOODLE2_LOGIN");
    HashMap details = instance.app.getDetailsForService("MOODLE2_LOGIN");
    url = (String)details.get("serviceURL");
    String body = "";
    try {
      // The form body is URL-encoded in UTF-8, so a username "j doe" is sent as "username=j+doe".
      body = body + "username=" + URLEncoder.encode((String)credentials.get("username"), "UTF-8");
      body = body + "&password=" + URLEncoder.encode((String)credentials.get("password"), "UTF-8");
      body = body + "&service=" + URLEncoder.encode("moodle_mobile_app", "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // Blocking network I/O; a null response means the request failed.
    String response = instance.getResponseStreamFromPost(url, body);
    if (response == null)
    {
      return false;
    }
    try
    {
      JSONObject jsonObject = new JSONObject(response);
      try {
        // JSONObject.getString throws when "error" is missing. If the key is present, the stored
        // token is cleared and false is returned; if it is absent, control falls through to read
        // "token".
        jsonObject.getString("error");
        try
        {
          SharedPreferences.Editor editor = instance.getActivity().getSharedPreferences("CM", Context.MODE_PRIVATE).edit();
          editor.putString("upload_token", null);
          editor.apply();
          return false;
        }
        catch (Exception e) {
        }return false;
      }
      catch (Exception e)
      {
      }
      try
      {
        // A missing "token" throws, and the method returns false; a response that is not JSON also
        // returns false.
        String token = jsonObject.getString("token");

        SharedPreferences.Editor editor = instance.getActivity().getSharedPreferences("CM", Context.MODE_PRIVATE).edit();
        editor.putString("upload_token", token);
        editor.apply();
        return true;
      }
      catch (Exception e) {
      }return false;
    }
    catch (JSONException e)
    {
      return false;
    }
  }

  /**
   * Writes the form body, then reads the whole reply. Lines are joined with no separator, so
   * "a\nb" becomes "ab". Any IOException, such as a failed connection, gives null.
   */
  private String getResponseStreamFromPost(String url, String body) {
    try {
      URLConnection connection = HttpClientGenerator.getHttpURLConnection(url, "POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = connection.getOutputStream();
      out.write(body.getBytes("UTF-8"));
      out.close();

      StringBuilder builder = new StringBuilder();
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }

      return builder.toString();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same reading and null rule as getResponseStreamFromPost, for a GET request with no body.
   */
  public String getResponseStreamFromUrl(String url) {
    try {
      URLConnection connection = HttpClientGenerator.getHttpURLConnection(url, "GET");
      StringBuilder builder = new StringBuilder();
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

      String line = "";
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }

      return builder.toString();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.file_basic, menu);

    MenuItem sortItem = menu.findItem(R.id.action_sort);
    // Menu listener 0 goes on the sort item and 1 on the import item; onOptionsItemSelected also
    // handles both ids.
    sortItem.setOnMenuItemClickListener(new FileViewerMenuClickListener(this, 0));

    MenuItem importItem = menu.findItem(R.id.action_import);
    importItem.setOnMenuItemClickListener(new FileViewerMenuClickListener(this, 1));

    searchMenuItem = menu.findItem(R.id.action_search);
    // The action view of the search item is the support SearchView; its query text listener is set
    // below.
    searchView = ((SearchView)MenuItemCompat.getActionView(searchMenuItem));
    searchView.setQueryHint(DataHelper.getDatabaseString(getString(R.string.lp_file_search_hint)));

    MenuItemCompat.setOnActionExpandListener(searchMenuItem, new FileViewerSearchExpandListener(this));

    searchView.setOnQueryTextListener(new FileViewerQueryListener(this));

    super.onCreateOptionsMenu(menu, inflater);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.app = ((cmApp)getActivity().getApplication());
    this.rootView = inflater.inflate(R.layout.activity_file_list, null);
    this.listView = ((ListView)this.rootView.findViewById(R.id.list));
    this.handler = new Handler();
    // A second adapter over fileItems, built with the application context.
    this.emptyListAdapter = new FileViewListAdapter(this.app, -1, getActivity(), this.fileItems);
    this.emptyView = ((TextView)this.rootView.findViewById(R.id.emptyResult));
    this.pathView = ((TextView)this.rootView.findViewById(R.id.tvFilePath));

    Button parentDirBtn = (Button)this.rootView.findViewById(R.id.btnParentDirectory);
    // The parent-directory button is always hidden here.
    parentDirBtn.setVisibility(View.GONE);

    this.title = defaultTitle;

    if (getArguments() != null)
    {
      if (getArguments().containsKey("path"))
      {
        this.currentPath = getArguments().getString("path");
      }

      if (getArguments().containsKey("title"))
      {
        this.title = getArguments().getString("title");
      }
    }

    ((FragmentHolder)getActivity()).getSupportActionBar().setTitle(this.title);
    this.pathView.setText(this.currentPath);

    // Filled here rather than through loadFiles, because loadFiles notifies fileListAdapter, which
    // does not exist until setupAdapter runs.
    ArrayList<FileData> fileData = this.app.getFileManager().getAllFileDataByPath(this.currentPath, null);
    ArrayList<FolderData> folderData = this.app.getFileManager().getAllFolderByPath(this.currentPath, null);

    this.displayedItems = new ArrayList();

    if (folderData != null) {
      this.displayedItems.addAll(folderData);
    }
    if (fileData != null) {
      this.displayedItems.addAll(fileData);
    }

    updateEmptyView();

    setupAdapter();

    FragmentItemClickListener clickListener = new FragmentItemClickListener(4, this);

    this.listView.setOnItemClickListener(clickListener);

    this.listView.setOnItemLongClickListener(new FileLongClickListener(this));

    // Without this call the fragment's onCreateOptionsMenu is not invoked.
    setHasOptionsMenu(true);

    Dbg.d("FileViewer:Details setupHeading", "Sending a hit to insight with this hit type:" + cmApp.INSIGHT_HIT_PAGE + "and desc: " + this.title);

    this.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, this.title);

    return this.rootView;
  }

  static void startSearch(FileViewer instance, String newText)
  {
    // The earlier search is stopped only through its interrupt flag. Empty text starts nothing:
    // typing "ab" and then clearing the box flags the "ab" task and starts no new one.
    if (instance.searchTask != null) {
      instance.searchTask.interruptHandler.interrupted = true;
    }

    if (!newText.equals("")) {
      instance.searchTask = new FileSearchTask(instance);
      instance.searchTask.execute(new String[] { newText });
    }
  }

  static void sortFiles(FileViewer instance)
  {
    // Sorts the shared list in place, so the adapter only needs a notify.
    Collections.sort(instance.displayedItems, new FileOrderComparator(0, instance));

    instance.fileListAdapter.notifyDataSetChanged();
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    super.onOptionsItemSelected(item);

    // Returns true for every item, matched or not; home acts as the back button.
    switch (item.getItemId()) {
      case R.id.action_sort:
        showSortDialog();
        break;
      case R.id.action_import:
        showFileImporter();
        break;
      case android.R.id.home:
        getActivity().onBackPressed();
    }

    return true;
  }

  public void onResume()
  {
    // The action bar belongs to the activity, so the title is set again on each resume.
    super.onResume();
    ((FragmentHolder)getActivity()).getSupportActionBar().setTitle(this.title);
  }
}
