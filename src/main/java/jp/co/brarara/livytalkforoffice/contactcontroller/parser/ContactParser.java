/*
 * Turns a server JSON response into a list of Contact items off the main thread, leaving out the
 * signed-in owner. The caller sets the listener and then calls execute with the response.
 * doInBackground parses on a worker thread, and onPostExecute hands the list to the listener on
 * the UI thread.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.parser;

import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.utils.Utils;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactParser extends AsyncTask<JSONObject, Void, ArrayList<Contact>> {

    private OnContactParserListener mListener;

    /**
     * Set this before execute, because onPostExecute reads it when the parse finishes; with no
     * listener the parsed list is dropped.
     */
    public void setContactParserListener(OnContactParserListener listener){
        mListener = listener;
    }

    @Override
    protected ArrayList<Contact> doInBackground(JSONObject... jsons) {
        // Only the first argument is parsed and any extras are ignored; calling execute with no
        // argument fails here with an index error.
        return parseJSON(jsons[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> contactList){
        if(mListener != null){
            mListener.onParserDone(contactList);
        }
    }

    private ArrayList<Contact> parseJSON(JSONObject json){
        ArrayList<Contact> contactList = new ArrayList<>();

        /**
         * Parse json
         */
        JSONArray jsonarray = JsonUtil.getArray(json, "contacts");
        // A missing "contacts" array gives an empty list rather than null.
        if(jsonarray != null){
            for(int i = 0; i < jsonarray.length(); i ++){
                JSONObject obj = JsonUtil.getJsonObject(jsonarray, i);

                //Parse object
                Contact contact = Utils.parseContact(obj);

                //Remove owner
                if(!contact.getId().equals(MessageController.getInstance().getOwnerId())){
                    contactList.add(contact);
                }

            }
        }

        return contactList;
    }

    public interface OnContactParserListener{
        void onParserDone(ArrayList<Contact> contactList);
    }
}
