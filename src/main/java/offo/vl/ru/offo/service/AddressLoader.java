/*
 * Loads address suggestions for a typed query off the main thread and delivers them to the
 * loader's callbacks as a SearchItem list. onForceLoad cancels any running GetTimeTask and starts
 * a new one on the thread pool with the stored query. The task picks a REST client by city and
 * maps each returned suggestion to a SearchItem with a running index. Its onPostExecute then
 * passes the list to deliverResult through getResultFromTask. onStartLoading does not start work
 * itself, so the caller has to call forceLoad. Request errors give an empty list, and an interrupt
 * during the pause gives null.
 */
package offo.vl.ru.offo.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.model.SearchItem;
import offo.vl.ru.offo.rest.AutoCompleteItem;
import offo.vl.ru.offo.rest.JsonSlugResult;
import offo.vl.ru.offo.rest.RestClient;

import retrofit2.Response;

public class AddressLoader extends Loader<List<SearchItem>> {
    final String LOG_TAG = "myLogs";
    /**
     * Seconds slept before each request; zero means the request starts at once.
     */
    final int PAUSE = 0;
    public static final String ARGS_ADDRESS = "args_address";
    public static final String ARGS_CITY = "args_city";
    String preaddress;
    /**
     * This default applies only when no args bundle is passed, because a given bundle replaces
     * both the query and the city.
     */
    String city= "Владивосток";
    GetTimeTask getTimeTask;

    public AddressLoader(@NonNull Context context, Bundle args) {
        super(context);

        Log.d(LOG_TAG, this.hashCode() + " create TimeLoader");
        if (args != null) {
            preaddress = args.getString(ARGS_ADDRESS);
            city = args.getString(ARGS_CITY);
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Log.d(LOG_TAG, this.hashCode() + " onStartLoading");
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        Log.d(LOG_TAG, this.hashCode() + " onStopLoading");
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        Log.d(LOG_TAG, this.hashCode() + " onForceLoad");
        // cancel(true) interrupts the previous task, and a cancelled AsyncTask skips
        // onPostExecute. Only the newest task therefore delivers a result.
        if (getTimeTask != null)
            getTimeTask.cancel(true);
        // держим ссылку на текущий поток в Loader для возможности его досрочного прерывания
        getTimeTask = new GetTimeTask();
        getTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                , preaddress);

    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
         Log.d(LOG_TAG, this.hashCode() + " onAbandon");
    }

    @Override
    protected void onReset() {
        super.onReset();
        Log.d(LOG_TAG, this.hashCode() + " onReset");
    }

    /**
     * Runs on the main thread, since it is only reached from onPostExecute.
     */
    void getResultFromTask(List<SearchItem> addresses){
        deliverResult(addresses);
    }



    class GetTimeTask extends AsyncTask<String , Void, List<SearchItem>> {

        @Override
        protected List<SearchItem> doInBackground( String... args) {
            Log.d(LOG_TAG, AddressLoader.this.hashCode() + " doInBackground");

            try {
                // cancel(true) can interrupt this sleep, in which case the task returns null
                // instead of a list.
                TimeUnit.SECONDS.sleep(PAUSE);
            } catch (InterruptedException e) {
                return null;
            }
            List<SearchItem> ret = new ArrayList<>();
            try {

                Response<JsonSlugResult> response;
                // Vladivostok uses the main client, and the region argument evaluates to 1 in this
                // branch. Every other city goes to the Khab client, which takes no region
                // argument.
                if(city.equals("Владивосток"))
                    response = RestClient.getInstance()
                            .getOFFOClient()
                            .getSlugSuggest(args[0],
                                    App.getInstance().getCurrenDate().getTime(),
                                    city.equals("Владивосток")?1:2)
                            .execute();
                else
                    response = RestClient.getInstance()
                            .getOFFOClientKhab()
                            .getSlugSuggest(args[0],
                                    App.getInstance().getCurrenDate().getTime())
                            .execute();

                // An unsuccessful response leaves ret empty, so the caller receives an empty list
                // rather than null.
                if (response.isSuccessful()) {
                        int i=0;
                    for (AutoCompleteItem sug: response.body().getAddresses()) {
                        // Ids run 0, 1, 2 in response order. The address fills both the title and
                        // the full-address slots, and two slots get empty strings.
                        SearchItem addrItem =  new SearchItem(i++, sug.getAddress(), ""
                                , "", sug.getSlug(), sug.getAddress(), false, sug.getUrl());
                        ret.add(addrItem);
                    }
                }
            } catch (Exception e) {
                // Any failure, network or parsing, is only logged, and whatever ret holds by then
                // is returned.
                Log.e(App.TAG,e.toString());
            }
            return ret;
        }

        @Override
        protected void onPostExecute(List<SearchItem> addresses) {
            super.onPostExecute(addresses);
            Log.d(LOG_TAG, AddressLoader.this.hashCode() + " onPostExecute "+addresses);
            getResultFromTask(addresses);

        }

    }


}
