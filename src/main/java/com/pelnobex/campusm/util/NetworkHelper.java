/*
 * Converts between nested HashMap, ArrayList and String structures and dom4j XML, and also reads
 * streams into text, checks connectivity and starts file downloads. serialiseD4HashMap and
 * serialiseD4ArrayList write a structure by calling each other, naming list items ArrayList,
 * HashMap or ArrayItem and marking map entries with a keyname attribute. dom4jExploreSerialisedXML
 * reads such XML back into a container the caller supplies, choosing list or map from the child
 * tags and keynames. The download path checks storage permission through PermissionsHelper, then
 * either runs a DownloadFileTask with the URL's WebView cookies or offers the app settings. All
 * methods are static and the class keeps no state.
 */
package com.pelnobex.campusm.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.pelnobex.campusm.helper.PermissionsHelper;
import com.pelnobex.campusm.helper.SharedPreferencesHelper;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.DownloadFileTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

public class NetworkHelper {

    /**
     * Reads the whole stream as UTF-8 and closes it even when reading throws; a null stream gives
     * an empty string rather than an exception.
     */
    public static String convertStreamToString(InputStream is) throws IOException{

        // To convert the InputStream to String we use the
        // Reader.read(char[] buffer) method. We iterate until the
        // Reader return -1 which means there's no more data to
        // read. We use the StringWriter class to produce the string.
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"), 4096);
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }
    /**
     * Fills currentObject, which must be a HashMap or an ArrayList, with the element children of
     * root; any other type fails at the ArrayList cast. Non-element nodes directly under root are
     * skipped. Each new container is attached to its parent before the recursive call fills it.
     */
    public static void dom4jExploreSerialisedXML(Element root,Object currentObject,Boolean parentIsList){
        for(int i=0; i <root.nodeCount(); i++) {

            if(root.node(i).getNodeType()==Node.ELEMENT_NODE){
                Element e= (Element) root.node(i);

                //An element whose children are elements becomes an ArrayList when its first two
                //children share the same key name or all of them are list item tags without a
                //keyname, otherwise a HashMap.
                //An element without child elements is read as a string value.

                boolean areSameElements=false;
                //first determine whether the element has other elements (either simple value or other elements i.e. an empty string is deemed to be a simple value)
                if(e.nodeCount()>0 && e.node(0).getNodeType()==Node.ELEMENT_NODE){
                    //Review the keyname of first 2 node elements, if they exist
                    if(e.nodeCount()>1){
                        // A keyname attribute, when present, overrides the tag name, so two
                        // HashItem entries keyed a and b compare as different while two plain
                        // ArrayItem tags compare as equal.
                        String keyname1=e.node(0).getName();
                        Element node1=(Element) e.node(0);
                        if(node1.attributeCount()>0){
                            for(int j=0;j<node1.attributes().size();j++){
                                Attribute attribute = (Attribute)node1.attributes().get(j);
                                if(attribute.getName().equals("keyname")){
                                    keyname1=attribute.getValue();
                                }
                            }
                        }
                        String keyname2=e.node(1).getName();
                        Element node2=(Element) e.node(1);
                        if(node2.attributeCount()>0){
                            for(int j=0;j<node2.attributes().size();j++){

                                Attribute attribute = (Attribute)node2.attributes().get(j);
                                if(attribute.getName().equals("keyname")){
                                    keyname2=attribute.getValue();
                                }
                            }
                        }
                        // Matching key names on the first two children mark a list.
                        if(keyname1.equals(keyname2)){
                            areSameElements=true;
                        }
                    }
                    // Example: a map entry x holding a one-item list is written as x with a single
                    // ArrayItem child; having one child, it skips the first test, passes this one
                    // and becomes the list ["1"]. Non-element children are ignored by this test,
                    // and a lone keyed child leaves the element a map.
                    if(!areSameElements){
                        // Children written by serialiseD4ArrayList also mark a list, whatever
                        // their count or mix of types.
                        areSameElements=true;
                        for(int j=0;j<e.nodeCount();j++){
                            if(e.node(j).getNodeType()==Node.ELEMENT_NODE && !isSerialisedListItem((Element) e.node(j))){
                                areSameElements=false;
                            }
                        }
                    }

                    Object currentObjectTemp=null;
                    if(areSameElements){
                        //The children share a key name or are list item tags, so they are items of a list
                        currentObjectTemp=new ArrayList<String>();
                    }else{
                        //Otherwise it is a HashMap
                        currentObjectTemp= new HashMap<String, Object>();
                    }

                    //find out whether object is ArrayList or HashMap
                    if(currentObject instanceof HashMap){
                        // Inside a map the key is the keyname if set, else the tag name, which is
                        // how lists written by serialiseD4HashMap recover their key. A repeated
                        // key replaces the earlier value.
                        String keyname2=e.getName();
                        if(e.attributeCount()>0){
                            for(int j=0;j<e.attributes().size();j++){

                                Attribute attribute = (Attribute)e.attributes().get(j);
                                if(attribute.getName().equals("keyname")){
                                    keyname2=attribute.getValue();
                                }
                            }
                        }
                        ((HashMap)currentObject).put(keyname2,currentObjectTemp);
                        dom4jExploreSerialisedXML(e, currentObjectTemp, false);
                    }else{
                        ((ArrayList)currentObject).add(currentObjectTemp);
                        dom4jExploreSerialisedXML(e, currentObjectTemp, true);
                    }
                }else{
                    //Simple value, an empty element is read as an empty string
                    String value;
                    // An element whose first node is text is read as a value here even if later
                    // nodes are elements; only that first node's text is kept.
                    if(e.nodeCount()>0 && e.node(0).getText()!=null){
                        value=e.node(0).getText();
                    }else{
                        value="";
                    }

                    if(currentObject instanceof HashMap){
                        String keyname=e.getName();
                        if(e.attributeCount()>0){
                            for(int j=0;j<e.attributes().size();j++){

                                Attribute attribute = (Attribute)e.attributes().get(j);
                                if(attribute.getName().equals("keyname")){
                                    keyname=attribute.getValue();
                                }
                            }
                        }
                        ((HashMap)currentObject).put(keyname,value);
                    }else{
                        ((ArrayList)currentObject).add(value);
                    }
                }
            }
        }
    };
    /**
     * True for the fixed tags written by serialiseD4ArrayList; a keyname attribute rules an
     * element out, since map entries carry one.
     */
    private static boolean isSerialisedListItem(Element item){
        String name=item.getName();
        return item.attribute("keyname")==null
                && (name.equals("ArrayList") || name.equals("HashMap") || name.equals("ArrayItem"));
    }
    /**
     * Null content is written as empty text; the reader turns that, like an empty element, into an
     * empty string.
     */
    public static void createdom4jElementWithContent(Element parent,String elementName,String content){
        Element element = parent.addElement(elementName);

        if(content!=null){
            element.addText(content);
        }else{
            element.addText("");
        }

    }
    /**
     * Stores the map key in the keyname attribute, which dom4jExploreSerialisedXML prefers over
     * the tag name when rebuilding the map.
     */
    public static void createdom4jElementWithContentAndAttribute(Element parent, String elementName, String attributeValue, String content){
        Element element = parent.addElement(elementName).addAttribute("keyname", attributeValue);
        if(content!=null){
            element.addText(content);
        }else{
            element.addText("");
        }

    }

