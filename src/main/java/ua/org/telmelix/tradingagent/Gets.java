/*
 * Runs one HTTP GET off the main thread and returns a two-slot string array. Slot 0 holds the
 * response body, a short code for either of two known login failures, or the HTTP status. Slot 1
 * holds a session value read from the first cookie the server set. The length of the single string
 * array passed in decides how the URL and the cookie header are built. When either login failure
 * comes back, onPostExecute asks for a password and starts a new Gets against auth.php.
 */
package ua.org.telmelix.tradingagent;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Class for working with Http Restful Gets requests
 */
public class Gets extends AsyncTask<String[], Void, String[]> {

    /**
     * The address asked to learn whether the device is online; the system property
     * tradingagent.checkUrl sets another.
     */
    static final String CONNECTION_CHECK_URL = System.getProperty("tradingagent.checkUrl", "https://www.google.com.ua");

    /**
     * Used on the background thread for shared preferences and string resources, and on the main
     * thread to build the password Dialog.
     */
    Context mContext;
    public Gets(Context context) {
        mContext = context;
    }

    /**
     * Slot 1 stays null when no cookie was parsed; the error paths return a new one-element array
     * instead of this one.
     */
    String[] result;
    String[] splitToken=null;
    List<Cookie> cookieList;
    String checkResult;

    @Override
    protected String[] doInBackground(String[]... params) {

        try {
            result = new String[2];
            DefaultHttpClient httpclient = new DefaultHttpClient();
            String url;

            if (params[0].length >= 3) {
                if (params[0].length == 6) {
                    url = params[0][0] + URLEncoder.encode(params[0][2],"UTF-8") + params[0][3] +
                            URLEncoder.encode(params[0][4],"UTF-8") + params[0][5];
                } else {
                    url = params[0][0] + URLEncoder.encode(params[0][2],"UTF-8") + params[0][3] +
                            URLEncoder.encode(params[0][4],"UTF-8");
                }
            } else {
                url = params[0][0];
            }




            HttpGet httpGet = new HttpGet(url);

            // Any call with a second element sends it as PHPSESSID; a one-element call, as made
            // from the password dialog, sends no cookie.
            if(params[0].length >= 2){
            httpGet.addHeader("Cookie", "PHPSESSID=" + params[0][1] + ";");}


            try {
                HttpResponse response = httpclient.execute(httpGet);
                cookieList = httpclient.getCookieStore().getCookies();

                // Skipped for the connectivity check, so a ping never overwrites the stored
                // kayLogin value. The first cookie's text is split at colons and its fourth piece
                // is cut at the next ']'. The second space-separated word of that piece is
                // returned in slot 1 and saved under kayLogin.
                if(!params[0][0].equals(CONNECTION_CHECK_URL) && cookieList.size()>0){
                    splitToken = cookieList.get(0).toString().split(":")[3].split("]")[0].split(" ");
                    result[1] = splitToken[1];

                    SharedPreferences spForSetting = mContext.getSharedPreferences(mContext.getString(R.string.Rs_SharedKay), Context.MODE_PRIVATE);
                    spForSetting.edit().putString("kayLogin", splitToken[1]).apply();
                }


                StatusLine statLine = response.getStatusLine();
                int status = statLine.getStatusCode();

                // Only a 200 body is read. The two exact failure bodies become E001 and E999 so
                // onPostExecute can compare short codes; any other body is returned whole.
                if (status == 200) {
                    HttpEntity entity = response.getEntity();


                    checkResult = EntityUtils.toString(entity);
                    if (!checkResult.equals("E001||LOGIN FAILED USER NOT FOUND##")) {
                        if (!checkResult.equals("E999||AUTH FAILED!!!##")) {
                            result[0] = checkResult;
                        }else{
                            result[0] = "E999";
                        }
                    } else {
                        result[0] = "E001";
                    }

                } else {
                    // Status other than 200: error handler
                    result[0] = String.valueOf(status);
                }
            }
            catch(IOException e){
                // Exception Handler
                String stringResult = mContext.getString(R.string.Rs_ExceptionConnection);

                // A network failure returns the localized connection message as the only element.
                return new String[]{stringResult};

            }

        }
        catch (IllegalArgumentException e){

            // Caught ahead of the general handler so a URL that HttpGet cannot parse yields
            // ErrorArgument rather than Error.
            String stringResult = "ErrorArgument";
            return new String[]{stringResult};
        }
        catch(Exception e){

            String stringResult = "Error";
            return new String[]{stringResult};

        }


        return result;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(String[] result) {
        // Only the two login-failure codes open the password prompt; every other result is ignored
        // here.
        if(result[0].equals("E001") | result[0].equals("E999")) {
            final Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setTitle("Введите пароль");

            Button dialogButton = dialog.findViewById(R.id.dialog_ok);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EditText editText = dialog.findViewById(R.id.dialog_pass);

                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    SharedPreferences mSettings = mContext.getSharedPreferences(mContext.getString(R.string.Rs_SharedKay), Context.MODE_PRIVATE);
                    String domain = mSettings.getString("domain", "");
                    String port = mSettings.getString("Port", "");
                    String directory = mSettings.getString("Directory", "");
                    // Domain, port and directory are joined with no separators, so the stored
                    // values must carry their own ':' and '/'. The password is escaped with
                    // Uri.encode.
                    String url = domain + port + directory  + "/auth.php?api=LOGIN&pass=" + Uri.encode(editText.getText().toString());

                    // A one-element parameter makes the new task use this URL as given, without a
                    // session cookie; its own onPostExecute prompts again if login fails once
                    // more.
                    Gets httpGet = new Gets(mContext);
                    httpGet.execute(new String[][]{{url}});

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
