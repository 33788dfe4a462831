/*
 * Sorts the department entries of a server JSON response by parent id on a background thread, so
 * the children of any department can be looked up. After setDepartmentListener and execute,
 * doInBackground builds the map and onPostExecute delivers it on the UI thread.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.parser;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentParser extends AsyncTask<JSONObject, Void, HashMap<String, List<Group>>> {

    private OnDepartmentParserListener mListener;
    public void setDepartmentListener(OnDepartmentParserListener listener){
        mListener = listener;
    }

    @Override
    protected HashMap<String, List<Group>> doInBackground(JSONObject... jsons) {
        // Only the first JSONObject passed to execute is read.
        return parseJSON(jsons[0]);
    }

    @Override
    protected void onPostExecute(HashMap<String, List<Group>> result){
        if(mListener != null){
            mListener.onParserDone(result);
        }
    }

    private HashMap<String, List<Group>> parseJSON(JSONObject json){
        HashMap<String, List<Group>> map = new HashMap<>();

        /**
         * Parse json
         */
        JSONArray jsonarray = JsonUtil.getArray(json, "groups");
        if (jsonarray != null) {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject obj = JsonUtil.getJsonObject(jsonarray, i);

                //Parse object
                Group department = parseObject(obj);
                //Insert to department map
                String departmentParentId = department.getParentId();
                // Each parent id maps to its children in array order. For example, groups A and B
                // with parent_id "1" and group C with "2" give {"1": [A, B], "2": [C]}. A missing
                // "groups" array gives an empty map.
                if(map.containsKey(departmentParentId)){
                    List<Group> existedList = map.get(departmentParentId);
                    existedList.add(department);
                }else{
                    List<Group> newList = new ArrayList<>();
                    newList.add(department);
                    map.put(departmentParentId, newList);
                }
            }
        }

        return map;
    }

    /**
     * Reads id, name and parent_id from the nested "Group" object and the icon URL from
     * "GroupIcon". Either object may be absent, in which case those fields keep the new Group's
     * defaults, and the entry is still filed under whatever parent id that leaves.
     */
    private Group parseObject(JSONObject jsonObject){
        Group group = new Group();
        //Group
        JSONObject groupObj = JsonUtil.getJsonObject(jsonObject, "Group");
        if (groupObj != null) {
            group.setParentId(JsonUtil.getString(groupObj, "parent_id"));
            group.setId(JsonUtil.getString(groupObj, "id"));
            group.setName(JsonUtil.getString(groupObj, "name"));
        }
        //GroupIcon
        JSONObject groupIconObj = JsonUtil.getJsonObject(jsonObject, "GroupIcon");
        if (groupIconObj != null) {
            group.setIconUrl(JsonUtil.getString(groupIconObj, "url"));
        }
        return group;
    }

    public interface OnDepartmentParserListener{
        void onParserDone(HashMap<String, List<Group>> map);
    }
}
