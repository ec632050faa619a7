/*
 * Looks up a coordinate pair for an eight-digit code in the background: doInBackground fetches
 * JSON over HTTP off the main thread, and onPostExecute passes the result to activity.onCepLocated
 * on the main thread. The result is a latitude and longitude array, or null on any failure.
 */
package com.renvenia.app;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class MainActivity$CepLookupTask extends AsyncTask<String, Void, double[]> {
    private final MainActivity activity;

    MainActivity$CepLookupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected double[] doInBackground(String... params) {
        try {
            // Keeps only digits, so "01310-100" becomes "01310100"; if anything other than exactly
            // eight digits is left, the task returns null without sending a request.
            String digits = params[0].replaceAll("[^0-9]", "");
            if (digits.length() != 8) {
                return null;
            }
            // The URL is the cep_url string resource with the eight digits appended directly.
            HttpURLConnection conn = (HttpURLConnection) new URL(activity.getString(R.string.cep_url) + digits).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            // Any status other than 200 closes the connection and returns null.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            StringBuilder builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) builder.append(line);
            } finally {
                // Disconnects whether reading succeeded or threw.
                conn.disconnect();
            }
            JSONObject json = new JSONObject(builder.toString());
            // Expects location.coordinates.latitude and longitude in the body; a missing key or a
            // non-numeric value throws and lands in the catch.
            JSONObject coordinates = json.getJSONObject("location").getJSONObject("coordinates");
            return new double[]{coordinates.getDouble("latitude"), coordinates.getDouble("longitude")};
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(double[] location) {
        activity.onCepLocated(location);
    }
}
