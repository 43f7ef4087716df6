/*
 * Shows one directory person's details from the application's dirPass map and lets the user dial a
 * number, start an email, search a location on a map, or prefill the device's new-contact editor.
 * onCreateView first turns the address, phone and email entries into ArrayLists, using a
 * placeholder map keyed "empty" when a list is missing or of an unexpected type. It then fills the
 * name and position headings and adds one card for each list that has displayable rows.
 * addToContacts casts those lists without further checks, so it depends on onCreateView having run
 * first; the menu paths that call it only exist after that.
 */
package com.pelnobex.campusm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DirectoryDetail extends Fragment {

  /**
   * Same map object as the application's dirPass, so the normalised lists that onCreateView puts
   * into it are also seen by any other holder of that reference.
   */
  HashMap contact;
  private View rootView;
  private LayoutInflater layoutInflater;
  private cmApp app;
  /**
   * Container for the address, phone and email cards; a card is added only when it has at least
   * one row.
   */
  private LinearLayout cardHolder;

  /**
   * Fills an ACTION_INSERT intent for the contacts editor from the contact map. The display name
   * joins title, firstName and lastName with single spaces and skips absent keys; for example
   * "Dr", "Ann" and "Lee" give "Dr Ann Lee", and without firstName the result is "Dr Lee". Any
   * exception is printed and no editor opens.
   */
  final void addToContacts(HashMap contact) {
    try {
      Intent ii = new Intent(Intent.ACTION_INSERT);
      ii.setType("vnd.android.cursor.dir/contact");

      String title = "";
      if (contact.containsKey("title")) title = (String)contact.get("title");
      if (contact.containsKey("firstName")) {
        if (!title.equals("")) title += " "+contact.get("firstName");
        else title = (String)contact.get("firstName");
      }
      if (contact.containsKey("lastName")) {
        if (!title.equals("")) title += " "+contact.get("lastName");
        else title = (String)contact.get("lastName");
      }

      ii.putExtra(ContactsContract.Intents.Insert.NAME,title);

      if (contact.containsKey("jobTitle")) ii.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, (String)contact.get("jobTitle"));

      // A company, if present, fills the company field and the department goes into notes; without
      // a company the department is used as the company instead.
      if (contact.containsKey("company")) {
        ii.putExtra(ContactsContract.Intents.Insert.COMPANY, (String)contact.get("company"));
        if (contact.containsKey("dept")) {
          ii.putExtra(ContactsContract.Intents.Insert.NOTES, (String)contact.get("dept"));
        }
      } else if (contact.containsKey("dept")) {
        ii.putExtra(ContactsContract.Intents.Insert.COMPANY, (String)contact.get("dept"));
      }

      //add phone contacts
      HashMap phoneEntry;
      // The list index picks the slot: 0 is primary, 1 is secondary and 2 or more is tertiary, so
      // a fourth number overwrites the third. Entries marked "empty" are skipped but still use up
      // their index, so a placeholder at 0 leaves the primary slot unset.
      for (int i = 0; i < ((ArrayList)contact.get("phoneContacts")).size(); i++) {
        phoneEntry = (HashMap)((ArrayList)contact.get("phoneContacts")).get(i);
        if (!phoneEntry.containsKey("empty")) {
          String phoneField = "";
          String phoneTypeField = "";
          if (i == 0) {
            phoneField = Intents.Insert.PHONE;
            phoneTypeField = Intents.Insert.PHONE_TYPE;
          } else if (i == 1) {
            phoneField = Intents.Insert.SECONDARY_PHONE;
            phoneTypeField = Intents.Insert.SECONDARY_PHONE_TYPE;
          } else {
            phoneField = Intents.Insert.TERTIARY_PHONE;
            phoneTypeField = Intents.Insert.TERTIARY_PHONE_TYPE;
          }
          ii.putExtra(phoneField,(String)phoneEntry.get("telNo"));
          // Only the number at index 0 is flagged as primary.
          if (i == 0) ii.putExtra(Intents.Insert.PHONE_ISPRIMARY, Intents.Insert.PHONE_ISPRIMARY);

          // Set phone type
          if (phoneEntry.containsKey("type")) {
            // Only the exact spellings Work/work/WORK and Home/home/HOME are matched; any other
            // value, such as "Mobile", or a missing type becomes TYPE_OTHER. The same mapping is
            // used for emails and the address below.
            if ((((String)phoneEntry.get("type")).equals("Work")) || (((String)phoneEntry.get("type")).equals("work")) || (((String)phoneEntry.get("type")).equals("WORK"))) {
              ii.putExtra(phoneTypeField, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            } else if ((((String)phoneEntry.get("type")).equals("Home")) || (((String)phoneEntry.get("type")).equals("home")) || (((String)phoneEntry.get("type")).equals("HOME"))) {
              ii.putExtra(phoneTypeField, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            } else {
              ii.putExtra(phoneTypeField, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
            }
          } else {
            ii.putExtra(phoneTypeField, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
          }
        }
      }

      //add email address(es)
      HashMap emailEntry;
      // Same slot scheme as the phones: index 0, 1 and then 2 or more map to the primary,
      // secondary and tertiary email extras.
      for (int i = 0; i < ((ArrayList)contact.get("emailContacts")).size(); i++) {
        emailEntry = (HashMap)((ArrayList)contact.get("emailContacts")).get(i);
        if (!emailEntry.containsKey("empty")) {
          String emailField = "";
          String emailTypeField = "";
          if (i == 0) {
            emailField = Intents.Insert.EMAIL;
            emailTypeField = Intents.Insert.EMAIL_TYPE;
          } else if (i == 1) {
            emailField = Intents.Insert.SECONDARY_EMAIL;
            emailTypeField = Intents.Insert.SECONDARY_EMAIL_TYPE;
          } else {
            emailField = Intents.Insert.TERTIARY_EMAIL;
            emailTypeField = Intents.Insert.TERTIARY_EMAIL_TYPE;

          }
          ii.putExtra(emailField,(String)emailEntry.get("emailAddress"));
          // Set email type
          if (emailEntry.containsKey("type")) {
            if ((((String)emailEntry.get("type")).equals("Work")) || (((String)emailEntry.get("type")).equals("work")) || (((String)emailEntry.get("type")).equals("WORK"))) {
              ii.putExtra(emailTypeField, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            } else if ((((String)emailEntry.get("type")).equals("Home")) || (((String)emailEntry.get("type")).equals("home")) || (((String)emailEntry.get("type")).equals("HOME"))) {
              ii.putExtra(emailTypeField, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            } else {
              ii.putExtra(emailTypeField, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            }
          } else {
            ii.putExtra(emailTypeField, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
          }
        }
      }
      //add the first address
      HashMap addressEntry;
      // The insert intent has a single postal field, so only the first address entry is used, and
      // nothing is added if that entry is the placeholder.
      if (((ArrayList)contact.get("addressContacts")).size() > 0) {
        addressEntry = (HashMap)((ArrayList)contact.get("addressContacts")).get(0);
        if (!addressEntry.containsKey("empty")) {
          ii.putExtra(Intents.Insert.POSTAL,(String)addressEntry.get("address"));
          // Set address type
          if (addressEntry.containsKey("type")) {
            if ((((String)addressEntry.get("type")).equals("Work")) || (((String)addressEntry.get("type")).equals("work")) || (((String)addressEntry.get("type")).equals("WORK"))) {
              ii.putExtra(Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
            } else if ((((String)addressEntry.get("type")).equals("Home")) || (((String)addressEntry.get("type")).equals("home")) || (((String)addressEntry.get("type")).equals("HOME"))) {
              ii.putExtra(Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
            } else {
              ii.putExtra(Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
            }
          } else {
            ii.putExtra(Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
          }
        }
      }

      startActivityForResult(ii, 100);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Inflates the add-to-contacts row. The "ADD" tag is the value onClick compares against, and the
   * label is looked up through DataHelper from a string resource.
   */
  public View createButton() {
    LayoutInflater li = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = li.inflate(R.layout.listitem_directory_add_contact, null);
    Button b = (Button)v.findViewById(R.id.addcontact);
    if (b != null) {
      b.setTag("ADD");
      b.setText(DataHelper.getDatabaseString(getString(R.string.lp_addToContacts)));
    }

    return v;
  }

  /**
   * Builds a person row: the joined name, then jobTitle, company and dept as extra text views
   * stacked downward. Unlike addToContacts, keys whose value is an empty string are skipped here.
   */
  public View createPersonView() {
    LayoutInflater li = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = li.inflate(R.layout.listitem_directoryperson,null);
    RelativeLayout mainLayout = (RelativeLayout)v.findViewById(R.id.mainlayout);
    TextView name = (TextView)v.findViewById(R.id.personname);

    if (name != null) { 
      String nameString = "";

      if (contact.containsKey("title") && !contact.get("title").equals("")) nameString = (String)contact.get("title");

      if (contact.containsKey("firstName") && !contact.get("firstName").equals("")) {
        if (nameString.equals("")) nameString = (String)contact.get("firstName");
        else nameString += " "+contact.get("firstName");
      }

      if (contact.containsKey("lastName") && !contact.get("lastName").equals("")) {
        if (nameString.equals("")) nameString = (String)contact.get("lastName");
        else nameString += " "+contact.get("lastName");
      }

      name.setTextColor(Color.BLACK);
      name.setText(nameString);
    }
    //set the viewID as person name
    name.setId(R.id.personname);

    // Fixed order of the detail lines; only those with a non-empty value are collected, so the
    // loop that follows has between zero and three entries.
    String[] personDetails = new String[]{"jobTitle", "company", "dept"};
    ArrayList personDetailsToShow = new ArrayList();

    //collect the details that have a value
    for (int i = 0; i < 3; i++) {
      if (contact.containsKey(personDetails[i]) && !contact.get(personDetails[i]).equals("")) personDetailsToShow.add(personDetails[i]);
    }

    //keep track of last id of text view
    int lastKey = name.getId();
    for (int i = 0; i < personDetailsToShow.size(); i++) {
      TextView tv = new TextView(this.getActivity());
      tv.setText((String)contact.get(personDetailsToShow.get(i)));
      tv.setTextSize(18);
      // Each new view gets id 10, 11 or 12 and is placed BELOW the previous id. For example, with
      // jobTitle and dept set, id 10 sits below the name and id 11 below id 10.
      tv.setId(i+10);
      tv.setTextColor(Color.BLACK);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.BELOW, lastKey);
      lastKey = tv.getId();
      lp.setMargins(10,  0, 0, 10);
      mainLayout.addView(tv,lp);
    }

    v.setPadding(0,0,0,15); 

    return v;
  }

  /**
   * Records an insight hit, then opens the dialer with the number filled in; ACTION_DIAL does not
   * place the call itself.
   */
  public void manageCall(String phoneNumber) {
    app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "DirectoryPhone");
    String theNumber = "tel:"+phoneNumber; 
    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(theNumber));
    startActivity(callIntent);          
  }

  public void manageMap(String location) {
    app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "DirectoryMap");
    try {
      // The location is URL-encoded as UTF-8 so that spaces and commas survive as a single query
      // parameter; an encoding or launch failure is only printed.
      String mapUri = "https://www.google.com/maps/search/?api=1&query="+URLEncoder.encode(location, "utf-8");
      Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapUri));
      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void manageSendEmail(String emailAddress) {
    app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "DirectoryEmail");
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a one-element
    // array.
    emailIntent.setType("plain/text").putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
    startActivity(emailIntent);            
  }

  public void onClick(View v) {
    // == compares references; the literal "ADD" is the same interned constant that createButton
    // sets as the tag, so a tap on that button matches.
    if (v.getTag() == "ADD")  addToContacts(contact);
  }

  @SuppressLint("ShowToast")
  @Override
  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.directory_details, menu);
    // The listener returns true, which consumes the click, so this item is handled here rather
    // than passed on to onOptionsItemSelected.
    menu.findItem(R.id.action_add_contact).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        addToContacts(contact);
        return true;
      }
    });
    super.onCreateOptionsMenu(menu, inflater);
  }

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
     super.onCreateView(inflater, container,savedInstanceState);
     // The layout is inflated without a parent, so its root layout params are not taken from the
     // container.
     rootView = inflater.inflate(R.layout.fragment_directory_details, null);
     layoutInflater = inflater;

  	 app = (cmApp)getActivity().getApplication();
  	 cardHolder = (LinearLayout)rootView.findViewById(R.id.llCardHolder);

     // dirPass must already hold the selected person's map before this fragment is created.
     contact = app.dirPass;
     // Without this call, onCreateOptionsMenu is never invoked and the add-contact action does not
     // appear.
     setHasOptionsMenu(true);

     //Normalise addressContacts, phoneContacts and emailContacts into lists;
     //a single entry may arrive as a HashMap instead of an ArrayList
     if (contact.containsKey("addressContacts")) {
       // A HashMap here wraps a single entry under the singular key "addressContact"; it is
       // unwrapped into a one-element list, so {addressContact: {...}} becomes [{...}]. A missing
       // key or any type other than a list is replaced by a list holding {"empty": "Y"}, so later
       // code can always cast to ArrayList and loop over it.
       if (contact.get("addressContacts") instanceof HashMap) {
         ArrayList newContacts = new ArrayList();
         newContacts.add(((HashMap)contact.get("addressContacts")).get("addressContact"));
         contact.put("addressContacts",newContacts);
       } else if (!(contact.get("addressContacts") instanceof ArrayList)) {
         ArrayList newContacts = new ArrayList();
         HashMap h = new HashMap();
         h.put("empty","Y");
         newContacts.add(h);
         contact.put("addressContacts",newContacts);
       } 
     } else {
       ArrayList newContacts = new ArrayList();
       HashMap h = new HashMap();
       h.put("empty","Y");
       newContacts.add(h);
       contact.put("addressContacts",newContacts);
     }

     // Same normalisation for phones, where a single wrapped entry sits under "phoneContact".
     if (contact.containsKey("phoneContacts")) {
       if (contact.get("phoneContacts") instanceof HashMap) {
         ArrayList newContacts = new ArrayList();
         newContacts.add(((HashMap)contact.get("phoneContacts")).get("phoneContact"));
         contact.put("phoneContacts", newContacts);
       } else if (!(contact.get("phoneContacts") instanceof ArrayList)) {
         ArrayList newContacts = new ArrayList();
         HashMap h = new HashMap();
         h.put("empty","Y");
         newContacts.add(h);
         contact.put("phoneContacts",newContacts);
       } 
     } else {
       ArrayList newContacts = new ArrayList();
       HashMap h = new HashMap();
       h.put("empty","Y");
       newContacts.add(h);
       contact.put("phoneContacts",newContacts);
     }

     // Same normalisation for emails, where a single wrapped entry sits under "emailContact".
     if (contact.containsKey("emailContacts")) {
       if (contact.get("emailContacts") instanceof HashMap) {
         ArrayList newContacts = new ArrayList();
         newContacts.add(((HashMap)contact.get("emailContacts")).get("emailContact"));

         contact.put("emailContacts", newContacts);
       } else if (!(contact.get("emailContacts") instanceof ArrayList)) {
         ArrayList newContacts = new ArrayList();
         HashMap h = new HashMap();
         h.put("empty","Y");
         newContacts.add(h);
         contact.put("emailContacts", newContacts);
       } 
     } else {
       ArrayList newContacts = new ArrayList();
       HashMap h = new HashMap();
       h.put("empty","Y");
       newContacts.add(h);
       contact.put("emailContacts", newContacts);
     }  

     // The title carries its own trailing space and lastName a leading one, so "Dr", "Ann" and
     // "Lee" give "Dr Ann Lee", and "Ann" and "Lee" alone give "Ann Lee".
     String heading = "";
     if (contact.containsKey("title") && !contact.get("title").equals("")) {
       heading = contact.get("title") + " ";
     }
     if (contact.containsKey("firstName") && !contact.get("firstName").equals("")) {
       heading += contact.get("firstName");
     }
     if (contact.containsKey("lastName") && !contact.get("lastName").equals("")) {
       heading += " " + contact.get("lastName");
     }
     
	Dbg.d("Directory:Details setupHeading", "Sending a hit to insight with this hit type:" + cmApp.INSIGHT_HIT_PAGE + "and desc: " + heading);
	// The person's heading doubles as the page description of the insight hit.
	app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, heading);     

     TextView tvContact = (TextView)rootView.findViewById(R.id.tvContactName);
     tvContact.setText(heading);
     
     heading = "";
     // The separator is set only when a job title was written, so a lone department has no leading
     // comma. For example, "Lecturer" and "Physics" become "LECTURER, PHYSICS", and "Physics"
     // alone becomes "PHYSICS".
     String separator = "";
     if (contact.containsKey("jobTitle") && !contact.get("jobTitle").equals("")) {
     heading += contact.get("jobTitle");
           separator = ", ";
     }
     if (contact.containsKey("dept") && !contact.get("dept").equals("")) {
           heading += separator + contact.get("dept");
     }
     
     // A fixed locale keeps upper-casing independent of the device language.
     heading = heading.toUpperCase(Locale.UK);
           TextView tvContactPos = (TextView)rootView.findViewById(R.id.tvContactPosition);
           tvContactPos.setText(heading);
     
     
     
    // Address
     View cardAddress = layoutInflater.inflate(R.layout.include_cardcommon, null);
     // The card is inflated before the loop but attached only if some entry has an "address" key.
     // The "empty" placeholder has no such key, so it never adds a row.
     boolean addressFound = false;
     ArrayList addresses = (ArrayList)contact.get("addressContacts");

      for(int i = 0; i < addresses.size();i++){
              HashMap address = (HashMap)addresses.get(i);
              
              String addressLine = "";
              // Each address row shows the address with a non-empty type in parentheses. Its map
              // button gets a DetailActionClickListener with the entry map and code 0; phone rows
              // use code 1 and email rows code 2.
              if (address.containsKey("address")) {
                  addressLine = (String)address.get("address");
                  if (address.containsKey("type") && !address.get("type").equals("")) {
                      addressLine += " (" + address.get("type") + ")";
                  }

                  // Build the item
                  LinearLayout item = (LinearLayout)layoutInflater.inflate(R.layout.carditem_location, null);
                  ((TextView)item.findViewById(R.id.tvTitle)).setText(addressLine); 
                  ((LinearLayout)cardAddress.findViewById(R.id.llCard)).addView(item);

                  ((ImageButton)item.findViewById(R.id.ibMap)).setOnClickListener(new DetailActionClickListener(this, address, 0));
                  
                  addressFound = true; 
              }

              
             
    }

    if(addressFound) {
        cardHolder.addView(cardAddress);  
    }   

     
    //Phone

    View cardPhone = layoutInflater.inflate(R.layout.include_cardcommon, null);
    boolean phoneFound = false;
     ArrayList phoneNumbers = (ArrayList)contact.get("phoneContacts");
     

      for(int i = 0; i < phoneNumbers.size();i++){
       HashMap phone = (HashMap)phoneNumbers.get(i);
       
         String thisPhoneContact = "";
         // Phone rows follow the address pattern, but here the whole row is clickable and carries
         // the listener, not a separate button.
         if (phone.containsKey("telNo")) {
                 thisPhoneContact = (String)phone.get("telNo");
              if (phone.containsKey("type") && !phone.get("type").equals("")) {
                thisPhoneContact += " ("+phone.get("type")+")";
              }

                 // Build the item
              LinearLayout item = (LinearLayout)layoutInflater.inflate(R.layout.carditem_generic, null);
              ((ImageView)item.findViewById(R.id.ivIcon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_phone));
              ((TextView)item.findViewById(R.id.tvTitle)).setText(thisPhoneContact);
 
              phoneFound = true;
              item.setClickable(true);


              // Add to the card
              ((LinearLayout)cardPhone.findViewById(R.id.llCard)).addView(item);              
               
              item.setOnClickListener(new DetailActionClickListener(this, phone, 1));

          }

       
      }
      
      if(phoneFound) {
          cardHolder.addView(cardPhone);
      } 
      
      boolean emailFound = false;
      View cardEmail = layoutInflater.inflate(R.layout.include_cardcommon, null);  
      ArrayList emailAddresses = (ArrayList)contact.get("emailContacts");
      
      for (int i = 0; i < emailAddresses.size(); i++) {
        final HashMap emailAddress = (HashMap)emailAddresses.get(i);
         String thisEmailAddress = "";
       if (emailAddress.containsKey("emailAddress")) {
         thisEmailAddress = (String)emailAddress.get("emailAddress");
         // Unlike address and phone rows, the type is appended whenever the key exists, even when
         // its value is an empty string.
         if (emailAddress.containsKey("type")) thisEmailAddress += " ("+emailAddress.get("type")+")";

          
         
         // Build the item
         LinearLayout item = (LinearLayout)layoutInflater.inflate(R.layout.carditem_generic, null);
         ((ImageView)item.findViewById(R.id.ivIcon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_email));
         ((TextView)item.findViewById(R.id.tvTitle)).setText(thisEmailAddress);
 
         emailFound = true;
         item.setClickable(true);
         item.setOnClickListener(new DetailActionClickListener(this, emailAddress,2));
         
         // Add to the card
         ((LinearLayout)cardEmail.findViewById(R.id.llCard)).addView(item);              
 
       }
    }
     
     if(emailFound) {
         cardHolder.addView(cardEmail);
     }
     
    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) { 
    // Also handles the add-contact item when it is dispatched here rather than through the menu
    // item listener; returning true marks the selection as handled.
    switch (item.getItemId()) {
      case R.id.action_add_contact:
        addToContacts(contact);
      return true;
      default:
    }
    return super.onOptionsItemSelected(item);
  }


  /**
   * List adapter with one row per entry map, showing its type and value. As an inner class it uses
   * the enclosing fragment's getString to look up the "none to display" text for placeholder rows.
   */
  public class DirectoryDetailListAdapter extends ArrayAdapter<Object> {

    private LayoutInflater inflater=null;
    public ImageLoader imageLoader; 

    private ArrayList items;

    public DirectoryDetailListAdapter(Context context,int textViewResourceId,   Activity act, ArrayList<Object> oVals) {
      super(context, textViewResourceId, oVals);
      items = oVals;
      inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View cView = convertView;
      // A recycled row is reused as it is; only a missing one is inflated.
      if (cView == null) cView = inflater.inflate(R.layout.listitem_directorydetail, null);

      HashMap thisRow = (HashMap)items.get(position);

      if (thisRow != null) {
        TextView type = (TextView)cView.findViewById(R.id.type);
        TextView item = (TextView)cView.findViewById(R.id.item);
        // Placeholder maps have no type or value, so the localised "none" text replaces the type
        // and the value is cleared.
        if (thisRow.containsKey("empty")) {
          type.setText(DataHelper.getDatabaseString(getString(R.string.lp_noneToDisplay)));
          item.setText("");
        } else {
          type.setText((String)thisRow.get("type"));
          // The checks run in this order, so if one map held more than one of these keys, the last
          // match (email over phone over address) would be the text shown.
          if (thisRow.containsKey("address")) item.setText((String)thisRow.get("address"));
          if (thisRow.containsKey("telNo")) item.setText((String)thisRow.get("telNo"));
          if (thisRow.containsKey("emailAddress")) item.setText((String)thisRow.get("emailAddress"));
        }
      }

      return cView;
    }
  }





}
