/*
 * Builds the invite screen: a completion field offers the phone's contacts that have a number, and
 * a button turns the chosen ones into a single SMS intent. The contact list is read in onCreate
 * and read again on any permission answer. On a first launch the first read happens before
 * READ_CONTACTS is granted, so it is empty. invite() reads the field's objects as ContactPojo,
 * joins their numbers and hands them, with a preset body, to the SMS app. With nothing chosen it
 * only shows a toast.
 */
package com.solberix.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.widget.Toast;

import com.solberix.adapters.InviteViaSmsAdapter;
import com.solberix.custom.ContactsCompletionView;
import com.solberix.pojos.ContactPojo;
import com.wespeek.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites friends by SMS: the field turns the phone's contacts it suggests, or what is typed, into
 * contacts, and the invitation opens the SMS app addressed to them all.
 */
public class InviteViaSmsActivity extends Activity {
   private ContactsCompletionView inviteInput;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.invite_via_sms);
      setContentView(R.layout.activity_invite_via_sms);
      this.inviteInput = (ContactsCompletionView)findViewById(R.id.inviteInput);
      // The adapter is set before the permission is asked for, so without the permission it starts
      // with an empty list.
      this.inviteInput.setAdapter(new InviteViaSmsAdapter(this, contacts()));
      findViewById(R.id.inviteButton).setOnClickListener(view -> invite());
      if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
         // Request code 1 is never checked in onRequestPermissionsResult, so any answer rebuilds
         // the adapter.
         requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // grantResults is ignored here; contacts() checks the permission itself, so a denial yields
      // an empty list again.
      this.inviteInput.setAdapter(new InviteViaSmsAdapter(this, contacts()));
   }

   /** The phone's contacts with a number, by name; none without the permission to read them. */
   private List<ContactPojo> contacts() {
      List<ContactPojo> contacts = new ArrayList<>();
      if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
         // Rows come sorted by display name, and try-with-resources closes the cursor. Each row is
         // one phone number, so a contact with two numbers appears twice under the same name.
         try (Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
               new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
               // Indexes 0 and 1 follow the projection order: name first, then number.
               contacts.add(new ContactPojo(cursor.getString(0), cursor.getString(1)));
            }
         }
      }
      return contacts;
   }

   private void invite() {
      List<String> phones = new ArrayList<>();
      // The cast holds only while the field stores ContactPojo objects; any other object would
      // throw ClassCastException.
      for (Object contact : this.inviteInput.getObjects()) {
         phones.add(((ContactPojo)contact).phone);
      }
      if (phones.isEmpty()) {
         Toast.makeText(this, R.string.invite_none, Toast.LENGTH_SHORT).show();
         return;
      }
      // The numbers go into one smsto: URI, separated by ";". Uri.encode leaves ";" and "+" as
      // they are, so the separators and international prefixes survive: "+15551234" and "555 0000"
      // become "smsto:+15551234;555%200000".
      Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(TextUtils.join(";", phones), ";+")));
      // "sms_body" is the extra that SMS apps read as the prefilled message text.
      sms.putExtra("sms_body", getString(R.string.invite_sms_body));
      startActivity(sms);
   }
}
