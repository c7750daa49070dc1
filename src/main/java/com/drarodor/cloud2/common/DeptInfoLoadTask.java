/*
 * Runs, on an AsyncTask, one server request for each first-level department held by the
 * DeptInfoOf301Hodler singleton, and stores each reply's dataList back into that holder at the
 * department's index. startLoad records the callback and starts the task with service, params and
 * method. doInBackground makes the requests off the main thread, and onPostExecute hands "0" or
 * "-1" to the callback on the main thread. cancelLoad and notifyResult both lock on the task, so a
 * cancelled load drops its callback before a late result can reach it.
 */
package com.drarodor.cloud2.common;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.activity.bean.DeptInfoOf301;
import com.drarodor.cloud2.activity.bean.DeptInfoOf301Hodler;
import com.drarodor.cloud2.activity.bean.OneLevelDeptInfoOf301;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class DeptInfoLoadTask extends AsyncTask<String,Void,String>{
	
    /**
     * Static, so enableDebugMode affects every instance.
     */
    private static boolean debugMode = false;    
    private ResponseHandler.ResponseCallback callback = null;
    private int callbackCode = 0;
    private boolean running = false;
    
    @Override
    protected String doInBackground(String... args) {
        return loadDeptInfo(args);
    }
       
    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }
       
    public static void enableDebugMode()
    {
        debugMode = true;
    }
    
    protected String loadDeptInfo(String... args)
    {
        running = true;
                       
        // Positional arguments in the order startLoad passes them: service, JSON params, method.
        String service  = args[0];
        String params   = args[1];
        String method   = args[2];
        
        if(debugMode)
        {
        	
        }
                
        if(running)
        {
        	ArrayList<OneLevelDeptInfoOf301> list = DeptInfoOf301Hodler.getInstance().getDeptInfoOf301();
        	if (list != null && list.size() != 0)
        	{
        		for (int i = 0; i < list.size(); i++)
        		{
        			OneLevelDeptInfoOf301 info = list.get(i);
        			String deptCode = info.getDeptCode();
        			// params is reassigned, so each request reuses the previous JSON with
        			// upDeptCode replaced by the current department's code.
        			params = injectUpDeptCode(params, deptCode);
        			
            		JSONObject object = ServerApi.requestJsonObject(service, params, method);
            		
            		// A reply whose code is not "0" ends the loop and returns "-1", so later
            		// departments are not loaded; departments stored before that stay in the
            		// holder.
            		if("0".equals(JsonUtils.getString(object, "code")))
            		{
            			JSONObject data = JsonUtils.getJSONObject(object, "data");
            			if(data != null)
            			{    			
            				ArrayList<DeptInfoOf301> deptList = (ArrayList<DeptInfoOf301>) JSON.parseArray(JsonUtils.getJSONArray(data, "dataList").toString(), DeptInfoOf301.class);
            				// Index i ties the loaded sub-departments to the first-level
            				// department at the same position.
            				DeptInfoOf301Hodler.getInstance().addDeptInfo(deptList,i);
            			}
            		}
            		else
            		{
            			return "-1";
            		}
        		}
        	}

        }
                
        running = false;
        return "0";
    }
       
    protected void notifyResult(String result)
    {
        try
        {
            synchronized(this)
            {
                if(callback != null)
                {
                	callback.onResponse(result,callbackCode);
                    // Cleared after one delivery, so the callback fires at most once per task.
                    callback = null;
                }
            }
        }
        catch(Exception ex) 
        {      
        	LogUtils.log(ex.toString());
        }
    }
               
    public void startLoad(String service, String params, String method, ResponseHandler.ResponseCallback callback, int callbackCode)
    {
        if(debugMode){}
        this.callback = callback;
        this.callbackCode = callbackCode;

        
        // An AsyncTask can be executed only once, so each load needs a new instance.
        execute(service, params, method);
    }
               
    public void cancelLoad(boolean mayInterruptIfRunning)
    {
        if(debugMode){}
        synchronized(this)
        {
            callback = null;
            running = false;
        }
        super.cancel(mayInterruptIfRunning);
    }
    
    public boolean isRunning()
    {
        return running;
    }  
    
    private String injectUpDeptCode(String params,String deptCode)
    {
    	// Round-trips the JSON params through a map to set or replace upDeptCode, which requires
    	// params to be a JSON object.
    	Map<String,String> map = JSON.parseObject(params,Map.class);
    	map.put("upDeptCode", deptCode);
    	
    	return JSON.toJSONString(map);

    }

}
