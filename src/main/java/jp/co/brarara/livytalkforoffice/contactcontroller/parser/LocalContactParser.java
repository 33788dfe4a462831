/*
 * Converts server JSON into LocalContact items, either as a whole list or as one updated entry.
 * The list can be parsed in the background through execute, which reports to the listener set by
 * setLocalContactParserListener, or on the caller's thread through parseNewLocalContactList. An
 * update is parsed only on the caller's thread, through parseUpdateLocalContact.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.parser;

import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.contactcontroller.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalContactParser extends AsyncTask<JSONObject, Void, ArrayList<LocalContact>> {

    private OnContactParserListener mListener;

    public void setLocalContactParserListener(OnContactParserListener listener){
        mListener = listener;
    }

    /**
     * Runs on the caller's thread and reports to the listener passed in, not the stored one, so
     * the instance does not need to be executed.
     */
    public void parseNewLocalContactList(JSONObject jsonObject, OnContactParserListener listener){
        ArrayList<LocalContact> arContact = parseJSON(jsonObject);
        if(listener != null){
            listener.onParserDone(arContact);
        }
    }

    /**
     * Works the same way on the caller's thread but calls onParseUpdateDone; the execute path
     * never triggers that callback.
     */
    public void parseUpdateLocalContact(JSONObject jsonObject, OnContactParserListener listener){
        LocalContact localContact = parseJSONUpdate(jsonObject);
        if(listener != null){
            listener.onParseUpdateDone(localContact);
        }
    }

    @Override
    protected ArrayList<LocalContact> doInBackground(JSONObject... jsons) {
        return parseJSON(jsons[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<LocalContact> localContactList){
        if(mListener != null){
            mListener.onParserDone(localContactList);
        }
    }

    private ArrayList<LocalContact> parseJSON(JSONObject json){
        ArrayList<LocalContact> localContactList = new ArrayList<>();

        /**
         * Parse json
         */
        JSONArray jsonArray = JsonUtil.getArray(json, "contacts");
        // Every entry is kept here; unlike the contact parsers, there is no owner filtering.
        if(jsonArray != null){
            for(int i = 0; i < jsonArray.length(); i ++){
                JSONObject obj = JsonUtil.getJsonObject(jsonArray, i);

                //Parse object
                LocalContact localContact = Utils.parseLocalContact(obj);

                localContactList.add(localContact);
            }
        }
        return localContactList;
    }

    private LocalContact parseJSONUpdate(JSONObject json){
        // Starts from an empty LocalContact, so a response with no "contacts" object still gives a
        // non-null result. Here "contacts" is read as a single object, not an array.
        LocalContact localContact = new LocalContact();
        /**
         * Parse json
         */
        JSONObject obj = JsonUtil.getJsonObject(json, "contacts");
        if(obj != null){
            localContact = Utils.parseLocalContact(obj);
        }
        return localContact;
    }

    public interface OnContactParserListener{
        void onParseUpdateDone(LocalContact local);
        void onParserDone(ArrayList<LocalContact> localContactList);
    }
}
