/*
 * Fetches a Vine post's metadata by id from a JSON HTTP API and extracts either its thumbnail URL
 * or its low-quality video URL, then can show that video in VideoDialog. Both lookups send a
 * blocking GET, read the first entry of records under data, and return null on any failure they
 * catch. showVideoDialog runs the video lookup in an AsyncTask behind a spinner and opens the
 * dialog on the main thread.
 */
package com.ObleVel.biyontterpro.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class VineController{

    /**
     * Base endpoint, which can be overridden through the VINE_API_GET system property; the id is
     * appended to it directly.
     */
    public static final String VINE_API_GET = System.getProperty("VINE_API_GET", "https://api.vineapp.com/timelines/posts/s/");
    public static final String VINE = "vine:";
    //サムネイルURL取得
    public static String idToThumbURL(String vineid){
        String url=null;
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(VINE_API_GET+vineid);

        try {
            HttpResponse response = client.execute(get);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outstream);
                outstream.close();
                // toString decodes the bytes with the platform default charset.
                String json = outstream.toString();
                JSONObject daat = new JSONObject(json)
                        .getJSONObject("data");
                JSONObject data = daat.getJSONArray("records").getJSONObject(0);
                url = data.getString("thumbnailUrl");
            }else{
                // Closing the content stream releases the connection before the IOException sends
                // control to the catch, leaving url null.
                response.getEntity().getContent().close();
                throw new IOException();
            }
        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call builds its own client and shuts it down here, so no connection pool
            // outlives the call.
            client.getConnectionManager().shutdown();
        }
        return url;
    }
    /**
     * Runs the same lookup but reads videoLowURL. Only IOException and JSONException are caught
     * here, so other runtime exceptions reach the caller after the connection manager is shut
     * down.
     */
    public static String idToVideoURL(String vineid){
        String url=null;
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(VINE_API_GET+vineid);

        try {
            HttpResponse response = client.execute(get);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outstream);
                outstream.close();
                String json = outstream.toString();
                JSONObject daat = new JSONObject(json)
                        .getJSONObject("data");
                JSONObject data = daat.getJSONArray("records").getJSONObject(0);
                url = data.getString("videoLowURL");
            }else{
                response.getEntity().getContent().close();
                throw new IOException();
            }
        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return url;
    }
    /**
     * Runs the lookup on a background thread, while onPreExecute and onPostExecute run on the main
     * thread, so con must be able to show dialogs.
     */
    public static void showVideoDialog(final Context con, final String id){
        new AsyncTask<Void, Void, String>(){
            public ProgressDialog waitDialog;
            @Override
            protected String doInBackground(Void... voids) {
                return idToVideoURL(id);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitDialog = new ProgressDialog(con);
                waitDialog.setMessage("Loading...");
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.show();
            }
            @Override
            protected void onPostExecute(String string) {
                super.onPostExecute(string);
                // The spinner is dismissed before any dialog opens; VideoDialog then shows its own
                // loading spinner while the stream prepares.
                dismissDialog();
                // URL could not be fetched
                if (string == null) {
                    return;
                }
                new VideoDialog().showVideoDialog(con, string, "Vine");
            }
            @Override
            protected void onCancelled() {
                super.onCancelled();
                dismissDialog();
            }
            // Dismiss errors are ignored; after the first call waitDialog is null, so a repeat
            // call throws and the exception is swallowed.
            private void dismissDialog(){
                try {
                    waitDialog.dismiss();
                    waitDialog = null;
                }catch (Exception e){

                }
            }
        }.execute();
    }
}
