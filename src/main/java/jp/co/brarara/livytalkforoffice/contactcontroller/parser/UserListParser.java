/*
 * Parses the "users" array of a server JSON response into Contact items on a background thread,
 * leaving out the signed-in owner, and passes the list to the listener on the UI thread once
 * execute completes.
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

public class UserListParser extends AsyncTask<JSONObject, Void, ArrayList<Contact>> {

    private OnUserListParserListener mListener;

    public void setUserListParserListener(OnUserListParserListener listener){
        mListener = listener;
    }

    @Override
    protected ArrayList<Contact> doInBackground(JSONObject... jsons) {
        // Only the first argument to execute is parsed.
        return parseJSON(jsons[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<Contact> result){
        if(mListener != null){
            mListener.onParserDone(result);
        }
    }

    private ArrayList<Contact> parseJSON(JSONObject json){
        ArrayList<Contact> list = new ArrayList<>();

        /**
         * Parse json
         */
        JSONArray jsonarray = JsonUtil.getArray(json, "users");
        if (jsonarray != null){
            for (int i = 0; i < jsonarray.length(); i++){
                JSONObject jobj = JsonUtil.getJsonObject(jsonarray, i);
                Contact contact = Utils.parseContact(jobj);
                // The owner id is read from the MessageController singleton at parse time, and the
                // matching contact is left out of the delivered list. A missing "users" array
                // gives an empty list.
                if(!contact.getId().equals(MessageController.getInstance().getOwnerId())){
                    list.add(contact);
                }
            }
        }
        return list;
    }

    public interface OnUserListParserListener{
        void onParserDone(ArrayList<Contact> list);
    }
}
