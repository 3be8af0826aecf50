/*
 * Wraps one AsyncTask that produces a response string, starts it, and later waits for that string
 * and parses it with Gson into the requested class. setAsyncTask accepts a task only once, and
 * execute runs whatever was set, so the task must be attached first. Any failure while waiting or
 * parsing is printed, and get then returns null.
 */
package jp.co.nordalio.pos.common.web;

import android.os.AsyncTask;

import com.google.gson.Gson;

public class JsonRequestTask
{

    private AsyncTask<String, String, String> asyncTask;

    public JsonRequestTask()
    {
    }

    public JsonRequestTask(AsyncTask<String, String, String> asyncTask)
    {
        this.asyncTask = asyncTask;
    }

    /**
     * リクエストを実行します。
     */
    protected void execute()
    {
        this.asyncTask.execute();
    }

    /**
     * 非同期処理のレスポンスを変換して取得します。
     * 
     * @param jsonObjectClazz
     * @return 変換して取得したオブジェクト
     */
    public <T> T get(Class<T> jsonObjectClazz)
    {

        String jsonString = null;
        try
        {
            jsonString = this.asyncTask.get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        T jsonObject = null;
        try
        {
            Gson gson = new Gson();
            // If the wait failed, jsonString is still null here and no object is produced.
            jsonObject = gson.fromJson(jsonString, jsonObjectClazz);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsonObject;
    }

    protected void setAsyncTask(AsyncTask<String, String, String> asyncTask)
    {
        if (this.asyncTask != null)
        {
            throw new RuntimeException("Already setting task!");
        }

        this.asyncTask = asyncTask;
    }
}
