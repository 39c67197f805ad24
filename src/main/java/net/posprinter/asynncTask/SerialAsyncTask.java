/*
 * Runs a BackgroundFunc on an AsyncTask worker thread and delivers its string result to a
 * SerialNumCallback.
 */
package net.posprinter.asynncTask;

import android.os.AsyncTask;

import net.posprinter.posprinterface.BackgroundFunc;
import net.posprinter.posprinterface.SerialNumCallback;

public class SerialAsyncTask extends AsyncTask<Void, Void, String>
{

    private SerialNumCallback callback;
    BackgroundFunc init;

    public SerialAsyncTask(SerialNumCallback callback, BackgroundFunc init)
    {
        super();
        this.callback = callback;
        this.init = init;
    }



    @Override
    protected String doInBackground(Void... voids) {
        return init.doinbackground();


    }

    @Override
    protected void onPostExecute(String s) {
        // A null result counts as failure, so the callback gets onFailure with "fail" instead of
        // onSuccess(null).
        if(s!=null)
            callback.onSuccess(s);
        else callback.onFailure("fail");


    }




    @Override
    protected void onCancelled() {

        // A cancelled task reports the same "fail" message as a null result.
        callback.onFailure("fail");

    }


}