    /**
     * True only for URLs starting with http whose extension contains one of the listed types as a
     * substring, so docx also matches through doc and xhtml matches html. For example, a URL
     * ending in /timetable.ics gives extension ics and returns true, while a URL with no extension
     * gives an empty extension and returns false.
     */
    public static boolean isFileToDownload(String url) {
        if (url == null)
            return false;

        Boolean rc= false;
        String mimeMap = MimeTypeMap.getFileExtensionFromUrl(url);

        String[] list = { "ics", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "csv", "html" };
        String s = "";

        for (int i = 0; i < list.length; i++) {
            s = list[i];
            if (url.startsWith("http") && mimeMap.contains(s)) {
                rc = true;
                break;
            }
        }

        return rc;
    }

    /**
     * Reports a connection only when the active network has internet capability and the system has
     * validated it; null capabilities or any exception during the lookup gives false.
     */
    public static boolean isNetworkConnected(Context context) {



        boolean rc=false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


            Network nw = connectivityManager.getActiveNetwork();
            NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);

            if (actNw != null && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                rc= true;

            return rc;
        }catch(Exception e){
            e.printStackTrace();
        }
        return rc;
    }

    public static void downloadAndOpenFileWithURL(String url,Activity activity){

        // A null URL does nothing: no permission check, no task and no dialog.
        if(url==null)
            return;

        final StoragePermissionListener  permissionListener = new StoragePermissionListener(activity, url);

        if( PermissionsHelper.checkPermissions(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "_shouldCheckStorage",
                activity.getString(R.string.file_default_permission_rationale),
                permissionListener))
        {
            //open docs
            String cookies = CookieManager.getInstance().getCookie(url);

            // An empty cookie string is turned into null, so the task gets either real cookies or
            // none.
            if(cookies!=null && cookies.equals(""))
                cookies = null;

            DownloadFileTask dlt = new DownloadFileTask(activity);
            dlt.setCookies(cookies);
            dlt.execute(url);
        }
        else //Denied
        {
            //Check if the storage permission may still be asked for.
            final boolean shouldCheck = SharedPreferencesHelper.getBoolean(activity, "_shouldCheckStorage");


            // The dialog appears only when the stored flag is false; when it is true nothing more
            // happens here.
            if(!shouldCheck) {
                //Offer to open the app settings.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.permission_denied))
                        .setMessage(activity.getString(R.string.permissions_file_failure))
                        .setPositiveButton(activity.getString(R.string.permissions_settings), new AppSettingsDialogListener(activity, 1))
                        .setNegativeButton(activity.getString(R.string.generic_cancel), new DismissDialogListener(1))
                        .show();
            }
        }
    }

    /**
     * Writes each item as a child of parentElement: nested lists and maps recurse under ArrayList
     * and HashMap tags, strings become ArrayItem text, and null or other types are dropped.
     * Example: the list of "a" and a map with k set to "v" becomes an ArrayItem holding a, then a
     * HashMap holding a HashItem with keyname k and text v. That reads back as a list, because
     * every child is a list item tag even though the two tag names differ.
     */
    public static void serialiseD4ArrayList(ArrayList<Object> arrayList,Element parentElement){
        //Loop though the Array and construct the new XML element
        for(int i=0;i<arrayList.size();i++){
            if(arrayList.get(i) instanceof ArrayList){
                // List items are written under fixed tag names. On reading, these names make
                // the parent parse as a list.
                Element childElement = parentElement.addElement("ArrayList");
                serialiseD4ArrayList((ArrayList<Object>) arrayList.get(i),childElement);
            }else if(arrayList.get(i) instanceof HashMap){
                Element childElement = parentElement.addElement("HashMap");
                serialiseD4HashMap((HashMap<String, Object>) arrayList.get(i),childElement);
            }else if(arrayList.get(i) instanceof String){
                createdom4jElementWithContent(parentElement,"ArrayItem",(String) arrayList.get(i));
            }
        }
    }

    /**
     * Keys are turned to strings and written in the map's iteration order. A list value becomes an
     * element named after the key with no keyname attribute, so the reader takes the key from the
     * tag. A nested map value is tagged with the key and also carries it as keyname, and a string
     * value becomes a HashItem with the key as keyname. Nested maps are written only if they are
     * HashMap instances; other value types, including null, are skipped.
     */
    public static void serialiseD4HashMap(Map<String, ?> hm, Element parentElement){

        Set set = hm.keySet();
        Iterator i = set.iterator();

        // Serialise each entry
        while(i.hasNext()) {
            Object key = i.next();

            if( hm.get(key) instanceof ArrayList){
                Element childElement = parentElement.addElement(""+key);
                serialiseD4ArrayList((ArrayList<Object> )hm.get(key),childElement);
            }else if(hm.get(key) instanceof HashMap){
                Element childElement = parentElement.addElement(""+key).addAttribute("keyname",""+key);
                serialiseD4HashMap((HashMap<String, Object>)hm.get(key),childElement);
            }else if(hm.get(key) instanceof String){

                createdom4jElementWithContentAndAttribute(parentElement,"HashItem",""+key,(String)hm.get(key));
            }
        }
    }
}
