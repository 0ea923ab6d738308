package com.garvitor.workflow.wfserver.libs.utils.functions;

import com.garvitor.workflow.wse.ICommon;
import com.opensymphony.workflow.FunctionProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 *
 * @class                 UpdateNotifList
 * @description           Назначение данной функции - заменить (добавить) list of notifications, который в
 *                        данный момент существует в процессе.
 */
public class UpdateNotifList implements FunctionProvider,ICommon {

    /**
     * Merges the lists from inputs into the process's notif_list. A list with the same name is
     * replaced whole, and other names are kept.
     */
    public void execute(Map inputs, Map args, Map variables) {
        Map map_NotifLists = (Map)inputs.get("notif_list"); //получили map, который содержит в себе списки уведомлений
        // If inputs carry no lists, the process's lists are left unchanged.
        if (map_NotifLists==null) return;

        Map map_OldInputs = (Map) variables.get("notif_list"); //get old notif_list
        if (map_OldInputs != null){
            Set keyset = map_NotifLists.keySet();
            Iterator it = keyset.iterator();
            while (it.hasNext()){
                Object key = it.next();
                map_OldInputs.put(key,map_NotifLists.get(key));
            }
            // Stores the merged map back under the same key.
            variables.put("notif_list", map_OldInputs);
        }else{
            //notif_list does not exists
            variables.put("notif_list", map_NotifLists);
        }
    }
}
