/*
 * Builds an FFUserInfo (email, street, city, region, postcode, phone, first and last name) from
 * the Android contacts provider, either for one contact id or for the device owner's profile.
 * getContactInfo runs four separate queries, one per data kind, each filtered by contact id. It
 * reads the first row for address, phone and email, and the last row for the name. getProfileInfo
 * runs one query over the profile's data rows, uses the column positions fixed in
 * ProfileQueryHelper, and sorts each value into place by MIME type. Fields with no matching row
 * stay as empty strings, and each cursor is closed after reading.
 */
package com.elsadex.libs.spa.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.elsadex.libs.spa.models.FFUserInfo;

public class SPAAdressHelper {



    /**
     * The id goes in as a selection argument, not spliced into the SQL. Reading the provider
     * requires the READ_CONTACTS permission that ContactPermissionHelper requests.
     */
    public static FFUserInfo getContactInfo(String id, Context ctx) {
        ContentResolver cr = ctx.getContentResolver();
        String addressWhere = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?";
        String[] addressWhereParams = new String[]{id};
        // A null projection returns every column, so each value below is found by name with
        // getColumnIndex.
        Cursor addrCur = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                null, addressWhere, addressWhereParams, null);

        String req_city = "";
        String req_address = "";
        String req_state = "";
        String req_pincode = "";

        if (addrCur != null) {
            // Only the first postal row is used when a contact has several addresses. getString
            // can return null for an empty column, which replaces the empty-string default.
            if (addrCur.moveToFirst()) {
                req_city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                req_state = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                req_address = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                req_pincode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
            }
            addrCur.close();
        }

        Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{id}, null);

        String phoneNumber = "";
        if (phone != null) {
            if (phone.moveToFirst()) {
                // Only the first phone row is read; with no sort order given, which number comes
                // first is left to the provider.
                phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }

            phone.close();
        }



        Cursor emailCur = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{id}, null);

        String email = "";
        if (emailCur != null) {
            if (emailCur.moveToFirst()) {
               email = emailCur.getString(
                        emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            }

            emailCur.close();
        }

        String where = ContactsContract.Data.MIMETYPE + " = ? AND " +
                ContactsContract.Data.CONTACT_ID + " = ?";

        String[] params = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id};

        // Name rows come from the general Data table, so both MIME type and contact id are
        // matched. Rows are sorted by given name ascending.
        Cursor nameCur = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                null, where, params,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

        String firstName = "";
        String lastName = "";
        if (nameCur != null) {

            // Reads to the end, so with several name rows the last one, which has the greatest
            // given name, supplies both first and last name.
            while (nameCur.moveToNext()) {
                firstName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                lastName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            }

            nameCur.close();
        }

        // FFUserInfo takes email, street, city, state, postcode, phone, first name and last name
        // in this order, and getProfileInfo passes the same order.
        return new FFUserInfo(email, req_address, req_city, req_state, req_pincode, phoneNumber, firstName, lastName);
    }

    /**
     * Projection and column indexes for the profile query. Each index constant must equal its
     * column's position in PROJECTION, so adding or reordering a column means renumbering the
     * constants.
     */
    public interface ProfileQueryHelper {
        String[] PROJECTION = { Email.DATA,
                Email.IS_PRIMARY,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                ContactsContract.Contacts.Data.MIMETYPE
        };
        int EMAIL = 0;
        int IS_PRIMARY_EMAIL = 1;
        int FAMILY_NAME = 2;
        int GIVEN_NAME = 3;
        int PHONE_NUMBER = 4;
        int IS_PRIMARY_PHONE_NUMBER = 5;
        int STREET = 6;
        int CITY = 7;
        int REGION = 8;
        int POSTCODE = 9;
        int MIME_TYPE = 10;

    }

    /**
     * This reads the device owner's profile, not a contact. For email and phone the first row of
     * that kind is kept, so with IS_PRIMARY DESC the primary one wins; other kinds take the last row.
     */
    public static FFUserInfo getProfileInfo (Context ctx) {

        // STEP: Query Profile Table
        String email = "";
        String street = "";
        String city = "";
        String region = "";
        String postCode = "";
        String phoneNumber = "";
        String lastName = "";
        String firstName = "";
        ContentResolver cr = ctx.getContentResolver();
        // Queries the Data directory under the profile URI with the fixed projection. The
        // selection keeps only email, name, phone and postal rows, the four kinds read below.
        Cursor c = cr.query(
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ProfileQueryHelper.PROJECTION,

                // Selects only email addresses or names or Address
                ContactsContract.Contacts.Data.MIMETYPE + "=? OR "
                        + ContactsContract.Contacts.Data.MIMETYPE + "=? OR "
                        + ContactsContract.Contacts.Data.MIMETYPE + "=? OR "
                        + ContactsContract.Contacts.Data.MIMETYPE + "=?",
                new String[]{Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,},

                // Show primary email addresses first. Note that there won't be
                // a primary email address if the user hasn't specified one.
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                // Typed column names share the provider's generic data columns, so a column holds
                // what its name says only on a row of its own MIME type; hence each branch reads
                // only its own kind's indexes.
                String mimeType = c.getString(ProfileQueryHelper.MIME_TYPE);
                if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                    // Later email rows see a non-empty value and are skipped. A null first read
                    // also sticks, because "".equals(null) is false.
                    if ("".equals(email)) email = c.getString(ProfileQueryHelper.EMAIL);
                } else if (mimeType .equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    firstName = c.getString(ProfileQueryHelper.GIVEN_NAME);
                    lastName = c.getString(ProfileQueryHelper.FAMILY_NAME);
                } else if (mimeType .equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                    street = c.getString(ProfileQueryHelper.STREET);
                    city = c.getString(ProfileQueryHelper.CITY);
                    region = c.getString(ProfileQueryHelper.REGION);
                    postCode = c.getString(ProfileQueryHelper.POSTCODE);

                }
                else if (mimeType .equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    if ("".equals(phoneNumber)) phoneNumber = c.getString(ProfileQueryHelper.PHONE_NUMBER);
                }
            }

            c.close();
        }

        return new FFUserInfo(email, street, city, region, postCode, phoneNumber, firstName, lastName);
    }

}
