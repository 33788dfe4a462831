/*
 * Parses one user from the "user" object of a server JSON response on a background thread and
 * gives the Contact to the listener on the UI thread.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.parser;

import android.os.AsyncTask;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.utils.Utils;

import org.json.JSONObject;

public class UserParser extends AsyncTask<JSONObject, Void, Contact> {

    private OnUserParserListener mListener;

    public void setUserParserListener(OnUserParserListener listener){
        mListener = listener;
    }

    @Override
    protected Contact doInBackground(JSONObject... jsons) {
        return parseJSON(jsons[0]);
    }

    @Override
    protected void onPostExecute(Contact result){
        if(mListener != null){
            mListener.onParserDone(result);
        }
    }

    private Contact parseJSON(JSONObject json){
        // Unlike the list parsers, this makes no owner check; the nested object goes straight to
        // Utils.parseContact.
        return Utils.parseContact(JsonUtil.getJsonObject(json, "user"));
    }

    public interface OnUserParserListener{
        void onParserDone(Contact contact);
    }
}
