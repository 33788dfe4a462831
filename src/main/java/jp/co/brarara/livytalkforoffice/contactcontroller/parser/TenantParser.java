/*
 * Reads the organizations in a server JSON response into Group items on a background thread and
 * hands the list, on the UI thread, to the listener set before execute.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.parser;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenantParser extends AsyncTask<JSONObject, Void, List<Group>> {

    private OnTenantParserListener mListener;

    public void setTenantParserListener(OnTenantParserListener listener){
        mListener = listener;
    }

    @Override
    protected List<Group> doInBackground(JSONObject... jsons) {
        // Only the first JSONObject given to execute is parsed.
        return parseJSON(jsons[0]);
    }

    @Override
    protected void onPostExecute(List<Group> result){
        if(mListener != null){
            mListener.onParserDone(result);
        }
    }

    private List<Group> parseJSON(JSONObject json){
        List<Group> list = new ArrayList<>();

        /**
         * Parse json
         */
        JSONArray jsonarray = JsonUtil.getArray(json, "organizations");
        // A missing "organizations" array gives an empty list; otherwise each element becomes one
        // Group, in array order.
        if (jsonarray != null) {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject obj = JsonUtil.getJsonObject(jsonarray, i);

                //Parse object
                list.add(parseObject(obj));
            }
        }

        return list;
    }

    private Group parseObject(JSONObject jsonObject){
        Group group = new Group();
        // Each element holds its fields in an "Organization" object. The id, name and phonetic
        // name_furigana are copied, but no parent id or icon is set. If that object is absent, an
        // unfilled Group is still added.
        JSONObject obj = JsonUtil.getJsonObject(jsonObject, "Organization");
        if (obj != null) {
            group.setId(JsonUtil.getString(obj, "id"));
            group.setName(JsonUtil.getString(obj, "name"));
            group.setPhoneticName(JsonUtil.getString(obj, "name_furigana"));
        }
        return group;
    }

    public interface OnTenantParserListener{
        void onParserDone(List<Group> list);
    }
}
